/*
 * Holds the login in static fields and reads and writes the app's shared preferences file. The
 * email, psw and member_id getters fall back on the saved value when the field is null or empty,
 * and string arrays are stored as JSON array text under one key.
 */
package com.dradarel.wifi_feeder.common;

import android.content.Context;

import com.kwapp.net.fastdevelop.utils.FDSharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonData {
	// The login in use; when empty, the one saved at the last login
	public static String email = "";
	public static String psw = "";
	public static String member_id = "";

	public static String email(Context context) {
		return orSaved(context, email, "email");
	}

	public static String psw(Context context) {
		return orSaved(context, psw, "psw");
	}

	public static String member_id(Context context) {
		return orSaved(context, member_id, "member_id");
	}

	private static String orSaved(Context context, String value, String key) {
		return value == null || value.equals("") ? Get(context, key) : value;
	}

	public static void Save(Context context, String key, String value) {
		FDSharedPreferencesUtil.save(context, Constants.SP_NAME_APP, key, value);
	}

	public static String Get(Context context, String key) {
		return FDSharedPreferencesUtil.get(context, Constants.SP_NAME_APP, key);
	}

	/**
	 * The values are saved as one JSON array string, so {"a", "b"} is stored as ["a","b"].
	 */
	public static void setSharedPreference(Context context, String key, String[] values) {
		JSONArray array = new JSONArray();
		for (String value : values) {
			array.put(value);
		}
		Save(context, key, array.toString());
	}

	/**
	 * Reverses setSharedPreference: nothing saved gives an empty array, and so does saved text
	 * that is not a JSON array.
	 */
	public static String[] getSharedPreference(Context context, String key) {
		String saved = Get(context, key);
		if (saved.equals("")) {
			return new String[0];
		}
		try {
			JSONArray array = new JSONArray(saved);
			String[] values = new String[array.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = array.getString(i);
			}
			return values;
		} catch (JSONException e) {
			return new String[0];
		}
	}
}
