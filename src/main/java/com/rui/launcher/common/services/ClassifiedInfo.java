package com.rui.launcher.common.services;

import android.content.ComponentName;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rui.launcher.common.RLauncherSettings;

/**
 * An app and its category code, as kept in the classifieds table. It travels in Intents between
 * the models and the classify client.
 */
public class ClassifiedInfo implements Parcelable {

	/**
	 * The row id in the classifieds table, -1 until the row is written.
	 */
	public long id = -1;

	public ComponentName component;

	/**
	 * -1 means not classified.
	 */
	public int category = -1;

	public int flags;

	public CharSequence title;

	public ClassifiedInfo(ComponentName component) {
		this.component = component;
	}

	private ClassifiedInfo(Parcel in) {
		id = in.readLong();
		component = ComponentName.readFromParcel(in);
		category = in.readInt();
		flags = in.readInt();
		title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Fills the values of a classifieds row; the id is left to the provider.
	 */
	public void onAddToDatabase(ContentValues values) {
		values.put(RLauncherSettings.Classifieds.COMPONENT, component.flattenToString());
		values.put(RLauncherSettings.Classifieds.CATEGORY_CODE, category);
		values.put(RLauncherSettings.Classifieds.TITLE, title != null ? title.toString() : null);
		values.put(RLauncherSettings.Classifieds.FLAGS, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		ComponentName.writeToParcel(component, dest);
		dest.writeInt(category);
		dest.writeInt(this.flags);
		TextUtils.writeToParcel(title, dest, flags);
	}

	public static final Parcelable.Creator<ClassifiedInfo> CREATOR = new Parcelable.Creator<ClassifiedInfo>() {
		@Override
		public ClassifiedInfo createFromParcel(Parcel in) {
			return new ClassifiedInfo(in);
		}

		@Override
		public ClassifiedInfo[] newArray(int size) {
			return new ClassifiedInfo[size];
		}
	};

	@Override
	public String toString() {
		return "ClassifiedInfo(id=" + id + " component=" + component + " category=" + category + ")";
	}
}
