/*
 * Static helpers for debug logging, a connectivity check, and building or parsing JSON strings.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class BeldelinUtil {
	public static void logd(String tag, String msg) {
		// String.valueOf prints a null message as the text null.
		Log.d(tag, String.valueOf(msg));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	/** Joins entries written as key":"value into one JSON object of strings. */
	public static String listToJson(List<String> entries) {
		// Each entry carries its own inner quotes: the entries a":"1 and b":"2 join to
		// {"a":"1","b":"2"}.
		return "{\"" + TextUtils.join("\",\"", entries) + "\"}";
	}
}
