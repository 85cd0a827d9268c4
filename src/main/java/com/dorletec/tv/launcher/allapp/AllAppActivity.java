package com.dorletec.tv.launcher.allapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorletec.tv.launcher.LauncherApplication;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.data.AllAppLauncherModel;

import java.util.ArrayList;

/**
 * The all-apps screen, started from the dock. It registers with the AllAppLauncherModel and hands
 * everything the model binds to the AllApps2D.
 */
public class AllAppActivity extends Activity implements AllAppLauncherModel.Callbacks {

	private AllApps2D allAppsView;

	private AllAppLauncherModel model;

	/**
	 * If we have paused, it is set to true.
	 */
	private boolean paused = true;

	/**
	 * Set when the model asks for a reload while paused; handled in onResume.
	 */
	private boolean onResumeNeedsLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_apps_2d);
		allAppsView = (AllApps2D) findViewById(R.id.all_apps_view);
		// the view inflates its icons with this activity, so it is set before any bind
		allAppsView.setLauncher(this);
		// AllApps2D starts GONE
		allAppsView.zoom(1f, true);

		// The shared list outlives the screen: start from an empty one, so apps removed while
		// no screen was open do not come back.
		ClassifiedList.getInstance().clear();
		model = ((LauncherApplication) getApplication()).initLauncherModel(this);
		model.startLoader(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (onResumeNeedsLoad) {
			model.startLoader(this, true);
			onResumeNeedsLoad = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		model.stopLoader();
	}

	public void startActivitySafely(Intent intent, Object tag) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean setLoadOnResume() {
		if (paused) {
			onResumeNeedsLoad = true;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void bindAllApplications(ArrayList<AppInfo> apps, boolean isClassfied) {
		allAppsView.setApps(apps, isClassfied);
	}

	@Override
	public void bindAppsAdded(ArrayList<AppInfo> added) {
		allAppsView.addApps(added);
	}

	@Override
	public void bindAppsUpdated(ArrayList<AppInfo> apps) {
		allAppsView.updateApps(apps);
	}

	@Override
	public void bindAppsRemoved(ArrayList<AppInfo> apps, boolean permanent) {
		allAppsView.removeApps(apps);
	}

	@Override
	public void bindClassifiedsAdded(ArrayList<AppInfo> added) {
		allAppsView.updateAppsAfterClassify(added);
	}

	/**
	 * AllApps2D hides its loading bar after every update, so nothing is left to do here.
	 */
	@Override
	public void finishBindAllApps() {
	}
}
