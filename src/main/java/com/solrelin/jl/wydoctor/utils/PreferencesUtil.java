package com.solrelin.jl.wydoctor.utils;

import android.content.Context;

import com.bridarix.cache.PWYSp;

/**
 * The app's stored settings, in the same store as WYSp. A missing key reads as "".
 */
public class PreferencesUtil extends PWYSp {

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        return sp.getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
