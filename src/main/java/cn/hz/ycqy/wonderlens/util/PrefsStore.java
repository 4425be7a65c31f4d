/*
 * Lazy singleton over the app's private 'preferences' SharedPreferences file, so callers read and
 * write typed values without holding a Context. Writes use apply, which updates memory at once and
 * saves to disk in the background.
 */
package cn.hz.ycqy.wonderlens.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装存取Preferences的对象
 */

public class PrefsStore {

    /**
     * Static so it outlives the instance; the constructor only loads it when it is null.
     */
    private static SharedPreferences sharedPreferences;

    private static PrefsStore instance;

    private PrefsStore(Context context) {
        // 防止传入的是activity的context导致内存泄露
        if (sharedPreferences == null)
            sharedPreferences = context.getApplicationContext()
                    .getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        // Only the first call's context is used; later ones are ignored until reset.
        if (instance == null) instance = new PrefsStore(context);
        return instance;
    }

    /**
     * 重置单例和缓存的SharedPreferences
     */
    public static void reset() {
        // After reset, the next getInstance loads the preferences again from its context.
        sharedPreferences = null;
        instance = null;
    }

    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public String getString(String key) {
        // A missing key reads as an empty string; getInt likewise reads a missing key as 0.
        return sharedPreferences.getString(key, "");
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public long getLongOrNegative(String key) {
        // A default of -1 lets callers tell a missing key from a stored 0.
        return sharedPreferences.getLong(key, -1L);
    }

    public boolean getBooleanOrFalse(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

}
