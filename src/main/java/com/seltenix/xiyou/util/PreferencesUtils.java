/*
 * Reads and writes integers in the app-private "xiyou" preferences file. getInt's default of -1
 * marks a key that was never stored, and the tests rely on it to see that nothing was recorded.
 */
package com.seltenix.xiyou.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置存取
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "xiyou";

	/**
	 * 读取整数，没有时返回-1
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, -1);
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether it succeeded, so the boolean reflects
		// the actual write.
		return settings.edit().putInt(key, value).commit();
	}
}
