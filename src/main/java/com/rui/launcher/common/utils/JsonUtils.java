package com.rui.launcher.common.utils;

import org.json.JSONObject;

/**
 * Reads of optional JSON members.
 */
public class JsonUtils {

	/**
	 * The member as a boolean, false when it is absent.
	 */
	public static boolean getJsonBoolean(JSONObject object, String name) {
		return object.optBoolean(name, false);
	}

	/**
	 * The member as text, null when it is absent or null; a nested object or array comes back as
	 * its JSON text.
	 */
	public static String getJsonString(JSONObject object, String name) {
		if (!object.has(name) || object.isNull(name)) {
			return null;
		}
		return object.opt(name).toString();
	}
}
