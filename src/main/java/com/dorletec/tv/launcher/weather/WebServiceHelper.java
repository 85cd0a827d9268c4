package com.dorletec.tv.launcher.weather;

import android.content.Context;

import com.dorletec.tv.launcher.recommend.CustomerHttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain GET requests and the weather query for a city code.
 */
public class WebServiceHelper {

	public static final String WEATHER_URL = "http://weather.example/client/weather.html?code=";

	/**
	 * The server gave no answer, or one that could not be read.
	 */
	public static class SourceParseException extends Exception {
		public SourceParseException(String message) {
			super(message);
		}

		public SourceParseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * GETs the url with the shared client. Returns the body, or null on a non-200 status or an
	 * I/O failure.
	 */
	public static String queryApi(String url) {
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = CustomerHttpClient.getHttpClient().execute(get);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				return null;
			}
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Releases the connection to the shared pool
			get.abort();
		}
	}

	/**
	 * Asks the weather server for the city code. The answer is
	 * {"code","city","temp","weather","condition"}.
	 */
	public static WeatherWidgetInfo queryWebservice(String cityCode, Context context)
			throws SourceParseException {
		String result = queryApi(WEATHER_URL + cityCode);
		if (result == null) {
			throw new SourceParseException("no weather for " + cityCode);
		}
		try {
			JSONObject root = new JSONObject(result);
			WeatherWidgetInfo info = new WeatherWidgetInfo();
			info.city = root.getString("city");
			info.temp = root.getString("temp");
			info.weather = root.getString("weather");
			info.conditionIcon = WeatherWidgetInfo.getConditionIcon(root.getString("condition"));
			return info;
		} catch (JSONException e) {
			throw new SourceParseException("bad weather for " + cityCode, e);
		}
	}
}
