/*
 * Static key-value storage over the sharedPreferences and editor inherited from
 * BaseSharedPrefsSaver, which must be initialized before any call. Reads return the newest value
 * immediately after a write, because apply updates memory at once and writes to disk in the
 * background.
 */
package presentation.helpers;

import com.nortetia.data.sharedPreferences.BaseSharedPrefsSaver;

import java.util.Set;

public class ToolsStorage extends BaseSharedPrefsSaver {

    public static boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public static void putString(String key, String value) {
        // Each put applies right away, so no edits stay pending on the shared editor between
        // calls.
        editor.putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        editor.putFloat(key, value).apply();
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    public static void putStringSet(String key, Set<String> value) {
        editor.putStringSet(key, value).apply();
    }

    public static void remove(String key) {
        editor.remove(key).apply();
    }

    /**
     * Getters return defValue when the key is absent and throw ClassCastException if the key holds
     * another type.
     */
    public static String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return sharedPreferences.getFloat(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public static Set<String> getStringSet(String key, Set<String> defValues) {
        // The returned set must not be modified, because SharedPreferences may hand back its
        // internal instance.
        return sharedPreferences.getStringSet(key, defValues);
    }
}
