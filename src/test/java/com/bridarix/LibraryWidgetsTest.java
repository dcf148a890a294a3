/*
 * Exercises library widgets inside a bare Robolectric activity. ProgressDialog is tied to an
 * AsyncTask and tested with both cancelable settings. NumberPicker's wheel is dragged by synthetic
 * touches and read through its confirm callback. ViewPagerAd is checked for its title, cover and
 * dot indicators as the page changes and after it leaves the window.
 */
package com.bridarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridarix.utils.AsyncTask;
import com.bridarix.view.widget.ProgressDialog;
import com.bridarix.view.widget.ViewPagerAd;
import com.bridarix.view.widget.ViewPagerEx;
import com.bridarix.view.widget.wheelview.NumberPicker;
import com.bridarix.view.widget.wheelview.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryWidgetsTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh activity.
	 */
	private final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Does nothing in the background; it serves only as a task whose cancelled state the dialog
	 * can change.
	 */
	static class Task extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... v) {
			return null;
		}
	}

	@Test
	public void progressDialogMessageAndBack() {
		Task task = new Task();
		ProgressDialog d = ProgressDialog.createDialog(a, task, false).setMessage("loading");
		d.show();
		assertEquals("loading", ((TextView) d.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		// With false as the third argument, back cancels the task and closes the dialog.
		d.onBackPressed();
		assertTrue(task.isCancelled());
		assertFalse(d.isShowing());

		Task kept = new Task();
		// With true, back leaves the dialog showing and the task running.
		d = ProgressDialog.createDialog(a, kept, true);
		d.show();
		d.onBackPressed();
		assertTrue(d.isShowing());
		assertFalse(kept.isCancelled());
	}

	@Test
	public void numberPickerDragAndOk() {
		NumberPicker np = new NumberPicker(a);
		np.initNumberPicker(12, 5);
		final float[] got = {0};
		np.show(n -> got[0] = n);
		shadowOf(Looper.getMainLooper()).idle();
		WheelView round = np.getView().findViewById(R.id.round_number);
		// Takes a fifth of the wheel's height as one item's height.
		int item = round.getHeight() / 5;
		// Presses at the third item and drags up by just over one item, from 3*item to 2*item-1,
		// so the wheel turns one step. Confirming then hands 13.5 to the callback.
		round.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 3 * item, 0));
		round.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2 * item - 1, 0));
		round.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2 * item - 1, 0));
		np.getView().findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals(13.5f, got[0], 0.001f);
	}

	@Test
	public void adPagerTitlesAndDots() throws InterruptedException {
		ViewPagerAd ad = new ViewPagerAd(a);
		a.setContentView(ad);
		// Three items, the last one with an empty title. Dot 2 is shown and dot 3 is gone, so
		// there are only as many dots as items.
		ad.init(Arrays.asList(new ViewPagerAd.ViewPagerItem("", "one", 1),
				new ViewPagerAd.ViewPagerItem("", "two", 2), new ViewPagerAd.ViewPagerItem("", "", 3)));
		TextView title = ad.findViewById(R.id.tv_title);
		ViewGroup dots = ad.findViewById(R.id.v_dot);
		assertEquals("one", title.getText().toString());
		assertEquals(View.GONE, ad.findViewById(R.id.iv_cover).getVisibility());
		assertEquals(View.VISIBLE, dots.getChildAt(2).getVisibility());
		assertEquals(View.GONE, dots.getChildAt(3).getVisibility());
		((ViewPagerEx) ad.findViewById(R.id.vp)).setCurrentItem(2);
		// Page 2's empty title hides the title view.
		assertEquals(View.GONE, title.getVisibility());
		// Focus moves to dot 2, and dot 0 goes back to the normal drawable.
		assertEquals(a.getDrawable(R.drawable.dot_focused).getConstantState(), dots.getChildAt(2).getBackground().getConstantState());
		assertEquals(a.getDrawable(R.drawable.dot_normal).getConstantState(), dots.getChildAt(0).getBackground().getConstantState());
		// taken off the screen, it no longer turns to page 0 after 5 s
		((ViewGroup) ad.getParent()).removeView(ad);
		Thread.sleep(5500);
		shadowOf(Looper.getMainLooper()).idle();
		// Page 0's title is non-empty, so the title would be visible again if the pager had turned
		// back there.
		assertEquals(View.GONE, title.getVisibility());
	}
}
