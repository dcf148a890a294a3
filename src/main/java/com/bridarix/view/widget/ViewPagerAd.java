/*
 * Shows a carousel of up to ten image pages with a title line and dot indicators, and moves to the
 * next page every five seconds. After construction, init(List) sets the page count, installs the
 * adapter and the page listener, and starts the timer. A Timer thread posts to the handler, which
 * moves the pager; onPageSelected then stores the page in cur and updates the title and dots.
 * Touch, attach and detach stop or restart the timer, and a click on a page reports cur with that
 * item's object.
 */
package com.bridarix.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridarix.R;
import com.bridarix.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerAd extends RelativeLayout{
	private ViewPagerEx viewPager;
	private ImageView ivCover;
	private TextView tvTitle;
	private List<ViewPagerItem> items;
	private MyAdapter adapter;
	private LinearLayout layoutDots;
	private int count;
	private int cur;
	private Timer timer;
	
	private VPClickListener clickListener;

	HashMap<Integer, View> mapView = new HashMap<Integer, View>();
	
	public ViewPagerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewPagerAd(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vg =  (ViewGroup) inflater.inflate(R.layout.view_pager, null);
		addView(vg);
		ivCover = (ImageView) vg.findViewById(R.id.iv_cover);
		viewPager = (ViewPagerEx) vg.findViewById(R.id.vp);
		tvTitle = (TextView) vg.findViewById(R.id.tv_title);
		layoutDots = (LinearLayout) vg.findViewById(R.id.v_dot);
	}
	
	public void init(List<ViewPagerItem> items){
		this.items = items;
		if (items != null) {
			if(items.size() > 0){
				ivCover.setVisibility(View.GONE);
			}
			// Hides the spare dots: with 3 items, dot children 3 to 9 are hidden and 0 to 2 stay.
			for(int i = items.size() ; i < 10 ; i++){
				View c = layoutDots.getChildAt(i);
				if(c != null){
					c.setVisibility(View.GONE);
				}
			}
			// Pages beyond the tenth are never shown, because the adapter reports count and not
			// the list size.
			count = items.size();
			if(count > 10){
				count = 10;
			}
			adapter = new MyAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			// Moving to page 1 and back makes the pager report page 0 as selected when there are
			// two or more pages, so the title and dots are set before any swipe.
			viewPager.setCurrentItem(1);
			viewPager.setCurrentItem(0);
			startTimer();
			viewPager.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// No auto-advance while a finger is down. Release, or a cancel when a parent takes
					// the gesture, restarts the timer with a fresh 5 second delay.
					case MotionEvent.ACTION_DOWN:
						timer.cancel();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						startTimer();
						break;
					default:
						break;
					}

					return false;
				}
			});
		}
	}

	public void setScrollable(boolean bCanScroll){
		viewPager.setScrollable(bCanScroll);
	}
	
	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Reuses a view stored for this position in mapView if there is one, or else makes a
			// new one. Either way it is added to the pager and returned as the page key.
			ImageView iv = (ImageView) mapView.get(position);
			if (iv == null) {
				iv = new ImageView(container.getContext());
			}
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			((ViewPager)container).addView(iv);
			
			ImageUtil.setImage(items.get(position).imgUri, iv);
			
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						// Reports cur, the page last selected, and that page's object, not the
						// position this view was built for.
						clickListener.OnClick(cur, items.get(cur).obj);
					}
				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public void startUpdate(View container) {}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			return null;
		}
		
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			cur = position;
			String title = items.get(position).title;
			tvTitle.setText(title);
			// A null or empty title hides the title line; any other title shows it.
			if (title == null || "".equals(title)) {
				tvTitle.setVisibility(GONE);
			} else {
				tvTitle.setVisibility(VISIBLE);
			}
			

			// Only the first count dots are changed: the one at the selected position gets the
			// focused background and the rest get the normal one.
			for (int i = 0; i < count; i++) {
				View v = layoutDots.getChildAt(i);
				if (v != null) {
					if (position == i) {
						v.setBackgroundResource(R.drawable.dot_focused);
					} else {
						v.setBackgroundResource(R.drawable.dot_normal);
					}
				}
			}
		}
		
	}
	
	/**
	 * The Timer runs on its own thread, so each tick goes through this handler to the thread that
	 * created the view.
	 */
	Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			// Wraps from the last page back to the first: with count 4, cur 3 goes to 0 and cur 1
			// goes to 2.
			if (cur == count-1) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(cur + 1);
			}
		}
		
	};
	
	private void startTimer(){
		// Cancelling the old timer first keeps a single timer running. The new one fires after 5
		// seconds and then every 5 seconds.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 5000, 5000);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Auto-advance runs again when the view comes back after a detach.
		if (timer != null) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
		}
	}

	public void setOnClickListener(VPClickListener listener){
		clickListener = listener;
	}
	
	public static class ViewPagerItem{
		String imgUri;
		String title;
		Object obj;
		
		public ViewPagerItem(String imgUri, String title, Object obj) {
			super();
			this.imgUri = imgUri;
			this.title = title;
			this.obj = obj;
		}
		
	}
	
	public interface VPClickListener{
		void OnClick(int selected, Object obj);
	}
}
