/*
 * Static read and write helpers over the preferences field sp that PWYSp provides. Writes use
 * apply, so they return at once and are saved in the background.
 */
package com.solrelin.jl.wydoctor.cache;

import android.content.SharedPreferences;

import com.bridarix.cache.PWYSp;

/**
 * Static access to the store that PWYApp opens through PWYSp.init.
 */
public class WYSp extends PWYSp {

    public static String getString(String key, String def) {
        return sp.getString(key, def);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void listen(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners only weakly, so the caller must keep its own
        // reference, or the listener may stop being called.
        sp.registerOnSharedPreferenceChangeListener(listener);
    }
}
