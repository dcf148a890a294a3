/*
 * Shows one blood-glucose reading passed in by Intent extras: its value, measurement slot and
 * time, plus its note when it has one. onCreate copies the extras into fields before initView,
 * which fills the text views from them; initListener and initData do nothing.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;

public class XuetangDataDetailActivity extends BaseActivity {
    private float data;
    private long date;
    private int jcsjd;
    private String memo;
    private String dateTime;
    private TextView mTvShuzhi;
    private TextView mTvType;
    private TextView mTvTime;
    private TextView mTvBeizhu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xt_data_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to -1, so a missing value is shown as -1.0.
            data = intent.getFloatExtra("data", -1);
            date = intent.getLongExtra("date", -1);
            jcsjd = intent.getIntExtra("jcsjd", -1);
            memo = intent.getStringExtra("memo");
            dateTime = intent.getStringExtra("dateTime");
        }
        initView();
        initListener();
        initData();
    }

    private void initData() {
    }

    private void initListener() {

    }

    private void initView() {
        initActionBar("数据详情", -1);
        mTvShuzhi = (TextView) findViewById(R.id.tv_shuzhi);
        mTvType = (TextView) findViewById(R.id.tv_type);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mTvBeizhu = (TextView) findViewById(R.id.tv_beizhu);
        mTvShuzhi.setText("" + data);

        // Slot codes follow the chart's page order: 0, 2 and 4 are pre-meal, 1, 3 and 5 post-meal,
        // 7 early morning; 6 and any other code, the -1 default included, fall through to before
        // sleep.
        if (jcsjd == 0 ||  jcsjd == 2 || jcsjd == 4) {
            mTvType.setText(getResources().getString(R.string.before_eat_xt));
        } else if (jcsjd == 1 || jcsjd == 3 || jcsjd == 5) {
            mTvType.setText(getResources().getString(R.string.after_eat_xt));
        } else if (jcsjd == 7) {
            mTvType.setText("凌晨血糖");
        } else {
            mTvType.setText(getResources().getString(R.string.before_sleep_xt));
        }

        // The literal text "null" means no note, and the note view keeps what the layout gave it.
        if (!memo.equals("null")) {
            mTvBeizhu.setText(memo);
        }
        mTvTime.setText(dateTime);
    }
}
