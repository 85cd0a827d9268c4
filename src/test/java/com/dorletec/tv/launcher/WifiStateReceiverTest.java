/*
 * Drives the launcher's Wi-Fi status icon through broadcasts. The icon starts at the signal level
 * seen at start, switches to the disabled drawable on WIFI_STATE_DISABLED, drops to a lower level
 * on RSSI_CHANGED, and goes back to disabled when a connectivity broadcast reports the Wi-Fi
 * network disconnected. Each broadcast is followed by idling the main looper, so the receiver has
 * run before the icon is read.
 */
package com.dorletec.tv.launcher;

import static com.dorletec.tv.launcher.LauncherStart.boot;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/** Its own class: WifiStateReceiver keeps the first activity's icon for the whole JVM. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class WifiStateReceiverTest {

	/**
	 * Checks both the resource the drawable was created from and its level, since wifi_level tells
	 * signal strengths apart only through the level.
	 */
	private static void assertIcon(ImageView icon, int resId, int level) {
		assertEquals(resId, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(level, icon.getDrawable().getLevel());
	}

	@Test
	public void wifiIconFollowsStateAndSignal() {
		ActLauncher launcher = boot().get();
		ImageView icon = (ImageView) launcher.findViewById(R.id.wifistate);
		WifiManager wifi = (WifiManager) launcher.getSystemService(Context.WIFI_SERVICE);
		// the start's sticky WIFI_STATE_ENABLED, RSSI -55
		assertIcon(icon, R.drawable.wifi_level, WifiManager.calculateSignalLevel(-55, 5));

		launcher.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the resource id is compared here, because the disabled state swaps the drawable
		// itself.
		assertEquals(R.drawable.wifi_state_disable, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// a weaker signal (Robolectric's calculateSignalLevel reads the percent, not the RSSI)
		shadowOf(wifi.getConnectionInfo()).setRssi(-80);
		// The expected level comes from the same shadowed calculateSignalLevel call, so the
		// assertion follows whatever step 0.25 maps to among 5 levels instead of a fixed number.
		ShadowWifiManager.setSignalLevelInPercent(0.25f);
		launcher.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertIcon(icon, R.drawable.wifi_level, WifiManager.calculateSignalLevel(-80, 5));

		// the Wi-Fi network drops: the connectivity broadcast shows the disabled icon
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// newInstance leaves the type name unset, so it is written by reflection to make
		// getTypeName() return "WIFI".
		ReflectionHelpers.setField(lost, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// After this, a Wi-Fi lookup on the connectivity service finds the disconnected info, not
		// the connected one from the start.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, lost);
		launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.wifi_state_disable, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
