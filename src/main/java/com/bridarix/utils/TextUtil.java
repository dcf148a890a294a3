package com.bridarix.utils;

public class TextUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null gives "", anything else comes back as it is. */
	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
