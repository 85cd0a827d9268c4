package com.dorletec.tv.launcher.weather;

/**
 * Receives the weather that GetLocationTask found. It is called on the main thread.
 */
public interface WeahterUpdateCallback {
	void onUpdateWeather(WeatherWidgetInfo info);
}
