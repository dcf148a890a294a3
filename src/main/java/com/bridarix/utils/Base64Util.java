package com.bridarix.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

	/** UTF-8 bytes as Base64 on one line (fit for a header); null gives "". */
	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
