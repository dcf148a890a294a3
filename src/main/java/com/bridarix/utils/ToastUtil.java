package com.bridarix.utils;

import android.content.Context;
import android.view.View;

import com.bridarix.view.widget.AlertDialogEx;

/** A modal message with an OK button. */
public class ToastUtil {

	public static void showMessage(Context context, String msg) {
		showMessage(context, msg, null);
	}

	/** The listener runs when OK is tapped; the dialog then closes. */
	public static void showMessage(Context context, String msg, View.OnClickListener l) {
		new AlertDialogEx.Builder(context)
				.setMessage(msg)
				.setPositiveButton("确定", l, true)
				.show();
	}
}
