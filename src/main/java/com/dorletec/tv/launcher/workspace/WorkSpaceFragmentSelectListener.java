/*
 * Six callbacks, one for each workspace section being shown.
 */
package com.dorletec.tv.launcher.workspace;

public interface WorkSpaceFragmentSelectListener {

	void onAppsShow();

	void onGameShow();

	void onMusicShow();

	void onDemantVideoShow();

	void onLiveVideoShow();

	void onNetWorkShow();
}
