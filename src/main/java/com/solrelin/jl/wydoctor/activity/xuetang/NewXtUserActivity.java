/*
 * Shows a paged list of users under three status tabs, for one of two user types chosen in the
 * header. Tab index i keeps its own list view, data list, adapter, page number and stale flag, and
 * getData sends status i+1, userType, pageNum[i] and pageSize to the customer list endpoint. Tab
 * clicks go through setCurTab, which sets status, and load only a stale tab; a user-type switch
 * marks the other tabs stale and reloads the shown one. Pull-to-refresh and load-more gestures
 * post getData for their own tab after 2000 ms.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridarix.utils.ToastUtil;
import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.XtUserAdapter;
import com.solrelin.jl.wydoctor.domain.UserEntity;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewXtUserActivity extends BaseActivity {

	private TextView										tvRelevantUsers;
	private TextView										tvUsers;
	private TextView										mTvTabOne;
	private TextView										mTvTabTwo;
	private TextView										mTvTabThree;
	private RefreshListView									mLvTabOne;
	private RefreshListView									mLvTabTwo;
	private RefreshListView									mLvTabThree;

	private TextView[]										tvs;
	private RefreshListView[]								lvs;

	// 标题的个数
	public final static int									TAB_COUNT					= 3;
	// 当前的 小Tab
	private int												curTab						= TAB_COUNT;
	/**
	 * Either 1 or 2, set only by the two header clicks and sent in queryMap; it stays the same
	 * across tab switches.
	 */
	private int												userType					= 1;
	/**
	 * Status of the shown tab, 1 to 3, equal to its index plus one. It starts at 1 so initData
	 * loads the first tab.
	 */
	private int												status						= 1;
	/**
	 * Indexed by status - 1; page 1 is the first page, and load more increments the entry before
	 * its request is sent.
	 */
	public  int[]											pageNum						= {1, 1, 1}; // per tab
	public int												pageSize					= 10;

	/**
	 * Written by every load and gesture, but getData and its callbacks read their own refresh
	 * parameter, not this field.
	 */
	private int												refresh						= 0;

	/**
	 * The first tab starts fresh because initData loads it; the other two load on their first
	 * visit.
	 */
	private boolean											tab0Stale					= false;
	private boolean											tab1Stale					= true;
	private boolean											tab2Stale					= true;
	// 上拉刷新
	public final static int									REFRESH_LOAD_MORE			= 2;
	/**
	 * STATUS_STATUS_1 and STATUS_STATUS_2 are both 2 and STATUS_STATUS_3 is 3; onClick compares
	 * them with status.
	 */
	public static final int									STATUS_STATUS_1				= 2;
	public static final int									STATUS_STATUS_2				= STATUS_STATUS_1;
	public static final int									STATUS_STATUS_3				= 3;

	/**
	 * Passed to RequestTask when the request is built. It is true for initial and switch loads and
	 * false for gestures.
	 */
	boolean													showProgress;

	//三个tab页面的数据
	public List<UserEntity.Data> mDatas0= new ArrayList<UserEntity.Data>();
	public List<UserEntity.Data> mDatas1 = new ArrayList<UserEntity.Data>();
 	public List<UserEntity.Data> mDatas2 = new ArrayList<UserEntity.Data>();


	/**
	 * Created while the activity is built, so posted loads run on the main thread.
	 */
	public Handler							mHandler = new Handler();

	/**
	 * Last value given to onStopLoadMore: 1 after an empty page, 0 after a failed one.
	 */
	public int								type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);
		initView();
		initListener();
		initData();
	}

	/**
	 * Does the same as loadData for the starting status 1, so the first tab is loaded with a
	 * progress indicator.
	 */
	private void initData() {
			showProgress = true;
			refresh = 0;
			pageNum[status - 1] = 1;
			getData(status, refresh);
		System.out.println("initData+++++");

	}

	/** Loads the tab of this status (1..3) in this mode: 0 first or switch load, 1 pull refresh, 2 load more. */
	private void getData(final int status, final int refresh) {


		// Index into pageNum, lvs, adapters and the data lists; status 1 maps to 0.
		final int i = status - 1;
		JSONObject jo = new JSONObject();
		JSONObject queryMap = new JSONObject();
		try {
			queryMap.put("status", status);
			queryMap.put("userType", userType);
			jo.put("pageNum", pageNum[i]);
			jo.put("pageSize", pageSize);
			jo.put("queryMap", queryMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new RequestTask(ct, "/test/xt/customer/list", jo, new RequestTask.RequestListener() {

			@Override
			public void responseResult(JSONObject jsonObject) {
				// For first, switch and pull loads, the old list is cleared before it is replaced,
				// which also empties the list the previous adapter holds. A load more keeps the
				// rows it appends to.
				if(refresh!=REFRESH_LOAD_MORE){
					if(i==0){
						mDatas0.clear();
					}else if(i==1){
						mDatas1.clear();
					}else mDatas2.clear();
				}

				Gson gson = new Gson();
				UserEntity userEntity = gson.fromJson(jsonObject.toString(),UserEntity.class);
				if (userEntity.data == null) userEntity.data = new ArrayList<UserEntity.Data>(); // a reply without a list: no users
				if (i == 0) {
					if (refresh == 1 || refresh == 0) {
						// The list reference is replaced by the response list and a new adapter is
						// built.
						mDatas0 = userEntity.data;
						if (mDatas0 != null) {
							mAdapter = adapters[i] = new XtUserAdapter(ct,mDatas0);
							lvs[i].setAdapter(mAdapter);
						}
						lvs[i].setRefreshFinish(3);
					}else if (refresh == REFRESH_LOAD_MORE) {
						List<UserEntity.Data> mMoreDatas0 = userEntity.data;
						// An empty page stops load more with 1 but does not roll back pageNum. For
						// example, if pageNum[0] goes from 3 to 4 and page 4 is empty, the next
						// load more asks for page 5.
						if (mMoreDatas0 != null && mMoreDatas0.size() > 0) {
							mDatas0.addAll(mMoreDatas0);
							adapters[i].notifyDataSetChanged();
							lvs[i].setRefreshFinish(3);
						} else {
							type = 1;
							lvs[i].onStopLoadMore(type);
						}
					}
				}else if(i==1){
					if(refresh==1||refresh==0){
						mDatas1=userEntity.data;
						if(mDatas1!=null){
							mAdapter = adapters[i] = new XtUserAdapter(ct,mDatas1);
							lvs[i].setAdapter(mAdapter);
						}
						lvs[i].setRefreshFinish(3);
					}else if (refresh == REFRESH_LOAD_MORE) {
						List<UserEntity.Data> mMoreDatas1 = userEntity.data;
						if (mMoreDatas1 != null && mMoreDatas1.size() > 0) {
							mDatas1.addAll(mMoreDatas1);
							adapters[i].notifyDataSetChanged();
							lvs[i].setRefreshFinish(3);
						} else {
							type = 1;
							lvs[i].onStopLoadMore(type);
						}
					}
				}else {
					if(refresh==1||refresh==0){
						mDatas2=userEntity.data;
						if(mDatas2!=null){
							mAdapter = adapters[i] = new XtUserAdapter(ct,mDatas2);
							lvs[i].setAdapter(mAdapter);
						}
						lvs[i].setRefreshFinish(3);
					}else if (refresh == REFRESH_LOAD_MORE) {
						List<UserEntity.Data> mMoreDatas2 = userEntity.data;
						if (mMoreDatas2 != null && mMoreDatas2.size() > 0) {
							mDatas2.addAll(mMoreDatas2);
							adapters[i].notifyDataSetChanged();
							lvs[i].setRefreshFinish(3);
						} else {
							type = 1;
							lvs[i].onStopLoadMore(type);
						}
					}
				}
			}

			@Override
			public void responseException(String errorMessage) {
				// Refresh and load-more failures stop the list's spinner without a toast. A toast is shown
				// only for initial or switch loads, and only while the activity is not finishing.
				if (refresh == 1) {
					lvs[i].onStopRefresh();
				} else if (refresh == REFRESH_LOAD_MORE) {
					type = 0;
					pageNum[i] -= 1; // the next load more asks for the failed page again
					lvs[i].onStopLoadMore(type);
				} else if (refresh == 0) {
					if (!isFinishing()) {
						ToastUtil.showMessage(ct, errorMessage);
					}
				}
			}
		},showProgress,null).execute();
	}
	/**
	 * Holds the adapter most recently built for any tab. Appends notify adapters[i] instead, so a
	 * page always reaches the list it was loaded for.
	 */
	public XtUserAdapter mAdapter;
	/** Each tab's own adapter: a page loaded into a tab notifies that tab's list. */
	private XtUserAdapter[] adapters = new XtUserAdapter[TAB_COUNT];

	/**
	 * Click handling goes to onClick. Each list gets a listener that clears or steps its own
	 * pageNum entry and then posts getData with its own fixed status.
	 */
	private void initListener() {
		tvRelevantUsers.setOnClickListener(this);
		tvUsers.setOnClickListener(this);
		mTvTabOne.setOnClickListener(this);
		mTvTabTwo.setOnClickListener(this);
		mTvTabThree.setOnClickListener(this);

		mLvTabOne.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefreshing() {
				System.out.println("mTvTabOne =refresh ");
				showProgress = false;
				// 首次调用刷新
				pageNum[0] = 1;
				refresh = 1;
				// The request runs 2000 ms after the gesture, for this tab and mode even if another
				// tab is shown by then. pageNum is read when it runs, not when it is posted.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getData(1, 1);
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				System.out.println("mTvTabOne =more ");
				showProgress = false;
				// Incremented when the gesture happens. responseException takes it back if the
				// request fails, so page 2 failing leaves 1, and the next load more asks for 2
				// again.
				pageNum[0] += 1;
				refresh = REFRESH_LOAD_MORE;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getData(1, REFRESH_LOAD_MORE);
					}
				}, 2000);
			}
		});

		// Same as the first list, for status 2 and pageNum[1].
		mLvTabTwo.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefreshing() {
				showProgress = false;
				pageNum[1] = 1;
				refresh = 1;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getData(2, 1);
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				showProgress = false;
				pageNum[1] += 1;
				refresh = REFRESH_LOAD_MORE;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getData(2, REFRESH_LOAD_MORE);
					}
				}, 2000);
			}
		});

		// Same as the first list, for status 3 and pageNum[2].
		mLvTabThree.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefreshing() {
				System.out.println("mTvTabOne =refresh--- ");
				showProgress = false;
				pageNum[2] = 1;
				refresh = 1;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getData(3, 1);
					}
				}, 2000);
			}

			@Override
			public void onLoadMore() {
				System.out.println("mTvTabOne =more--- ");
				showProgress = false;
				pageNum[2] += 1;
				refresh = REFRESH_LOAD_MORE;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getData(3, REFRESH_LOAD_MORE);
					}
				}, 2000);
			}
		});
	}

	/**
	 * Must run before initListener and initData, which use these views. The array order maps index
	 * 0 to 2 to status 1 to 3.
	 */
	private void initView() {
		initActionBar("用户列表", -1);
		findViewById(R.id.action_bar_layout_left).setOnClickListener(this);

		tvRelevantUsers = (TextView) findViewById(R.id.tvRelevantUsers);
		tvUsers = (TextView) findViewById(R.id.tvUsers);

		mTvTabOne = (TextView) findViewById(R.id.tv_middle_tab_one);
		mTvTabTwo = (TextView) findViewById(R.id.tv_middle_tab_two);
		mTvTabThree = (TextView) findViewById(R.id.tv_middle_tab_three);
		mLvTabOne = (RefreshListView) findViewById(R.id.pic_lv0);
		mLvTabTwo = (RefreshListView) findViewById(R.id.pic_lv1);
		mLvTabThree = (RefreshListView) findViewById(R.id.pic_lv2);

		tvs = new TextView[] { mTvTabOne, mTvTabTwo, mTvTabThree };
		lvs = new RefreshListView[] { mLvTabOne, mLvTabTwo, mLvTabThree };
	}


	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
			case R.id.tvRelevantUsers:
				// Only a real change of user type reloads anything. Every tab is marked stale
				// except the one shown now, which loadData fetches at once, so other tabs refetch
				// for the new type on their next visit.
				if (userType != 1) {
					Log.e("url:", "" + status);
					userType = 1;
					tab0Stale = true;
					tab1Stale = true;
					tab2Stale = true;
					if (status == 1) {
						tab0Stale = false;
					}
					// Status 2 is the second tab, index 1.
					if (status == STATUS_STATUS_2) {// 2
						tab1Stale = false;
					}
					if (status == STATUS_STATUS_3) {
						tab2Stale = false;
					}
					tvRelevantUsers.setTextColor(ContextCompat.getColor(ct, R.color.text_title_aciton_bar));
					tvUsers.setTextColor(ContextCompat.getColor(ct, R.color.bule_tooth_pattern_text));
					loadData();
				}
				break;
			case R.id.tvUsers:
				if (userType != 2) {
					userType = 2;
					tab0Stale = true;
					tab1Stale = true;
					tab2Stale = true;
					if (status == 1) {
						tab0Stale = false;
					}
					if (status == STATUS_STATUS_2) {// 2
						tab1Stale = false;
					}
					if (status == STATUS_STATUS_3) {
						tab2Stale = false;
					}
					tvRelevantUsers.setTextColor(ContextCompat.getColor(ct, R.color.bule_tooth_pattern_text));
					tvUsers.setTextColor(ContextCompat.getColor(ct, R.color.text_title_aciton_bar));
					loadData();
				}
				break;
			case R.id.tv_middle_tab_one:
				// setCurTab runs first so that loadData reads the new status. The stale flag is
				// cleared after the request is started, so a failed load does not retry on the
				// next click.
				setCurTab(0);
				if (tab0Stale) {
					loadData();
					tab0Stale = false;
				}
				break;
			case R.id.tv_middle_tab_two:
				setCurTab(1);
				if (tab1Stale) {
					loadData();
					tab1Stale = false;
				}
				break;
			case R.id.tv_middle_tab_three:
				setCurTab(2);
				if (tab2Stale) {
					loadData();
					tab2Stale = false;
				}
				break;
		}
	}



	//加载切换的数据
	private void loadData() {
		// Resets the shown tab to page 1 and fetches it with a progress indicator, as a first load
		// with mode 0.
		showProgress = true;
		// 首次调用刷新
		refresh = 0;
		pageNum[status - 1] = 1;
		getData(status, refresh);
	}

	// 设置当前Tab
	private void setCurTab(int index) {
		// curTab starts at TAB_COUNT, which matches no index. This means the first click on any
		// tab, even tab 0, still applies the colors and visibility. Clicking the tab already shown
		// changes nothing here.
		if (curTab != index) {
			status = index + 1;
			curTab = index;
			for (int i = 0; i < TAB_COUNT; i++) {
				if (i == curTab) {
					tvs[i].setTextColor(ContextCompat.getColor(ct, R.color.text_title_aciton_bar));
					lvs[i].setVisibility(View.VISIBLE);
				} else {
					tvs[i].setTextColor(ContextCompat.getColor(ct, R.color.bule_tooth_pattern_text));
					lvs[i].setVisibility(View.GONE);
				}
			}
		}
	}


	/**
	 * Writes nothing to outState and does not call super, so this activity saves no state here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
}
