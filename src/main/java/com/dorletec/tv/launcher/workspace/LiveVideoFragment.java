/*
 * Workspace page for live video that shows only shortcuts whose category code is exactly 10408. In
 * every other way it behaves like ItemFragment. Each overridden lifecycle callback, including
 * onDestroy, calls the parent first and then writes a debug log line while DEBUG is true.
 * onItemObtain logs how many items passed the filter and then lets the parent rebuild the pages.
 * The filtering itself happens in ItemFragment.bindItems, which calls acceptedCategory once for
 * each shortcut in the list.
 */
package com.dorletec.tv.launcher.workspace;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.util.ArrayList;

/**
 * 直播视频界面
 * 
 * 
 */
public class LiveVideoFragment extends ItemFragment {

	public static final String TAG = "LiveVideoFragment";
	public static final boolean DEBUG = true;

	// 对应TVShortcutInfo的 categoryCode
	public static final int CATEGORY_TYPE = 10408;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (DEBUG) {
			Log.d(TAG, "onAttach");
		}
	}

	@Override
	public void onItemObtain(ArrayList<TVShortcutInfo> items) {
		if (DEBUG) {
			// Logs the count after filtering, so 0 here means no shortcut had code 10408; the
			// parent still clears every page.
			Log.d(TAG, "onItemObtain--->"+items.size());
		}
		super.onItemObtain(items);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.d(TAG, "onCreate");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateView");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (DEBUG) {
			Log.d(TAG, "onActivityCreated");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (DEBUG) {
			Log.d(TAG, "onStart");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) {
			Log.d(TAG, "onResume");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DEBUG) {
			Log.d(TAG, "onPause");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (DEBUG) {
			Log.d(TAG, "onStop");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (DEBUG) {
			Log.d(TAG, "onDestroyView");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DEBUG) {
			Log.d(TAG, "onDestroy");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (DEBUG) {
			Log.d(TAG, "onDetach");
		}
	}

	@Override
	public boolean acceptedCategory(int categoryCode) {
		// An exact match, unlike GameFragment's prefix test, so a neighbouring code such as 10401
		// is left to the on-demand video page.
		return categoryCode == CATEGORY_TYPE;
	}
}
