/*
 * Base class for workspace pages that show app shortcuts as cells on a paged grid. The launcher
 * activity pushes its full shortcut list to bindItems, which keeps the entries that pass the
 * subclass's acceptedCategory and hands them to onItemObtain. onItemObtain rebuilds every page
 * from scratch and tries to put focus back on the same page and cell position. onActivityCreated
 * must run before any items arrive, because it sets pageView and the inflater, then registers this
 * fragment with the activity. onDestroyView removes that registration. A click starts the app and
 * a long press opens an options dialog. Both add one to the shortcut's stored start count.
 */
package com.dorletec.tv.launcher.workspace;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.DialogPopView;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.dialog.RuiAlertDialog;
import com.dorletec.tv.launcher.downloadapps.DownloadAppHandler;
import com.dorletec.tv.launcher.pageview.TvCellChild;
import com.dorletec.tv.launcher.pageview.TvCellLayout;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.util.ArrayList;

/**
 * 通过onItemObtain将对应的application信息显示在界面上
 */
public abstract class ItemFragment extends Fragment implements ActLauncher.ItemCallback,
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Null until onActivityCreated looks up R.id.page_view, so onItemObtain cannot run before
	 * that.
	 */
	protected TvWorkSpace pageView;// page翻页的pageview
	private LayoutInflater inflater;
	
	/**
	 * View.NO_ID means no explicit down target.
	 */
	private int focusDownId = View.NO_ID;
	
	/**
	 * Only read in onCreateView, so it has to be set before the view is created to take effect.
	 */
	public void setFocusDownId(int id){
		this.focusDownId = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 界面可以修改

		View view = inflater.inflate(R.layout.workspace_layout, null);
		// The root view's down-focus target is whatever setFocusDownId stored; NO_ID leaves the
		// choice to normal focus search.
		int nextFocusDownId = View.NO_ID;
		if(View.NO_ID != focusDownId){
			nextFocusDownId = focusDownId;
		}
		view.setNextFocusDownId(nextFocusDownId);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cached here because onItemObtain inflates one cell per item and may run many times.
		inflater = getActivity().getLayoutInflater();
		pageView = (TvWorkSpace) getView().findViewById(R.id.page_view);
		
		ActLauncher launcher = (ActLauncher)getActivity();
		// From now on the activity can call bindItems; this is undone in onDestroyView so a
		// destroyed view is not refilled.
		launcher.bindItemCallback(this);
		launcher.onFragmentShow(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		ActLauncher launcher = (ActLauncher)getActivity();
		launcher.focusDockBarSelectAndFocus();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ActLauncher launcher = (ActLauncher)getActivity();
		launcher.unBindItemCallback(this);
	}
	
	/*=============================
	 * 以下实现relui activity传递对应应用信息到pagerview
	 *=============================
	 */
	
	
	@Override
	public void bindItems(ArrayList<TVShortcutInfo> items) {
		
		// For example, a list with codes 10401, 10200 and 10208 given to GameFragment becomes the
		// last two, in their original order.
		ArrayList<TVShortcutInfo> displayItems = new ArrayList<TVShortcutInfo>();
		int len = items.size();
		TVShortcutInfo item = null;
		for(int i=0;i<len;++i){
			item = items.get(i);
			if(acceptedCategory(item.categoryCode)){
				displayItems.add(item);
			}
		}
		
		onItemObtain(displayItems);
	}
	
	
	public void onItemObtain(ArrayList<TVShortcutInfo> items) {
		
		// A value of -1 means no remembered position; getChildAt(-1) returns null, which sends the
		// restore step to its fallback.
		int focusCellLayoutIndex = -1;
		int focusChildIndex = -1;
		
		//缓存工作，临时保存当前的被绑定的应用操作对象，方便运行与删除时，恢复工作
		if (pageView.getChildCount() > 0) {
			TvCellLayout focuedLayout = (TvCellLayout) pageView.getFocusedChild();
			if (focuedLayout != null) {
				focusCellLayoutIndex = pageView.indexOfChild(focuedLayout);
				View view = focuedLayout.getFocusedChild();
				if (view != null) {
					focusChildIndex = focuedLayout.indexOfChild(view);
				}
			}
		}
		// Every old page and cell is discarded, so the two indices saved above are the only record
		// of where focus was.
		pageView.removeAllViews();// 清除全部内容 增加到地index代表当前focuse的位置
		
		int size = items.size();
		for (int i = 0; i < size; i++) {
			TVShortcutInfo item = items.get(i);			
			TvCellChild itemChild = (TvCellChild) inflater.inflate(
					R.layout.tv_cell_child, null);
			itemChild.setItem(item);
			itemChild.setOnClickListener(this);
			itemChild.setOnLongClickListener(this);
			// addInPage fills the last page and opens a new one when it is full, so this loop
			// decides the order of cells on screen.
			pageView.addInPage(itemChild);
		}
		
		// 选中相应的cell
		if (pageView.isFocused()) {
			TvCellLayout uncacelLayout = (TvCellLayout) pageView
					.getChildAt(focusCellLayoutIndex);
			if (uncacelLayout != null) {
				View view = uncacelLayout.getChildAt(focusChildIndex);
				if (view != null) {
					view.requestFocus();
				}
			} else {
				View view = pageView.getCurrentPage();
				if (view != null) {
					view.requestFocus();
				}
			}
		}
	}
	
	
	public abstract boolean acceptedCategory(int categoryCode);

	
	
	/*=============================
	 * 以下实现点击与长按
	 *=============================
	 */
	
	
	@Override
	public void onClick(View v) {
		// Being focusable in touch mode for a moment lets a touch click move focus to the cell, as
		// a remote key press would; the flag is then cleared again.
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setFocusableInTouchMode(false);

		if (v instanceof TvCellChild) {
			TVShortcutInfo info = ((TvCellChild) v).getInfo();
			//运行应用
			DownloadAppHandler.getInstance().setActivity(getActivity());
			DownloadAppHandler.getInstance().dealAppsClick(info);
			
			saveStartCount(info);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		v.setFocusableInTouchMode(false);

		// The dialog opens only if the cell actually took focus. The method returns true either
		// way, so the long press is always consumed.
		if (v instanceof TvCellChild && v.isFocused()) {
			TVShortcutInfo info = ((TvCellChild) v).getInfo();

			DialogPopView popView = (DialogPopView) LayoutInflater.from(
					getActivity()).inflate(R.layout.dialogview, null);
			popView.setInfo(info);
			RuiAlertDialog.Builder builder = new RuiAlertDialog.Builder(
					getActivity());
			builder.setView(popView);
			RuiAlertDialog dialog = builder.create();
			dialog.show();
			popView.setDialog(dialog);

			Window dialogWindow = dialog.getWindow();

			// Dimensions are read in pixels and truncated to whole pixels for the window layout.
			int viewWidth = (int) getResources().getDimension(
					R.dimen.popViewWidth);
			int viewHeight = (int) getResources()
					.getDimension(R.dimen.popViewHeight);

			dialogWindow.setLayout(viewWidth, viewHeight);
			// A long press counts as a start as well as a click does.
			saveStartCount(info);
		}
		return true;
	}
	
	private void saveStartCount(TVShortcutInfo info){
		// The count in memory is raised first and then written. The update matches on packageName,
		// so every row with that package gets the same value.
		info.startCount++;
		ContentResolver cr = getActivity().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("startCount", info.startCount);
		cr.update(LauncherSettings.Favorites.CONTENT_URI, values, "packageName = ?",
				new String[] { info.packageName });
	}
}
