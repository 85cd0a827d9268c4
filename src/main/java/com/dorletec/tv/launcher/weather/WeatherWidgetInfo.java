package com.dorletec.tv.launcher.weather;

import com.dorletec.tv.launcher.R;

/**
 * What the top bar shows of the weather: the city, the temperature, the weather text and the icon.
 */
public class WeatherWidgetInfo {

	public String city = null;

	/* degrees Celsius, as text */
	public String temp = null;

	public String weather = null;

	/* one of the weather_* drawables, 0 when the condition is unknown */
	public int conditionIcon = 0;

	/**
	 * Maps the server's condition name to its drawable, weather_<condition>.
	 */
	public static int getConditionIcon(String condition) {
		if ("cloudy".equals(condition)) {
			return R.drawable.weather_cloudy;
		} else if ("mostlycloudy".equals(condition)) {
			return R.drawable.weather_mostlycloudy;
		} else if ("rain".equals(condition)) {
			return R.drawable.weather_rain;
		} else if ("snow".equals(condition)) {
			return R.drawable.weather_snow;
		} else if ("sunny".equals(condition)) {
			return R.drawable.weather_sunny;
		} else if ("fog".equals(condition)) {
			return R.drawable.weather_fog;
		} else if ("shower".equals(condition)) {
			return R.drawable.weather_shower;
		} else if ("thunderstorms".equals(condition)) {
			return R.drawable.weather_thunderstorms;
		}
		return 0;
	}
}
