/*
 * Hosts four warning-data lists (fetal monitoring, heart rate, blood pressure and movement) as
 * tabs of a ViewPager. initTabData builds items, a list of title and fragment pairs that the
 * adapter reads for page titles, the page count and the pages. The adapter writes back the
 * fragment actually attached, so items points at the live instances. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, refreshes the first tab's fragment when
 * the fetal-monitoring warning action arrives.
 */
package com.solrelin.jl.wydoctor.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiDongListFragment;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiJianListFragment;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiXinListFragment;
import com.solrelin.jl.wydoctor.fragment.WarningDataXueYaListFragment;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import java.util.ArrayList;
import java.util.List;

public class WarningDataActivity extends BaseActivity {
    ViewPager vpWarningData;

    TabLayout tlWarningData;
    LocalBroadcastManager broadcastManager;
    IntentFilter intentFilter;
    BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_data);
        // initView must run before the receiver is built, because items is created there and the
        // receiver reads items.get(0).
        initView();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(PubConstant.BC_WARNING_DATA_TAIJIAN);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(PubConstant.BC_WARNING_DATA_TAIJIAN)) {
                    ((WarningDataTaiJianListFragment) items.get(0).second).refreshData();
                }
            }
        };
        broadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(mReceiver);
    }

    private void initView() {
        initActionBar("警示数据", -1);
        vpWarningData = (ViewPager) findViewById(R.id.vpWarningData);
        // A limit of 4 covers the other three pages, so every tab's fragment stays loaded.
        vpWarningData.setOffscreenPageLimit(4);
        tlWarningData = (TabLayout) findViewById(R.id.tlWarningData);
        // items has to exist before the adapter is set, since getCount reads its size.
        initTabData();
        viewAdapter = new MainAdapter(getSupportFragmentManager());
        vpWarningData.setAdapter(viewAdapter);
        tlWarningData.setupWithViewPager(vpWarningData);
    }

    @TargetApi(14)
    private void initTabData() {
        // Child 0 of the TabLayout is the strip holding the tabs; dividers go between tabs with 15
        // px padding at each end.
        LinearLayout linearLayout = (LinearLayout) tlWarningData.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerPadding(15);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this,
                R.drawable.layout_divider_vertical));
        // The insertion order fixes the tab order and the index the receiver uses.
        items = new ArrayList<>();
        items.add(new Pair<String, Fragment>("胎监预警",new WarningDataTaiJianListFragment()));
        items.add(new Pair<String, Fragment>("胎心预警",new WarningDataTaiXinListFragment()));
        items.add(new Pair<String, Fragment>("血压预警",new WarningDataXueYaListFragment()));
        items.add(new Pair<String, Fragment>("胎动预警",new WarningDataTaiDongListFragment()));
    }

    private MainAdapter viewAdapter;
    private List<Pair<String, Fragment>> items;


    private class MainAdapter extends FragmentPagerAdapter {
        MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // that position yet.
            return items.get(position).second;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the fragment manager hands back the restored fragment, not the
            // one in items, so items takes the fragment that is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            items.set(position, new Pair<>(items.get(position).first, fragment));
            return fragment;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).first;
        }
    }
}
