/*
 * Resolves the app's folder for saved files on the application context, with a new helper per
 * call. It prefers external app storage and falls back to internal storage when external storage
 * is missing or its folder can't be made.
 */
package com.bridarix.utils;

import android.content.Context;

import java.io.File;

public class FilePathUtils {

	private final Context context;

	private FilePathUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FilePathUtils getInstance(Context context) {
		return new FilePathUtils(context);
	}

	/** An existing writable folder of the app, without a trailing '/'. */
	public String getDefaultFilePath() {
		File dir = context.getExternalFilesDir(null);
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			dir = context.getFilesDir();
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
