/*
 * Reads this app's own version name and version code from PackageManager. It falls back to "未知版本"
 * and -1 when the lookup throws NameNotFoundException.
 */
package com.solrelin.jl.wydoctor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
	
	/**
	 * 获取版本名称 eg:'1.00.00'
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context){
		PackageManager pm = context.getPackageManager();
		String versionName = "未知版本";
		try {
			// Flags 0 request only the basic PackageInfo, which already carries versionName and
			// versionCode.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	/**
	 * 获取版本编号 eg:38
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context){
		PackageManager pm = context.getPackageManager();
		int versionCode = -1;
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
}
