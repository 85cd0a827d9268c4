/*
 * Receives the progress of a shortcut-list load: start, waiting, percent, error or the final list,
 * plus a separate completion that carries the list read from the database.
 */
package com.dorletec.tv.launcher.data;

import android.content.Context;

import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.util.ArrayList;

public interface TvWorkspaceCallback {
	public void loadStartFormNetwork(Context context);
	public void loadWaitFormNetwork(Context context);
	public void loadPositionFormNetwork(int percent, Context context);
	public void loadErrorFormNetwork(Exception ex, Context context);
	public void loadEndFormNetwork(ArrayList<TVShortcutInfo> list,
			Context context);
	public void LoadEndFromDB(ArrayList<TVShortcutInfo> list);
}
