package com.soldador.lovepoetry.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldador.lovepoetry.AppApplication;

/**
 * The app's settings. Every putString overload stores the value under its own type, so it is read
 * back with the getter of that type.
 */
public class SharedPrefHelper {
    private static final String PREF_NAME = "lovepoetry";

    private static SharedPreferences getPrefs() {
        return AppApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
    }

    public static void putString(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static void putString(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    /**
     * True until the guide has been left once (LogoGuideActivity stores false).
     */
    public static boolean isFirstUse() {
        return getBoolean("isFirstUse", true);
    }
}
