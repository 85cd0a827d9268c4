package com.dorletec.tv.launcher.workspace;

import android.support.v4.app.Fragment;

/**
 * 我的app呈现界面
 * 
 * 
 */
public class AppsFragment extends Fragment {
}
