/*
 * Support-library fragment that adds nothing beyond its tag and debug constants.
 */
package com.dorletec.tv.launcher.workspace;

import android.support.v4.app.Fragment;

public class NetWorkFragment extends Fragment{

	public static final String TAG = "NetWorkFragment";
	public static final boolean DEBUG = false;
}
