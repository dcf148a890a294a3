package com.bridarix.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, opened by PWYApp at start and kept for static use by subclasses.
 */
public class PWYSp {

	protected static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
