/*
 * Keeps one SharedPreferences file and one editor in static fields that every subclass shares.
 * initSharedPrefs must be called before any subclass reads or writes, because until then both
 * fields are null.
 */
package com.nortetia.data.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BaseSharedPrefsSaver {
	protected static SharedPreferences sharedPreferences;
	protected static SharedPreferences.Editor editor;
	private static final String APP_PREFERENCES = "nortetia_preferences";

	public static void initSharedPrefs(Context context) {
		BaseSharedPrefsSaver.sharedPreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		BaseSharedPrefsSaver.editor = sharedPreferences.edit();
	}
}
