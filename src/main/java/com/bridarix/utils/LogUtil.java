package com.bridarix.utils;

import android.util.Log;

import com.bridarix.common.Common;

public class LogUtil {

	private static final String TAG = "LogUtil";

	/** Debug log, printed while Common.LOGOUT is on. */
	public static void y(String msg) {
		if (Common.LOGOUT) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
