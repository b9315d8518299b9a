package com.net.test.common.util;

import com.google.gson.Gson;

/**
 * Json helpers of the test SDK.
 */
public class WifiinJsonUtils {

	private static String tag = "WifiinJsonUtils";

	/**
	 * Returns null for empty or unparsable text.
	 */
	public static <T> T JsonToObj(String json, Class<T> clazz) {
		// Text of only whitespace also returns null without parsing.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			Log.e(tag, "JsonToObj exception: " + e.toString());
			return null;
		}
	}
}
