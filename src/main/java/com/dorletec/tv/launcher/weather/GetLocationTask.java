/*
 * Turns a device location into a weather report delivered to a callback. run reverse-geocodes the
 * coordinates through a web service and picks a city name from the returned address components. It
 * looks up that city's code in the local region database, falling back to a web lookup that also
 * sends state, country and a license, then queries the weather service for the code. Network and
 * database work happen on whatever thread runs the task. The result is handed to a shared
 * background handler thread, which posts the callback to the main thread. Each handled failure
 * ends the task without a callback.
 */
package com.dorletec.tv.launcher.weather;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.rui.launcher.common.utils.RUtilities;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationTask implements Runnable {

	private String TAG = GetLocationTask.class.getSimpleName();
	private String mCity;
	private Location location;
	private WeatherWidgetInfo weatherInfo;
	private Context mContext;
	private String mState;
	private String mCountry;
	private WeahterUpdateCallback updateCallback = null;
	/**
	 * Started once when the class loads and shared by every instance of this task.
	 */
	private static HandlerThread handlerThread = new HandlerThread("WeahterHandlerThread");
	private static Handler handler;
	private static Handler mainHandler;
	private static final String RUI_WEB_URL = "http://geo-lookup.example/client/gps.html?";

	static {
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public GetLocationTask(Context context, Location location, WeahterUpdateCallback callback) {
		this.location = location;
		mContext = context;
		updateCallback = callback;
	}

	@Override
	public void run() {

		if (location != null) {
			getCityByWeb(location);
			// The city must be non-empty and must not be the text "null" before any lookup.
			if (mCity != null && !"".equals(mCity) && !"null".equals(mCity) && mCity != null) {
				// The code is looked up again from the final mCity, even when parsing already
				// stored one in cityCode.
				String cityCode = searchCityCode(mContext, mCity);
				if (cityCode != null) {
					configComplete(cityCode, mCity);
				}
			}
		} 

	}

	private void getCityByWeb(Location location) {
		HttpEntity entity;
		entity = get(WEB_URL_JSON, location);
		if (entity != null) {
			getCityByParseJson(entity);
		}
	}

	private static final String WEB_URL_JSON = "http://maps.google.com/maps/api/geocode/json";
	/** Socket timeout in milliseconds */
	private static final int SO_TIMEOUT = 10000;
	/** Connection timeout in milliseconds.*/
	private static final int CONNECTION_TIMEOUT = 10000;
	private HttpEntity get(String url, Location location) {

		HttpEntity entity = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		HttpClient httpclient = new DefaultHttpClient(httpParams);

		// Names are requested in zh_CN only for a Chinese-language China locale; every other
		// locale asks for en_US.
		String lang = Locale.getDefault().getLanguage() + "_"
				+ Locale.getDefault().getCountry();
		if (!lang.equals("zh_CN")) {
			lang = "en_US";
		}
		url = url + "?" + "latlng=" + location.getLatitude() + ","
				+ location.getLongitude() + "&language=" + lang + "&sensor=false";
		Log.v(TAG, "url:" + url);
		HttpGet httpget = new HttpGet(url);

		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
			// Only a 200 response returns its entity; other statuses and I/O errors return null.
			// Headers are printed to standard output.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header[] hs = response.getAllHeaders();
				for (int i = 0; i < hs.length; i++) {
					System.out.println(hs[i].getName() + "=" + hs[i].getValue());
				}
				entity = response.getEntity();
			} else {

				System.out.println("no data");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entity;

	}

	private static final String JSON_TAG_RESULTS = "results";
	private static final String JSON_TAG_STATUS = "status";
	private static final String JSON_RESULT_STATUS_OK = "OK";
	private static final String JSON_TAG_ADDRESS_COMPONENTS = "address_components";
	private static final String JSON_TAG_TYPE = "types";
	private static final String JSON_TAG_TYPE_SUB_LOCALITY = "sublocality";
	private static final String JSON_TAG_TYPE_LOCALITY = "locality";
	private static final String JSON_TAG_TYPE_ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";

	private static final String JSON_TAG_TYPE_COUNTRY = "country";

	private static final String JSON_TAG_LONG_NAME = "long_name";
	private static final String JSON_TAG_SHORT_NAME = "short_name";
	private String cityCode;
	/**
	 * Walks each address component's types. A sublocality sets mCity from its short name and, only
	 * in a zh_CN locale, looks up its code; in other locales cityCode is cleared.
	 * administrative_area_level_1 and country set mState and mCountry from their long names. While
	 * cityCode stays null, any component typed locality overwrites mCity, so a later component can
	 * replace an earlier city name. A status other than OK leaves every field unchanged.
	 */
	private void getCityByParseJson(HttpEntity entity) {

		String jsonString = null;
		try {
			jsonString = EntityUtils.toString(entity);
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (jsonString != null) {
			try {
				JSONObject rootJsonObject = new JSONObject(jsonString);
				JSONObject first_address_components = null;

				JSONObject addressObj;
				if (rootJsonObject.has(JSON_TAG_STATUS)) {
					String status = rootJsonObject.getString(JSON_TAG_STATUS);
					if (JSON_RESULT_STATUS_OK.equals(status)) {
						System.out.println("状态OK");
						if (rootJsonObject.has(JSON_TAG_RESULTS)) {
							JSONArray resultsJsonObject = rootJsonObject
									.getJSONArray(JSON_TAG_RESULTS);
							// Only the first result is read; isNull also returns true for an empty
							// array, so no results means nothing is parsed.
							if (!resultsJsonObject.isNull(0)) {
								first_address_components = resultsJsonObject.getJSONObject(0);
								JSONArray address_components_array = first_address_components
										.getJSONArray(JSON_TAG_ADDRESS_COMPONENTS);
								
								for (int i = 0; i < address_components_array.length(); i++) {
									addressObj = address_components_array.getJSONObject(i);
									JSONArray typesArray = addressObj.getJSONArray(JSON_TAG_TYPE);
									for (int j = 0; j < typesArray.length(); j++) {
										if (JSON_TAG_TYPE_SUB_LOCALITY.equals(typesArray.getString(j))) {
											String lang = Locale.getDefault().getLanguage() + "_"
													+ Locale.getDefault().getCountry();
											if (lang.equals("zh_CN")) {
												mCity = addressObj.getString(JSON_TAG_SHORT_NAME);
												cityCode = searchCityCode(mContext, mCity);
											} else {
												cityCode = null;
											}
										} else if (JSON_TAG_TYPE_ADMINISTRATIVE_AREA_LEVEL_1
												.equals(typesArray.getString(j))) {
											mState = addressObj.getString(JSON_TAG_LONG_NAME);
										} else if (JSON_TAG_TYPE_COUNTRY.equals(typesArray.getString(j))) {
											mCountry = addressObj.getString(JSON_TAG_LONG_NAME);
										}
										
										// Fall back to the locality name when no city code was found
										if (cityCode == null) {
											for (int k = 0; k < typesArray.length(); k++) {
												if (JSON_TAG_TYPE_LOCALITY.equals(typesArray.getString(k))) {
													mCity = addressObj.getString(JSON_TAG_SHORT_NAME);
												}
											}
										}
									}
								}
							}
						}
					}
				} else {
					System.out.println("状态不对");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the code of the first matching row in the local city table. With no match it asks
	 * the web service using the current location, mState and mCountry, so these come from the
	 * earlier geocode parse. A SourceParseException yields null, and the cursor and helper are
	 * closed on both paths.
	 */
	private String searchCityCode(Context context, String city) {
		String cityCode= null;
		RegionDBHelper mDbHelper = new RegionDBHelper(context);
		
		String sql = buildSqlSentence(true, city);
		Cursor cursor = mDbHelper.getReadableDb().rawQuery(sql, new String[0]);
		if (cursor.moveToFirst()&&cursor.getCount()>0) {
			cityCode = cursor.getString(0);
		} else {
			try {
				cityCode = getCityCodeByWeb(location.getLatitude(), location.getLongitude(), city, mState, mCountry);
			} catch (WebServiceHelper.SourceParseException e) {
				e.printStackTrace();
				cursor.close();
				mDbHelper.close();
				return cityCode;
			}
		}
		cursor.close();
		mDbHelper.close();
		return cityCode;
	}

	/**
	 * With query true, this selects from city rows whose name or province starts with text, or
	 * whose full pinyin contains it; single quotes are doubled as SQL string literals require.
	 * With false, it lists all of hotcity and ignores text. For example, "Xi'an" becomes name LIKE
	 * 'Xi''an%'.
	 */
	private String buildSqlSentence(boolean query, String text){
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT code"+" AS _id");
		sb.append(", code");
		sb.append(", name");	
		if (query) {
			sb.append(", province");
		}
		sb.append(" FROM ");
		if (!query) {
			sb.append("hotcity");
		}else {
			sb.append("city");

			sb.append(" WHERE ");
			sb.append("name" + " LIKE '" + text.replace("'", "''") + "%'");
			sb.append(" OR ");
			sb.append("province" + " LIKE '" + text.replace("'", "''") + "%'");
			sb.append(" OR ");
			sb.append("fullpinyin" + " LIKE '%" + text.replace("'", "''") + "%'");
		}
		return sb.toString();
	}
	
	private void configComplete(String cityCode, CharSequence cname) {

		
		try {
			// The weather is fetched on the calling thread; only the delivery goes through the
			// handlers. A SourceParseException means no callback.
			weatherInfo = WebServiceHelper.queryWebservice(cityCode, mContext);
			handler.post(task);
		} catch (WebServiceHelper.SourceParseException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Two hops: the background thread runs this and reposts to the main looper, so onUpdateWeather
	 * runs on the main thread with the weatherInfo set before the post.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			mainHandler.post(new Runnable() {
				public void run() {
					if (updateCallback != null) {
						updateCallback.onUpdateWeather(weatherInfo);
					}
				}
			});
		}
	};

	/**
	 * The request carries the coordinates with an encoded comma, a fixed en_US language, and the
	 * city, state, country and license; String.valueOf turns a null into the text "null". A result
	 * code of "0" skips the city list. Otherwise the first entry whose city equals the given name
	 * exactly supplies cityId, and no match or any parse error returns null.
	 */
	private String getCityCodeByWeb(Double Latitude, Double Longitude, String city, String state, String country) throws WebServiceHelper.SourceParseException {
		String latitude = Latitude + "";
		String longitude = Longitude + "";
		String cityCode = null;
		String license = RUtilities.getLicense(mContext);
		
		// Each value is URL-encoded on its own, so the & and = between the parameters stay separators.
		String url = RUI_WEB_URL + "latlng=" + latitude + "%2C" + longitude + "&lang=en_US"
				+ "&city=" + URLEncoder.encode(String.valueOf(city)) + "&state=" + URLEncoder.encode(String.valueOf(state))
				+ "&country=" + URLEncoder.encode(String.valueOf(country)) + "&license=" + URLEncoder.encode(String.valueOf(license));
		String result = WebServiceHelper.queryApi(url);
		try {
			if (result != null) {
				JSONObject rootObject = new JSONObject(result);
				JSONObject headObject = rootObject.getJSONObject("head");
				String resultCode = headObject.getString("result");
				if (!resultCode.equals("0")) {
					JSONArray citiesArray = rootObject.getJSONArray("cities");
					for (int i = 0; i < citiesArray.length(); i++) {
						JSONObject cityObject = citiesArray.getJSONObject(i);
						String cityString = cityObject.getString("city");
						
						if (cityString.equals(city)) {
							cityCode = cityObject.getString("cityId");
							return cityCode;
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return cityCode;
	}
}
