/*
 * Shows a blood-pressure report fetched by reportId, with a chart that switches between a day view
 * and a week view. initView parses the measurement time jcsj into jcsjTime before anything else.
 * loadData posts the id with an appId header and parses the reply with Gson, and showData fills
 * the text fields and builds four point lists from the day and week samples. The tv_day and
 * tv_week clicks set type and call refresh, which hands the matching lists to the chart. The
 * fields are shared state between showData, refresh and onClick.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.XueyaReportData;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.view.widget.XueyaChartView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

public class XueYaMonitoringActivity extends BaseActivity {
    /**
     * Measurement time text from the Intent, parsed with the pattern "yyyy-MM-dd HH:mm:ss".
     */
    private String jcsj;
    private String reportId;
    private TextView mtvDay;
    private TextView mtvWeek;

    private XueyaChartView chart;
    private LinearLayout mLlLoading;

    private TextView tvName, tvAge, tvYZ, tvWeight, tvXYYC, tvTime, tvYCData;

    /**
     * Week-view points. Each x is milliseconds since local midnight six days before the
     * measurement. They are filled in showData and reach the chart only when the week tab is
     * chosen.
     */
    private List<XueyaChartView.Point2> gxyPointOfWeek = new ArrayList<>();
    private List<XueyaChartView.Point2> dxyPointOfWeek = new ArrayList<>();

    /**
     * Day-view points. Each x is the hour of day as a fraction, so 14:30 becomes 14.5.
     */
    private List<XueyaChartView.Point> gxyPointDay = new ArrayList<>();
    private List<XueyaChartView.Point> dxyPointDay = new ArrayList<>();
    /**
     * Each inner list is read as the sample time in milliseconds, then the high reading, then the
     * low reading.
     */
    private List<List<Long>> dataDay;
    private List<List<Long>> dataWeek;

    private List<Long> longDay;
    private List<Long> longWeek;

    /**
     * Epoch milliseconds of jcsj, set in initView. It stays 0 if parsing fails. It anchors the
     * week window and is passed to the chart.
     */
    long jcsjTime = 0;
    /**
     * Selects the chart mode: 0 is the day view and 1 is the week view.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_xueya);
        Intent intent = getIntent();
        if (intent != null) {
            jcsj = intent.getStringExtra("jcsj");
            reportId = intent.getStringExtra("reportId");
        }
        initView();
        initListener();
        initData();

    }

    /**
     * jcsj is parsed here, before the views are looked up, so jcsjTime is ready before showData
     * can run.
     */
    public void initView() {
        initActionBar("血压报告详情", -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = format.parse(jcsj);
            jcsjTime = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mtvDay = (TextView) findViewById(R.id.tv_day);
        mtvWeek = (TextView) findViewById(R.id.tv_week);

        tvName = (TextView) findViewById(R.id.xueya_tv_name);
        tvAge = (TextView) findViewById(R.id.xueya_tv_age);
        tvYZ = (TextView) findViewById(R.id.xueya_tv_yunzhou);
        tvWeight = (TextView) findViewById(R.id.xueya_tv_weight);
        tvXYYC = (TextView) findViewById(R.id.xueya_tv_status);
        tvTime = (TextView) findViewById(R.id.xueya_tv_time);
        tvYCData = (TextView) findViewById(R.id.xueya_tv_data);
        chart = (XueyaChartView) findViewById(R.id.chart);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
    }

    public void initListener() {
        // Clicks on both tabs go to the onClick override below.
        mtvDay.setOnClickListener(this);
        mtvWeek.setOnClickListener(this);
    }

    public void initData() {
        loadData();
    }

    private void loadData() {
        //加载数据
        mLlLoading.setVisibility(View.VISIBLE);
        // Without a reportId no request is made.
        if (reportId != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", reportId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The value stored under "appid" in preferences is sent as the appId header.
            String appid = PreferencesUtil.getString(ct, "appid");
            OkHttpUtils
                    .postString()
                    .url(Constant.Server.URL_ANALYSISXY)
                    .content(json.toString())
                    .addHeader("appId", appid)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            toast("血压报告详情请求失败==" + e.toString() + "==id====" + id);
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            // The loading view is hidden as soon as any response arrives, before
                            // the reply is parsed.
                            mLlLoading.setVisibility(View.GONE);
                            System.out.println("血压报告详情====" + response);

                            Gson gson = new Gson();
                            // data is read before the success check, but showData is reached only
                            // when success is true.
                            XueyaReportData reportData = gson.fromJson(response, XueyaReportData.class);
                            XueyaReportData.DataBean data = reportData.data;
                            if (reportData.success) {
                                showData(data);
                            } else {
                                toast(reportData.message);
                            }
                        }
                    });
        }
    }

    private void showData(XueyaReportData.DataBean data) {
        String name = data.name;
        // A null or empty name leaves the view's existing text in place; the same rule applies to
        // yz and cssj.
        if (data.name != null && !name.equals("")) {
            tvName.setText(name);
        }
        tvAge.setText(String.valueOf(data.age));
        if (data.yz != null && !data.yz.equals("")) {
            tvYZ.setText(data.yz);
        }
        tvWeight.setText(String.valueOf(data.weight));
        // Status 0 shows the normal text and sets both views to black. Statuses 1 to 3 change only
        // the text, keeping the current colours. Other values leave both views untouched. The
        // reading is shown as high/low, for example "130/85".
        switch (data.status) {
            case 0:
                tvXYYC.setText("正常");
                tvXYYC.setTextColor(Color.parseColor("#000000"));
                tvYCData.setText(data.gy + "/" + data.dy);
                tvYCData.setTextColor(Color.parseColor("#000000"));
                break;
            case 1:
                tvXYYC.setText("高压不正常");
                tvYCData.setText(data.gy + "/" + data.dy);
                break;
            case 2:
                tvXYYC.setText("低压不正常");
                tvYCData.setText(data.gy + "/" + data.dy);
                break;
            case 3:
                tvXYYC.setText("高压低压都不正常");
                tvYCData.setText(data.gy + "/" + data.dy);
                break;

        }

        if (data.cssj != null && !data.cssj.equals("")) {
            tvTime.setText(data.cssj);
        }

        //取出日报数据
        dataDay = data.dataOfDay;
        dataWeek = data.dataOfWeek;
        if (dataDay != null && dataDay.size() > 0) {
            //循环遍历
            for (int i = 0; i < dataDay.size(); i++) {
                // Each day sample is formatted in the device's default time zone. The x value is
                // then taken from the fixed positions of the time part in "yyyy-MM-dd HH:mm:ss".
                longDay = dataDay.get(i);
                long time1 = longDay.get(0);
                long gxy1 = longDay.get(1);
                long dxy1 = longDay.get(2);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String d = format.format(time1);
                try {
                    format.parse(d);
                    // Characters 11–13 are the hour, 14–16 the minutes, and 17 onward the seconds.
                    String s1 = d.substring(11, 13);
                    String s2 = d.substring(14, 16);
                    String s3 = d.substring(17);
                    Float f1 = Float.valueOf(s1);
                    Float f2 = Float.valueOf(s2);
                    Float f3 = Float.valueOf(s3);
                    // Minutes and seconds become fractions of an hour, so 14:30:36 gives 14 + 0.5
                    // + 0.01 = 14.51.
                    f2 = f2 / 60;
                    f3 = f3 / 3600;

                    Float f = f1 + f2 + f3;
                    gxyPointDay.add(new XueyaChartView.Point(f, gxy1));
                    dxyPointDay.add(new XueyaChartView.Point(f, dxy1));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The day tab is highlighted and the chart drawn only when day data exists. Otherwise
            // the chart waits for a tab click.
            mtvDay.setTextColor(Color.parseColor("#ff7ca4"));
            mtvWeek.setTextColor(Color.parseColor("#000000"));
            type = 0;
            refresh();
        }

        // Six days before the measurement, the first of the week chart's labels (setJcTime below).
        long startTime = jcsjTime - 6 * 24 * 60 * 60 * 1000;
        // Formatting with a date-only pattern and parsing back moves the start time to local
        // midnight of that day. The offset, 518,400,000 ms, is computed in int arithmetic and fits
        // within int range.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String d = format.format(startTime);
        Date date = null;
        try {
            date = format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = date.getTime();
        System.out.println("d =======    " + time);


        // Week samples become offsets from that midnight, so a reading at 08:00 on the window's
        // second day gets x = 86,400,000 + 28,800,000 = 115,200,000.
        if (dataWeek != null && dataWeek.size() > 0) {
            for (int i = 0; i < dataWeek.size(); i++) {
                longWeek = dataWeek.get(i);
                long time2 = longWeek.get(0);

                long gxy2 = longWeek.get(1);
                long dxy2 = longWeek.get(2);
                try {
                    gxyPointOfWeek.add(new XueyaChartView.Point2(time2 - time, gxy2));
                    dxyPointOfWeek.add(new XueyaChartView.Point2(time2 - time, dxy2));
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    format2.format(time2 - time);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Each tab highlights itself, greys the other, sets type and redraws the chart.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_day:
                mtvDay.setTextColor(Color.parseColor("#ff7ca4"));
                mtvWeek.setTextColor(Color.parseColor("#000000"));
                type = 0;
                refresh();
                break;
            case R.id.tv_week:
                mtvWeek.setTextColor(Color.parseColor("#ff7ca4"));
                mtvDay.setTextColor(Color.parseColor("#000000"));
                type = 1;
                refresh();
                break;
        }

    }

    /**
     * Type 0 hands over the day lists; type 1 hands over the week lists plus a reference time.
     * invalidate then triggers a redraw with whichever lists were set.
     */
    private void refresh() {
        if (type == 0) {
            chart.setGy(gxyPointDay);
            chart.setDy(dxyPointDay);
            chart.setType(type);
        } else if (type == 1) {
            chart.setGy2(gxyPointOfWeek);
            chart.setDy2(dxyPointOfWeek);
            chart.setType(type);
            // The reference passed to the chart is one day (86,400,000 ms) after the measurement
            // time.
            chart.setJcTime(jcsjTime + 24 * 60 * 60 * 1000);

        }
        chart.invalidate();
    }

    /**
     * 根据日期 找到对应日期的 星期
     */
    public String getWeekOfDate(Date date) {
        String[] weekOfDays = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};
        Calendar calendar = Calendar.getInstance();
        if (calendar != null) {
            calendar.setTime(date);
        }
        // Calendar counts from Sunday (1); the array starts at Monday
        int w = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        if (w < 0) {
            w = 0;
        }
        // Sunday (1) gives (1+5)%7 = 6, the last name in the array. Monday (2) gives 7%7 = 0, the
        // first.
        return weekOfDays[w];
    }
}
