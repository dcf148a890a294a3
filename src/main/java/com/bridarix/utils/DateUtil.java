package com.bridarix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** The current time as a file-name-safe stamp, e.g. 20240131235959. */
	public static String curTime2Str() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}
}
