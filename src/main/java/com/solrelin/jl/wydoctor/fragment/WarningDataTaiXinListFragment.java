/*
 * Shows a paged list of warning records fetched from the server, and plays one audio URL at a time
 * for its rows. The fields flag and pageNum are shared by the refresh listener and the response
 * callback. Each trigger sets flag (0 first load, 1 pull refresh, 2 load more) and the page before
 * the request. The callback reads flag to replace rows, append them or close the footer, and
 * setErrorStatus uses the same flag to undo the step on failure. The adapter is given this
 * fragment, and playMp3 keeps one lazily created MediaPlayer that onDestroyView releases.
 */
package com.solrelin.jl.wydoctor.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridarix.utils.LogUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.WarningDataTaiXinListAdapter;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.base.LoadBaseFragment;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 胎心预警数据
 */
public class WarningDataTaiXinListFragment extends LoadBaseFragment {

	/**
	 * Root of the inflated layout, kept so initV can look up its child views.
	 */
	private View view;
	private RefreshListView mList;
	private LinearLayout mLLoding;
	private WarningDataTaiXinListAdapter mAdapter;

	/**
	 * Page asked for next: starts at 1, is reset to 1 by refresh, is raised by load more and is
	 * lowered again when a load more fails.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private int flag = 0; // 0 init 1 refresh 2 loadmore
	private int type = 0;// 0 自动隐藏 1 隐藏Footer控件
	/**
	 * Built with the fragment on the thread that creates it; the delayed requests below run on
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler();
	
	private MediaPlayer mediaPlayer; 
	/**
	 * Set to pos after each call with a non-empty URL, including a call that only paused.
	 */
	int playPos=-1;//-1表示没有点击播放

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.base_fragment_warning_data, container, false);
		initV();
		return view;
	}

	private void initV() {
		mLLoding = (LinearLayout) view.findViewById(R.id.ll_loading_blacknumbers);
		mList = (RefreshListView) view.findViewById(R.id.mList);
		mAdapter = new WarningDataTaiXinListAdapter(mContext, this);
		mList.setAdapter(mAdapter);
		initListener();

	}

	@Override
	protected void initData() {
		LogUtil.y("taixin");
		
		// mLLoding is set in initV, so this must run after initView; flag 0 makes the reply
		// replace the rows and hide the loading layout.
		flag = 0;
		mLLoding.setVisibility(View.VISIBLE);
		getTaiXinWarningList();

	}

	private void initListener() {

		mList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefreshing() {
				// 加载刷新监听 这里用来加载数据。
				LogUtil.y("refresh......");
				flag = 1;
				// Refresh always restarts at page 1, and its reply replaces every row shown.
				pageNum = 1;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {// 发起2秒延时 让其显示刷新中的图标 之后刷新成功后显示
						getTaiXinWarningList();
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				// 加载更多的监听 实现逻辑 比如网络请求 并判断是否还有更多页面。
				flag = 2;
				// The page is raised before the request is sent: after the first load, pageNum 1
				// becomes 2. If that call fails, setErrorStatus takes it back to 1.
				pageNum++;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getTaiXinWarningList();
					}
				}, 2000);
			}
		});

	}

	/**
	 * Posts a body such as {"pageNum":2,"pageSize":10}. The callback reads the flag field when the
	 * reply arrives, not the value it had when the request was sent.
	 */
	private void getTaiXinWarningList() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("pageNum", pageNum);
			jo.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XyNetUtils.postString(mContext, Constant.Server.URL_TXWARN_CUSTOMER_LIST, jo.toString(),
				new XyCallback<BaseResponse<List<WarningData>>>(mContext) {

					@Override
					public void onResponse(BaseResponse<List<WarningData>> baseData, int id) {
						// Only code "000000" counts as success; any other code shows the server
						// message and goes to setErrorStatus.
						if (baseData.code.equals("000000")) {
							List<WarningData> datas = baseData.data;
							if (datas != null) {
								if (flag == 0) {
									mAdapter.setDatas(datas);
									mLLoding.setVisibility(View.GONE);
								} else if (flag == 1) {
									mAdapter.setDatas(datas);
									mList.setRefreshFinish(3);
								} else if (flag == 2) {
									// An empty page during load more means there are no further
									// pages, so type 1 closes the footer instead of appending.
									if (datas.size() > 0) {
										mAdapter.addDatas(datas);
										mList.setRefreshFinish(3);
									} else {
										type = 1;
										mList.onStopLoadMore(type);
									}
								}
							}

						} else {
							ToastUtil.toast(mContext, baseData.message);
							setErrorStatus(baseData.message);
						}
					}

					@Override
					public void onFailure(Call call, Exception e, int id) {
						setErrorStatus(e.getMessage());
					}
				});
	}

	/**
	 * 处理异常情况
	 * 
	 * @param msg
	 */
	private void setErrorStatus(String msg) {
		if (flag == 0) {
			// The loading layout is hidden as on success; a reply after the screen is left has
			// no activity.
			mLLoding.setVisibility(View.GONE);
			if (getActivity() != null && !getActivity().isFinishing()) {
				// 登录失效 is not shown as a toast
				if (msg != null && !msg.equals("\u767b\u5f55\u5931\u6548")) {
					CommonUtil.makeCustomerToast(mContext, msg);
				}
			}
		} else if (flag == 1) {
			// A failed refresh keeps the rows already shown and only ends the refresh indicator.
			mList.setRefreshFinish(3);
		} else if (flag == 2) {
			// The failed page is asked for again by the next load more.
			pageNum--;
			type = 0;
			mList.onStopLoadMore(type);
		}
	}
	
	/**
	 * 点击播放MP3
	 * @param pos
	 * @param txyFullUrl
	 */
	public void playMp3(int pos,String txyFullUrl){
		// A null or empty URL is ignored and playPos is left unchanged.
		if(txyFullUrl == null || txyFullUrl.equals("")){
			return;
		}
		// Tapping the row that is playing pauses it. Tapping another row while one plays stops it
		// and loads the new URL. In every other case, including after a pause, the URL is loaded
		// again from its start.
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			if(playPos==pos){
				mediaPlayer.pause();
			}else {
				// stop and then reset bring the player back to its idle state, where setDataSource
				// is allowed.
				mediaPlayer.stop();
				try {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(txyFullUrl);
					mediaPlayer.prepareAsync();// 准备播放, 准备好后开始播放
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}else {
			// The player is made on first use, and its listener starts playback once prepareAsync
			// finishes, for both branches above.
			if(mediaPlayer==null){
				mediaPlayer = new MediaPlayer();
				// A remote URL is prepared off the main thread; playback starts once it is ready.
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();// 开始播放
					}
				});
			}
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(txyFullUrl);
				mediaPlayer.prepareAsync();// 准备播放, 准备好后开始播放
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		playPos = pos;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Frees the player along with the view; a later playMp3 call builds a new one.
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
