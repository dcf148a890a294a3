/*
 * Full-screen pager over the image paths passed in the "path" extra, opening at the index in
 * "cur". The title shows the 1-based position over the total and is updated on each page change.
 * Each page is a PhotoView created when the pager asks for it and removed when it is released. The
 * back area is wired directly here, because this screen does not call initActionBar.
 */
package com.bridarix.view.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridarix.R;
import com.bridarix.utils.ImageUtil;
import com.bridarix.view.widget.photoview.PhotoView;

import java.util.List;

public class ImageViewPagerActivity extends BaseActivity{
	private RelativeLayout mRlLeft;
	private LinearLayout mLlRight;
	private TextView mTvTitle;
	private ViewPager mPager;
	
	private List<String> listPhotos;
	private int cur;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view_pager);
		initView();
		initListener();
	}

	private void initView() {
		// "cur" defaults to 0, the first image; the "path" list must be present, since its size is
		// read right away.
		cur = getIntent().getIntExtra("cur", 0);
		listPhotos = getIntent().getStringArrayListExtra("path");
		mRlLeft = (RelativeLayout)(findViewById(R.id.action_bar_layout_left));
		mTvTitle = (TextView)findViewById(R.id.action_bar_tv_title);
		mLlRight = (LinearLayout)findViewById(R.id.action_bar_layout_right);
		
		mLlRight.setVisibility(View.GONE);
		// For example, cur = 2 with 5 paths gives the title "3/5".
		mTvTitle.setText((cur+1) + "/" + listPhotos.size());
		
		mPager = (ViewPager)findViewById(R.id.guide_viewpager);
		mPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page object is the PhotoView itself, so identity is enough to match them.
				return view == object;
			}
			
			@Override
			public int getCount() {
				return listPhotos.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photoView = new PhotoView(ct);
				String path = listPhotos.get(position);
				// Images are loaded at up to four times ImageUtil's usual maximum width and
				// height, allowing sharper zoom.
				ImageUtil.setImage(path, photoView, ImageUtil.MAX_WIDTH * 4, ImageUtil.MAX_HEIGHT * 4);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return photoView;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTvTitle.setText((position+1) + "/" + listPhotos.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Set after the adapter is attached so the pager has pages to move to; the title already
		// matches this index.
		mPager.setCurrentItem(cur);
	}

	private void initListener() {
		mRlLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
