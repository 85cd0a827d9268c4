/*
 * Carries one download request across an Intent extra to the download service. writeToParcel and
 * the private Parcel constructor handle the four fields in the same order: title, url, type,
 * component. CREATOR is how the platform rebuilds the object on the receiving side.
 */
package com.rui.launcher.common.download;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One APK to download: its title, URL, type (1 the launcher itself, 2 a recommended app) and the
 * component of the app it installs.
 */
public class DownloadInfo implements Parcelable {

	public static final int TYPE_RUI = 1;
	public static final int TYPE_RECOMMEND = 2;

	public CharSequence title;
	public String url;
	public int type;
	public ComponentName component;

	/**
	 * Leaves component null.
	 */
	public DownloadInfo(CharSequence title, String url, int type) {
		this(title, url, type, null);
	}

	public DownloadInfo(CharSequence title, String url, int type, ComponentName component) {
		this.title = title;
		this.url = url;
		this.type = type;
		this.component = component;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
	 * the other misreads every field that follows.
	 */
	private DownloadInfo(Parcel in) {
		title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		url = in.readString();
		type = in.readInt();
		component = ComponentName.readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		TextUtils.writeToParcel(title, dest, flags);
		dest.writeString(url);
		dest.writeInt(type);
		// The static ComponentName.writeToParcel writes a marker for a null component, and
		// readFromParcel returns null for it.
		ComponentName.writeToParcel(component, dest);
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
		@Override
		public DownloadInfo createFromParcel(Parcel in) {
			return new DownloadInfo(in);
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};
}
