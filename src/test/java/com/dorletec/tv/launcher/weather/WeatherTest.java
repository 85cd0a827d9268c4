package com.dorletec.tv.launcher.weather;

import static com.dorletec.tv.launcher.LauncherStart.boot;
import static com.dorletec.tv.launcher.LauncherStart.idleUntil;
import static com.dorletec.tv.launcher.LauncherStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.dorletec.tv.launcher.ActLauncher;
import com.dorletec.tv.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class WeatherTest {

	/** Waits for the top bar to show the temperature (the city shows the default at first), then checks the row of stubs/data/weather.csv. */
	private static void assertWeather(ActLauncher launcher, String city, String temp, String weather, int icon) {
		View bar = launcher.findViewById(R.id.weather_parent);
		assertTrue(idleUntil(() -> (temp + "\u00b0C").equals(text(bar, R.id.temp)), 20000));
		assertEquals(city, text(bar, R.id.city));
		assertEquals(weather, text(bar, R.id.weather));
		ImageView condition = (ImageView) bar.findViewById(R.id.condition);
		assertEquals(icon, shadowOf(condition.getDrawable()).getCreatedFromResId());
	}

	/** en_US: London is not in res/raw/cities, so its code comes from the city-code server. */
	@Test
	public void weatherOfTheLastKnownLocation() {
		// weather.csv: GBXX0025,9,Fog,fog
		assertWeather(boot().get(), "London", "9", "Fog", R.drawable.weather_fog);
	}

	/** zh_CN: the Baidu client's fix (GPS, newer than the start's London) through LocationListenner. */
	@Test
	public void weatherFromTheBaiduClient() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		try {
			LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE);
			Location beijing = new Location(LocationManager.GPS_PROVIDER);
			beijing.setLatitude(39.9042);
			beijing.setLongitude(116.4074);
			beijing.setTime(System.currentTimeMillis() + 60000);
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, beijing);
			ActLauncher launcher = boot().get();
			// weather.csv: 101010100,21,Sunny,sunny
			assertWeather(launcher, "Beijing", "21", "Sunny", R.drawable.weather_sunny);
			// the code was found in the table res/raw/cities
			RegionDBHelper table = new RegionDBHelper(launcher);
			Cursor c = table.getReadableDb().rawQuery("SELECT code FROM city WHERE name = ?", new String[] {"北京"});
			assertTrue(c.moveToFirst());
			assertEquals("101010100", c.getString(0));
			c.close();
			table.close();
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** Date, weekday and time, and a TIME_TICK after the clock moved (to another time zone). */
	@Test
	public void clockFollowsTimeTick() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm", Locale.US);
		String started = format.format(new Date());
		ActLauncher launcher = boot().get();
		View top = launcher.findViewById(R.id.ac_launcher_top);
		java.util.function.Supplier<String> text = () -> text(top, R.id.date) + " " + text(top, R.id.weekday) + " " + text(top, R.id.time);
		java.util.function.BooleanSupplier shown = () -> {
			String before = format.format(new Date());
			return text.get().equals(before) || text.get().equals(format.format(new Date()));
		};
		// the start's minute, also when the clock turned to the next one while the start ran
		assertTrue(shown.getAsBoolean() || text.get().equals(started));
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 0 ? "GMT+05:30" : "GMT"));
			format.setTimeZone(TimeZone.getDefault());
			launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			assertTrue(idleUntil(shown, 1000));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
