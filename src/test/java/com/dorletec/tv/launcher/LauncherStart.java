/*
 * Shared setup for the Robolectric tests. boot installs the APPS list, gives the device a network
 * location and a connected Wi-Fi, starts StubServers, resolves the HOME intent and builds
 * ActLauncher through its whole start, then waits for the first shortcut cells. idleUntil, settle
 * and favoritesChange let tests wait for background work, while cells, collect and text read the
 * view tree. The start test uses boot alone, prints what is shown and saves a screenshot.
 */
package com.dorletec.tv.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorletec.executor.RuiHttpClient;
import com.dorletec.tv.launcher.data.LauncherSettings;
import com.dorletec.tv.launcher.pageview.TvCellChild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServers;

/**
 * The TV box's part: installs a few apps, gives the device a location and Wi-Fi, starts the stand-in
 * servers, resolves the HOME intent and starts that activity. Run alone it prints what the home
 * screen shows and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LauncherStart {

	/** package, label, icon colour */
	public static final String[][] APPS = {
			{"com.togic.livevideo", "Togic Live", "#E53935"},
			{"com.moretv.android", "MoreTV", "#1E88E5"},
			{"com.google.android.youtube", "YouTube", "#C62828"},
			{"com.rui.game.chess", "Chess", "#43A047"},
			{"com.rui.tools.filemanager", "File Manager", "#FB8C00"},
			{"com.example.notes", "Notes", "#8E24AA"}};

	/**
	 * Set by boot as the network provider's last known location.
	 */
	public static final double LATITUDE = 51.5074, LONGITUDE = -0.1278;

	/** Installs a launcher app whose activity is <package>.MainActivity with a solid bitmap icon. */
	public static ComponentName install(String pkg, String label, String colour) {
		Context context = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.name = label;
		app.nonLocalizedLabel = label;
		// The same icon id goes on the app and its activity and is mapped to the bitmap below, so
		// lookups through either resolve to it.
		app.icon = 0x7f020001;
		app.enabled = true;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pkg;
		// For example "com.example.notes" gets the activity "com.example.notes.MainActivity".
		activity.name = pkg + ".MainActivity";
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = app;
		activity.icon = app.icon;
		activity.exported = true;
		activity.enabled = true;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		// RUtilities.isNewInstalledApp compares this time with the launcher's own
		// firstInstallTime.
		info.firstInstallTime = System.currentTimeMillis();
		pm.installPackage(info);
		pm.addOrUpdateActivity(activity);
		Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.parseColor(colour));
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), icon);
		// The bitmap is registered as a resource resolution, the application icon and the activity
		// icon, so any of these lookups returns the coloured square.
		pm.addDrawableResolution(pkg, app.icon, drawable);
		pm.setApplicationIcon(pkg, drawable);
		ComponentName component = new ComponentName(pkg, activity.name);
		pm.addActivityIcon(component, drawable);
		// MAIN with LAUNCHER is what ClassifyClient.getInstalledInfos queries; DEFAULT is added as
		// well.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** Prepares the box and starts the activity that HOME resolves to. */
	public static ActivityController<ActLauncher> boot() {
		// Started before the activity so the requests made at launch can be answered.
		StubServers.start();
		Application context = RuntimeEnvironment.getApplication();
		// Installed before the activity is built, so the first app load already finds them.
		for (String[] app : APPS) {
			install(app[0], app[1], app[2]);
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(LATITUDE);
		location.setLongitude(LONGITUDE);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// The signal strength the Wi-Fi indicator reads; homeScreen expects level 4 from it.
		shadowOf(wifi.getConnectionInfo()).setRssi(-55);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection so getTypeName reports WIFI here and MOBILE below.
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// With an active connected network RUtilities.isNetworkAvailable returns true.
		shadowOf(cm).setActiveNetworkInfo(network);
		// the system keeps the Wi-Fi state as a sticky broadcast
		context.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Resolves through the manifest, so the test starts whichever activity declares HOME, and
		// the intent is made explicit with it.
		ResolveInfo resolved = context.getPackageManager().resolveActivity(home, 0);
		home.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
		// setup runs create, start, post-create, resume and makes the window visible.
		ActivityController<ActLauncher> controller = Robolectric.buildActivity(ActLauncher.class, home).setup();
		// boot returns even if the wait times out; callers check the screen themselves.
		idleUntil(() -> !cells(controller.get()).isEmpty(), 10000);
		return controller;
	}

	/** Runs the main looper while background threads work, until the condition holds or the time is up. */
	public static boolean idleUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Runs the tasks posted to the main looper; background threads keep working during the
			// sleep below.
			shadowOf(Looper.getMainLooper()).idle();
			// Checked before the deadline, so a condition already true returns at once and ms = 0
			// still tests it once.
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// Polls every 50 ms until the deadline.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Waits for the task running on the loaders' thread and for the main thread to take what it posted,
	 * then once more for the reloads that its database writes started.
	 */
	public static void settle() {
		// Two rounds: the first waits for the current task, the second for the reloads its
		// database writes started.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// A task that only counts the latch down; the wait ends once the executor has run it.
			new RuiHttpClient().execute(done::countDown);
			// The result is ignored; after 20 s the round moves on anyway.
			idleUntil(() -> done.getCount() == 0, 20000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Turns true at the next change of the favorites: the recommendations first delete the rows. */
	public static AtomicBoolean favoritesChange() {
		// With a null Handler onChange is not posted to a looper, so the flag is atomic and can be
		// read from the test thread.
		AtomicBoolean changed = new AtomicBoolean();
		RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(
				LauncherSettings.Favorites.CONTENT_URI, false, new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						changed.set(true);
					}
				});
		return changed;
	}

	/** The shortcut cells the shown page holds. */
	public static List<TvCellChild> cells(android.app.Activity activity) {
		List<TvCellChild> found = new ArrayList<TvCellChild>();
		collect(activity.getWindow().getDecorView(), TvCellChild.class, found);
		return found;
	}

	public static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// isShown needs the view and all its ancestors visible, so cells on hidden pages are left
		// out while the walk still descends into hidden groups.
		if (type.isInstance(view) && view.isShown()) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}

	public static String text(View root, int id) {
		View view = root.findViewById(id);
		// null when the id is missing or not a TextView, so assertions report null instead of
		// throwing.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void start() throws Exception {
		ActLauncher launcher = boot().get();
		View root = launcher.getWindow().getDecorView();
		// the recommendations come 5 s after the start, the weather when its servers answer
		long shown = System.currentTimeMillis() + 7000;
		// At least 7 s, and until the city differs from the default string, for at most 20 s.
		idleUntil(() -> System.currentTimeMillis() > shown
				&& !launcher.getString(R.string.default_city).equals(text(root, R.id.city)), 20000);
		StringBuilder dock = new StringBuilder();
		ViewGroup dockBar = (ViewGroup) root.findViewById(R.id.tv_dock_bar);
		for (int i = 0; i < dockBar.getChildCount(); i++) {
			dock.append(text(dockBar.getChildAt(i), R.id.dockTitle)).append(" | ");
		}
		StringBuilder page = new StringBuilder();
		for (TvCellChild cell : cells(launcher)) {
			page.append(text(cell, R.id.cell_textview)).append(" | ");
		}
		System.out.println("Dock:      " + dock);
		System.out.println("Page:      " + launcher.getCurrnetShowFragment().getClass().getSimpleName() + ": " + page);
		System.out.println("Weather:   " + text(root, R.id.city) + ", " + text(root, R.id.temp) + ", " + text(root, R.id.weather));
		System.out.println("Clock:     " + text(root, R.id.date) + " " + text(root, R.id.weekday) + " " + text(root, R.id.time));
		// Drawn in the root's laid-out size; the native graphics mode on the class makes the
		// pixels real.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		// Relative to the working directory; the target directory must already exist.
		File file = new File("target/launcher.png");
		// The stream is closed even when compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
