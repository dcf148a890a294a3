/*
 * Converts a dp value to pixels using the densityDpi of the default display.
 */
package com.solrelin.jl.wydoctor.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {
	  public static int dp2Px(Context context,int dp){
		  //通过上下文获取窗口管理者
		  WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		  //获取默认显示器
		  Display defaultDisplay = windowManager.getDefaultDisplay();
		  //实例化显示器指标
		  DisplayMetrics displayMetrics = new DisplayMetrics();
		  //将显示器指标放到DisplayMetrics里面
		  defaultDisplay.getMetrics(displayMetrics);
		  float densityDpi = displayMetrics.densityDpi;
		  System.out.println("dpi==="+densityDpi);
		  
		  // 160 dpi is the baseline where 1 dp equals 1 px, so at 480 dpi density is 3.0 and 10 dp
		  // gives 30. The int cast truncates, so 3 dp at 240 dpi (4.5) gives 4.
		  float density = densityDpi/160;
		  return (int) (dp * density);
	  }

}
