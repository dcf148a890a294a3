/*
 * Shows blood-glucose charts as eight swipeable fragment pages, one per measurement slot, and
 * keeps the cached control ranges in the local database in step with the server. onCreate runs
 * initView, which builds week-long date labels and hands them with the fixed y axis to every
 * fragment as arguments, then initListener, then initData, which fetches the control ranges,
 * rewrites the xuetang_control table for the current cusId and broadcasts that it changed.
 * Afterwards, page changes and the week, month and three-month tabs call setDatas, which rebuilds
 * the seven labels for the shared type and broadcasts them so the fragments can redraw. The fields
 * item, type and datas hold the state those calls share.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.FragmentAdapter;
import com.solrelin.jl.wydoctor.cache.WYDbHelper;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.domain.XueTangArrangeEntity;
import com.solrelin.jl.wydoctor.domain.XueTangDataEntity;
import com.solrelin.jl.wydoctor.fragment.EighthFragment;
import com.solrelin.jl.wydoctor.fragment.FifthFragment;
import com.solrelin.jl.wydoctor.fragment.FirstFragment;
import com.solrelin.jl.wydoctor.fragment.FourthFragment;
import com.solrelin.jl.wydoctor.fragment.SecondFragment;
import com.solrelin.jl.wydoctor.fragment.SeventhFragment;
import com.solrelin.jl.wydoctor.fragment.SixthFragment;
import com.solrelin.jl.wydoctor.fragment.ThirdFragment;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖图表
 */

public class XuetangCharViewActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private FragmentAdapter mFragmentAdapter;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private RelativeLayout mRlleft;
    private TextView mTvTitle;
    private LinearLayout mLlRight;
    private ImageView mIvPrevious;
    private ImageView mIvNext;
    private TextView mTvNameXt;
    private TextView mTvOneWeek;
    private TextView mTvOneMonth;
    private TextView mTvThreeMonth;
    /**
     * Cursor that getCurrentTimes resets to now and then moves back one step per label; between
     * recomputes it keeps the instant of the oldest label.
     */
    private long timeMillis;
    /**
     * Labels by page index. The order must match the fragments added to mFragmentList, since
     * onPageSelected shows pageTitles[position].
     */
    private String[] pageTitles = new String[]{"早餐前血糖", "早餐后血糖", "午餐前血糖", "午餐后血糖", "晚餐前血糖",
            "晚餐后血糖", "睡前血糖", "凌晨血糖"};
    /**
     * Index of the page on screen; onPageSelected and the arrow buttons keep it within 0 to
     * mFragmentList.size() - 1.
     */
    private int item = 0;
    private int type = 0; // 0: one week 1: one month 2: three months
    /**
     * Seven MM-dd labels, oldest first, refilled by getCurrentTimes and used as the x axis of
     * every page.
     */
    private List<String> datas = new ArrayList<>();
    private List<XueTangDataEntity.DataBean> dataEntity = new ArrayList<>();
    private List<XueTangArrangeEntity.Data> arrangeEntity = new ArrayList<>();
    /**
     * Eight fixed y-axis values from 2 to 16 in steps of 2, given unchanged to every fragment.
     */
    float[] yData = {2f, 4f, 6f, 8f, 10f, 12f, 14f, 16f};
    FirstFragment firstFragment = new FirstFragment();
    SecondFragment secondFragment = new SecondFragment();
    ThirdFragment thirdFragment = new ThirdFragment();
    FourthFragment fourthFragment = new FourthFragment();
    FifthFragment fifthFragment = new FifthFragment();
    SixthFragment sixthFragment = new SixthFragment();
    SeventhFragment seventhFragment = new SeventhFragment();
    EighthFragment eighthFragment = new EighthFragment();
    /**
     * Starts at 3, which matches no tab, so the first setWidgetColor call always recolors, even
     * for tab 0.
     */
    private int curTab = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xt_chartview);
        // initView must run first: initListener registers on the views it looks up, and it also
        // fills datas for the fragment arguments.
        initView();
        initListener();
        initData();
        System.out.println("onCreate++++++++++++++++++++++++++++++++++++++++++++");
    }


    private void initListener() {
        mIvPrevious.setOnClickListener(this);
        mIvNext.setOnClickListener(this);
        mRlleft.setOnClickListener(this);
        mLlRight.setOnClickListener(this);
        mTvOneWeek.setOnClickListener(this);
        mTvOneMonth.setOnClickListener(this);
        mTvThreeMonth.setOnClickListener(this);
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.action_bar_tv_title);
        mTvTitle.setText("血糖数据");
        mRlleft = (RelativeLayout) findViewById(R.id.action_bar_layout_left);
        mLlRight = (LinearLayout) findViewById(R.id.action_bar_layout_right);
        mIvPrevious = (ImageView) findViewById(R.id.iv_1);
        mIvNext = (ImageView) findViewById(R.id.iv_2);
        mTvNameXt = (TextView) findViewById(R.id.tv_name_xt);
        mTvOneWeek = (TextView) findViewById(R.id.tv_one_week);
        mTvOneMonth = (TextView) findViewById(R.id.tv_one_month);
        mTvThreeMonth = (TextView) findViewById(R.id.tv_three_month);

        // Runs while type is still 0, so the arguments every fragment receives hold the one-week
        // labels.
        getCurrentTimes(); // init Xdata

        // 传递参数到Fragment
        String[] XDatas = datas.toArray(new String[datas.size()]);
        // Each fragment gets its own Bundle, but all of them carry the same yData and xData
        // arrays.
        Bundle bundle = new Bundle();
        bundle.putFloatArray("yData", yData);
        bundle.putStringArray("xData", XDatas);
        firstFragment.setArguments(bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putFloatArray("yData", yData);
        bundle2.putStringArray("xData", XDatas);
        secondFragment.setArguments(bundle2);

        Bundle bundle3 = new Bundle();
        bundle3.putFloatArray("yData", yData);
        bundle3.putStringArray("xData", XDatas);
        thirdFragment.setArguments(bundle3);

        Bundle bundle4 = new Bundle();
        bundle4.putFloatArray("yData", yData);
        bundle4.putStringArray("xData", XDatas);
        fourthFragment.setArguments(bundle4);

        Bundle bundle5 = new Bundle();
        bundle5.putFloatArray("yData", yData);
        bundle5.putStringArray("xData", XDatas);
        fifthFragment.setArguments(bundle5);

        Bundle bundle6 = new Bundle();
        bundle6.putFloatArray("yData", yData);
        bundle6.putStringArray("xData", XDatas);
        sixthFragment.setArguments(bundle6);


        Bundle bundle7 = new Bundle();
        bundle7.putFloatArray("yData", yData);
        bundle7.putStringArray("xData", XDatas);
        seventhFragment.setArguments(bundle7);

        Bundle bundle8 = new Bundle();
        bundle8.putFloatArray("yData", yData);
        bundle8.putStringArray("xData", XDatas);
        eighthFragment.setArguments(bundle8);


        // Add order fixes the page index: 0 is the pre-breakfast chart through 7 the early-morning
        // one, matching pageTitles.
        mFragmentList.add(firstFragment);
        mFragmentList.add(secondFragment);
        mFragmentList.add(thirdFragment);
        mFragmentList.add(fourthFragment);
        mFragmentList.add(fifthFragment);
        mFragmentList.add(sixthFragment);
        mFragmentList.add(seventhFragment);
        mFragmentList.add(eighthFragment);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mFragmentAdapter);
        // item is still 0 here, so the pager opens on the pre-breakfast page.
        mViewPager.setCurrentItem(item);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping item in step with swipes lets the arrow buttons move on from the page
                // actually shown.
                item = position;
                mTvNameXt.setText(pageTitles[position]);
                // Every page change also re-broadcasts labels for the current type, recomputed
                // from the current time.
                setDatas();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void initData() {
        JSONObject jo = new JSONObject();
        try {
            // The request body carries only the stored cusId, or an empty string when none is
            // stored.
            jo.put("id", WYSp.getString("cusId", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new RequestTask(this, "/test/xt/control/list", jo, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // Cleared first so the list holds only this response's ranges, which
                // saveArrangeData then writes as a whole.
                arrangeEntity.clear();
                JSONArray ja = jsonObject.optJSONArray("data");
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        XueTangArrangeEntity.Data data = new XueTangArrangeEntity.Data();
                        JSONObject jo = (JSONObject) ja.get(i);
                        // optDouble turns a missing or non-numeric field into NaN, which the float
                        // cast keeps.
                        data.end = (float) jo.optDouble("end");
                        data.start = (float) jo.optDouble("start");
                        data.type = jo.optInt("type");
                        arrangeEntity.add(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Saved before the broadcast, so the table already holds the new rows when
                // "solrelin.xt.arrange" goes out.
                saveArrangeData();
                Intent intent = new Intent("solrelin.xt.arrange");
                sendBroadcast(intent);
            }

            @Override
            public void responseException(String errorMessage) {

            }
        }, false, null).execute();
    }

    private void saveArrangeData() {
        // Replaces every xuetang_control row for the current cusId with arrangeEntity inside one
        // transaction, so the delete and the inserts commit together; an empty list leaves no rows
        // for that user.
        SQLiteDatabase db = WYDbHelper.getInstance(this).getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            db.execSQL("delete from xuetang_control where user = ?", new String[]{WYSp.getString("cusId", "")});
            for (XueTangArrangeEntity.Data entity : arrangeEntity) {
                ContentValues values = new ContentValues();
                values.put("user", WYSp.getString("cusId", ""));
                values.put("start", entity.start);
                values.put("end", entity.end);
                values.put("type", entity.type);
                db.insert("xuetang_control", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * counts must hold at least five values in this order: control rate, high, low, normal, total.
     */
    private void saveData(int[] counts) {
        // Rewrites this user's xuetang rows from dataEntity, then replaces the single
        // xuetang_total summary row with the counts, all within one transaction.
        SQLiteDatabase db = WYDbHelper.getInstance(this).getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            db.execSQL("delete from xuetang where user = ?", new String[]{WYSp.getString("cusId", "")});
            for (XueTangDataEntity.DataBean dataBean : dataEntity) {
                ContentValues values = new ContentValues();
                values.put("id", dataBean.id);
                values.put("user", WYSp.getString("cusId", ""));
                values.put("data", dataBean.data);
                values.put("date", dataBean.date);
                values.put("jcsjd", dataBean.jcsjd);
                values.put("status", dataBean.status);
                db.insert("xuetang", null, values);
            }
            db.execSQL("delete from xuetang_total where user = ?", new String[]{WYSp.getString("cusId", "")});
            ContentValues values = new ContentValues();
            // Example: counts {80, 2, 1, 7, 10} stores controlRate 80, high 2, low 1, normal 7 and
            // total 10.
            values.put("controlRate", counts[0]);
            values.put("user", WYSp.getString("cusId", ""));
            values.put("high", counts[1]);
            values.put("low", counts[2]);
            values.put("normal", counts[3]);
            values.put("total", counts[4]);
            db.insert("xuetang_total", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_layout_left:
                finish();
                break;
            case R.id.action_bar_layout_right:
                // Opens the user detail screen and finishes this one, so backing out of that
                // screen does not come back here.
                ActivitySwitcher.getInstance().gotoActivity(this, XuetangUserDetailActivity.class);
                finish();
                break;
            case R.id.iv_1:
                // On the first page the press changes nothing; the else branch just keeps item at
                // 0.
                if (item > 0) {
                    item--;
                    // Changing the page fires onPageSelected, which updates the title and
                    // re-broadcasts the labels.
                    mViewPager.setCurrentItem(item);
                } else {
                    item = 0;
                }
                break;
            case R.id.iv_2:
                // Example: with eight pages, next works until item reaches 7 and is ignored after
                // that.
                if (item < mFragmentList.size() - 1) {
                    item++;
                    mViewPager.setCurrentItem(item);
                } else {
                    item = mFragmentList.size() - 1;
                }
                break;
            case R.id.tv_one_week:
                // Color first, then type, then setDatas, so the broadcast carries the newly chosen
                // range.
                setWidgetColor(0);
                type = 0;
                setDatas();
                break;
            case R.id.tv_one_month:
                setWidgetColor(1);
                type = 1;
                setDatas();
                break;
            case R.id.tv_three_month:
                setWidgetColor(2);
                type = 2;
                setDatas();
                break;
        }

    }

    private void setWidgetColor(int tab) {
        // Re-selecting the highlighted tab returns early and skips the recolor.
        if (curTab == tab) {
            return;
        }
        curTab = tab;
        TextView[] tvs = {mTvOneWeek, mTvOneMonth, mTvThreeMonth};
        // Highlights only the chosen tab and resets the other two to the plain color.
        for (int i = 0; i < 3; i++) {
            if (curTab == i) {
                tvs[i].setTextColor(getResources().getColor(R.color.chart_view_time));
            } else {
                tvs[i].setTextColor(getResources().getColor(R.color.bule_tooth_pattern_text));
            }
        }
    }

    private void getCurrentTimes() { // 7 date labels
        datas.clear();
        timeMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Date date = new Date(timeMillis);
        String time = sdf.format(date);
        datas.add(time);
        // Six steps back plus today give seven labels: week steps 1 day (6 days back), month 5
        // days (30 days back), three months 15 days (90 days back); the largest product,
        // 1,296,000,000 ms, still fits in int before it is subtracted from the long.
        for (int i = 0; i < 6; i++) {
            if (type == 0) {
                timeMillis -= 24 * 3600 * 1000;
            } else if (type == 1) {
                if (i == 5) {
                    timeMillis -= 5 * 24 * 3600 * 1000;
                } else {
                    timeMillis -= 5 * 24 * 3600 * 1000;
                }
            } else if (type == 2) {
                if (i == 5) {
                    timeMillis -= 15 * 24 * 3600 * 1000;
                } else {
                    timeMillis -= 15 * 24 * 3600 * 1000;
                }
            }

            Date date1 = new Date(timeMillis);
            time = sdf.format(date1);
            datas.add(time);
        }
        // Reversed so the oldest label comes first and today's label is last.
        Collections.reverse(datas);
    }

    /**
     * Recomputes labels from the current time and type, then broadcasts them with type on
     * "solrelin.fragment.msg".
     */
    public void setDatas() {
        // Labels are always rebuilt from the current time, so the newest label is today whatever
        // range was shown before.
        getCurrentTimes();
        String[] XDatas = datas.toArray(new String[datas.size()]);
        Intent intent = new Intent("solrelin.fragment.msg");
        intent.putExtra("xData", XDatas);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }
}
