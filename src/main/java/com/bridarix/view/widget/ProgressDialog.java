/*
 * Builds a centred progress dialog with a spinning image and a message, and can cancel a linked
 * background task when Back is pressed. Both factories replace one static instance. Focus changes
 * and setMessage act on that latest instance, not on the object they are called on. The task and
 * the back flag are also static, so the last three-argument factory call decides what Back does
 * for any dialog shown after it.
 */
package com.bridarix.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.bridarix.R;
import com.bridarix.utils.AsyncTask;

public class ProgressDialog extends Dialog {
	
	private static ProgressDialog progressDialog = null;
	private static boolean backDisabled = false;
	private static AsyncTask mTask;
	
	@Override
	public void onBackPressed() {
		// When Back is allowed, the task is cancelled with interruption and then the default
		// handling closes the dialog. When it is disabled, Back does nothing at all.
		if( !backDisabled ) {
			if( mTask != null ) {
				mTask.cancel(true);
			}
			super.onBackPressed();
		}
	}

	public ProgressDialog(Context context) {
		super(context);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Leaves mTask and backDisabled as the last three-argument call set them.
	 */
	public static ProgressDialog createDialog(Context context) {
		progressDialog = new ProgressDialog(context, R.style.popProgressDialog);
		progressDialog.setContentView(R.layout.dlg_progress);
		progressDialog.setCanceledOnTouchOutside(false);

		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return progressDialog;
	}

	public static ProgressDialog createDialog(Context context, AsyncTask task, boolean disableBack) {
		mTask = task;
		progressDialog = new ProgressDialog(context, R.style.popProgressDialog);
		progressDialog.setContentView(R.layout.dlg_progress);
		progressDialog.setCanceledOnTouchOutside(false);
		
		backDisabled = disableBack;

		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return progressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (progressDialog == null) {
			return;
		}

		LinearInterpolator lin = new LinearInterpolator();
		// Turns about the view's centre at 10000 degrees per 20000 ms, which is one full turn
		// every 0.72 seconds. The INFINITE count repeats it forever, and the linear interpolator keeps
		// the speed steady across repeats.
		Animation am = new RotateAnimation(0, 10000, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		am.setDuration(20000);
		am.setRepeatCount(Animation.INFINITE);
		am.setInterpolator(lin);
		progressDialog.findViewById(R.id.loadingImageView).startAnimation(am);
	}

	public ProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);

		tvMsg.setText(strMessage);

		return progressDialog;
	}
}
