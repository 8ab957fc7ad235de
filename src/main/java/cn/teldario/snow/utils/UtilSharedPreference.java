/*
 * Stores and reads single settings by key, looking up the private preferences file on every call
 * so any Context of the app reaches the same values.
 */
package cn.teldario.snow.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in one SharedPreferences file. Missing values read as 0, null and
 * false.
 */
public class UtilSharedPreference {
	private static final String NAME = "snow";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveInt(Context context, String key, int value) {
		// commit writes synchronously, so the value is stored before the method returns; each save
		// is one key in its own edit.
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getIntValue(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void saveString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}

	public static String getStringValue(Context context, String key) {
		// The null default lets callers tell an unset string from an empty one.
		return sp(context).getString(key, null);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}
}
