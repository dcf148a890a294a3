/*
 * Drives two library screens under Robolectric, each test building its own activity.
 * DefaultWebViewActivity is built by the web helper from an intent that always carries a fixed
 * HTML content extra plus one chosen extra; the tests check its bar, orientation, activity
 * registry and WebView loads. ImageViewPagerActivity gets four paths and a start index; the test
 * checks the page title, how many pages the pager keeps, and that a double tap zooms a PhotoView.
 */
package com.bridarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridarix.view.activity.DefaultWebViewActivity;
import com.bridarix.view.activity.ImageViewPagerActivity;
import com.bridarix.view.widget.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

	/**
	 * Content is always set, so a test chooses url or content only through the second extra; setup
	 * runs create, start and resume, so the views exist on return.
	 */
	private DefaultWebViewActivity web(String extra, String value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DefaultWebViewActivity.class)
				.putExtra("content", "<p>hi #1 50%</p>").putExtra(extra, value);
		return Robolectric.buildActivity(DefaultWebViewActivity.class, i).setup().get();
	}

	@Test
	public void baseActivityBarTitleTrackingAndBack() {
		DefaultWebViewActivity a = web("title", "Help");
		assertEquals("Help", ((TextView) a.findViewById(R.id.action_bar_tv_title)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_action_bar).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.action_bar_layout_right).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		// True here means that creating the activity registered it in the app's activity list.
		assertTrue(PWYApp.getInstance().removeActivity(a));
		// The left bar button works as back: clicking it finishes the activity.
		a.findViewById(R.id.action_bar_layout_left).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void webShowsUrlElseContent() {
		// A non-empty url is loaded directly and the bar is hidden.
		DefaultWebViewActivity a = web("url", "http://127.0.0.1/page");
		assertEquals("http://127.0.0.1/page", shadowOf((android.webkit.WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.view_action_bar).getVisibility());
		// An empty url falls back to loading the content extra as data, with its '#' and '%'
		// characters kept as written.
		a = web("url", "");
		assertEquals("<p>hi #1 50%</p>", shadowOf((android.webkit.WebView) a.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void imagePagerTitlesPagesAndZoom() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageViewPagerActivity.class)
				.putStringArrayListExtra("path", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg", "/d.jpg")))
				.putExtra("cur", 1);
		ImageViewPagerActivity a = Robolectric.buildActivity(ImageViewPagerActivity.class, i).setup().get();
		// Runs the posted work so the title shows the start page: cur 1 of four paths reads 2/4,
		// the index plus one over the list size.
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = a.findViewById(R.id.action_bar_tv_title);
		assertEquals("2/4", title.getText().toString());
		ViewPager vp = a.findViewById(R.id.guide_viewpager);
		// Jumping to the far end and back without smooth scrolling makes the pager drop the pages
		// far from page 0.
		vp.setCurrentItem(3, false);
		vp.setCurrentItem(0, false);
		assertEquals("1/4", title.getText().toString());
		// pages left are removed: only page 0 and its neighbour stay
		assertEquals(2, vp.getChildCount());

		PhotoView pv = (PhotoView) vp.getChildAt(0);
		// Gives the PhotoView a 100x100 picture so there is something to zoom.
		pv.setImageDrawable(new BitmapDrawable(a.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs 60 ms apart at one point form a double tap. The first pair shares down
		// time t; each later event uses its own time, so the second press starts a new gesture.
		int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int k = 0; k < 4; k++) {
			long at = t + k * 60;
			pv.dispatchTouchEvent(MotionEvent.obtain(k < 2 ? t : at, at, acts[k], 50, 50, 0));
		}
		assertTrue(pv.getScale() > 1.5f);
	}
}
