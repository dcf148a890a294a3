/*
 * Shared base for the app's screens: each instance registers with the application object in
 * onCreate and unregisters in onDestroy, and is locked to portrait with the soft keyboard hidden
 * on entry. A subclass calls initActionBar after setContentView to find and wire an optional
 * action bar by view ids. setTitle, setRight and setLeftImg do nothing until initActionBar has
 * found that bar. A click on the back area finishes the activity, and finishing also queues hiding
 * the keyboard.
 */
package com.bridarix.view.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridarix.PWYApp;
import com.bridarix.R;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	protected Context ct;
	private boolean hasActionBar;
	private View layoutBack;
	private TextView tvTitle;
	private View layoutRight;
	private TextView tvRight;
	private ImageView ivRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PWYApp.getInstance().addActivity(this);
		// Window and orientation settings are applied before super.onCreate, so they are in place
		// before the subclass inflates its layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ct = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		PWYApp.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The right area is also wired to this listener, but a click on it does nothing here
		// unless a subclass overrides onClick.
		if(id == R.id.action_bar_layout_left) {
			finish();
		} 
	}
	
	protected boolean initActionBar(String title, int resId) {
		// The title view alone decides whether the layout has a bar; if it is missing, the method
		// returns false and every later bar helper is a no-op.
		hasActionBar = findViewById(R.id.action_bar_tv_title) != null;
		if(hasActionBar) {
			layoutBack = findViewById(R.id.action_bar_layout_left);
			tvTitle = (TextView)findViewById(R.id.action_bar_tv_title);
			layoutRight = findViewById(R.id.action_bar_layout_right);
			tvRight = (TextView)findViewById(R.id.action_bar_tv_right);
			ivRight = (ImageView)findViewById(R.id.action_bar_iv_right);

			layoutBack.setOnClickListener(this);
			// The right area starts hidden; passing -1 as resId keeps it hidden, while any other
			// id shows it as an icon with empty text.
			layoutRight.setVisibility(View.GONE);
			if (title != null) {
				tvTitle.setText(title);
			}
			if(-1 != resId) {
				layoutRight.setVisibility(View.VISIBLE);
				ivRight.setVisibility(View.VISIBLE);
				ivRight.setImageResource(resId);
				tvRight.setText("");
				layoutRight.setOnClickListener(this);
			}
			return true;
		}
		return false;
	}
	
	protected void setTitle(String title) {
		if(hasActionBar) {
			tvTitle.setText(title);
		}
	}

	/**
	 * Text-only variant: the icon is hidden so only the label shows.
	 */
	protected void setRight(String text) {
		if(hasActionBar) {
			layoutRight.setVisibility(View.VISIBLE);
			tvRight.setText(text);
			tvRight.setVisibility(View.VISIBLE);
			ivRight.setVisibility(View.GONE);
			layoutRight.setOnClickListener(this);
		}
	}

	protected void setRight(String text, int resId) {
		if(hasActionBar) {
			layoutRight.setVisibility(View.VISIBLE);
			tvRight.setText(text);
			if(-1 != resId) {
				ivRight.setVisibility(View.VISIBLE);
				ivRight.setImageResource(resId);
			} else {
				ivRight.setVisibility(View.GONE);
			}
			layoutRight.setOnClickListener(this);
		}
	}
	
	protected void setLeftImg(int resId) {
		if(hasActionBar) {
			// The left image is looked up on each call rather than kept in a field.
			ImageView iv = (ImageView) findViewById(R.id.action_bar_iv_left);
			if(-1 != resId) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(resId);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void finish(){
		//隐藏输入法
		hideInput();

        super.finish();
        System.gc();
	}
	
	public void showInput(final EditText et) {
        et.requestFocus();
        // Posting lets requestFocus be processed before the keyboard is asked to show.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        
    }
	
	protected void hideInput() {
		new Handler().post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = getCurrentFocus();
                // If no view has focus there is no window token to use, so nothing is hidden.
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
            }
        });
        
	}
	
	public void toast(final String msg) {
		// On the main thread the toast is shown directly; from any other thread it is handed to
		// runOnUiThread.
		if(Looper.myLooper() == getMainLooper()){
			Toast t = Toast.makeText(ct, msg, Toast.LENGTH_SHORT);
			t.setText(msg);
			t.show();
		}else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast t = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
					t.setText(msg);
					t.show();
				}
			});
		}
	}
}
