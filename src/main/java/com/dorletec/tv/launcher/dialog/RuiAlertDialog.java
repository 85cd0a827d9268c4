/*
 * Collects a title, message, custom view and up to two buttons, then builds the dialog in one
 * step. The setters only record values on the Builder, and each set method returns the same
 * Builder so calls can be chained. Only create() makes a dialog, and it applies only the parts
 * that were given a non-null value.
 */
package com.dorletec.tv.launcher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The launcher's alert dialog. Its Builder keeps the values and create() hands them to
 * AlertDialog's own setters, so the buttons dismiss the dialog after their listener runs.
 */
public class RuiAlertDialog extends AlertDialog {

	/**
	 * Protected, so callers get dialogs through Builder.create(), which passes the builder's
	 * context here.
	 */
	protected RuiAlertDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;
		private CharSequence mNegativeText;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * The resource is turned into text at once through the builder's context. A later setTitle
		 * call of either kind replaces it.
		 */
		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * Text and listener are stored as a pair, and calling again replaces both.
		 * setNegativeButton works the same way for the other button.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			mPositiveText = mContext.getText(textId);
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			mNegativeText = mContext.getText(textId);
			mNegativeListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the current values, so one Builder can create several.
		 * A null field, because its setter was never called or was given null, leaves that part
		 * unset.
		 */
		public RuiAlertDialog create() {
			RuiAlertDialog dialog = new RuiAlertDialog(mContext);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			if (mView != null) {
				dialog.setView(mView);
			}
			if (mPositiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
			}
			if (mNegativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
			}
			return dialog;
		}
	}
}
