/*
 * Shows two charts for one monitoring record fetched from the server: a fetal heart rate chart and
 * a contraction chart that also draws the td values. onCreate reads the record type and ids from
 * the intent, builds both chart views, and then posts a JSON request whose endpoint and body
 * depend on uiType. The reply is parsed with Gson, after AES decryption for type 1 only, and
 * setData turns each [time, value] pair into a chart point. The point lists are fields that are
 * only ever appended to, so each setData call adds to what the charts already hold.
 */
package com.solrelin.jl.wydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bridarix.net.AESOperator;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.FetalMonitoringBean;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.view.widget.GongsuoChartView;
import com.solrelin.jl.wydoctor.view.widget.TaixinChartView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartviewActivity extends Activity implements View.OnClickListener{
    private LinearLayout mChartLayout;
    private ImageView mIvTop;

    private TaixinChartView txchartView;
    private GongsuoChartView gschartView;
    private List<List<Double>> dataOfGs;
    private List<List<Double>> dataOfTxl;
    private List<Double>dataOfTd;
    private List<Double>txlList;
    private List<Double>gslist;

    /**
     * Filled by setData and passed whole to the chart views; nothing here clears them.
     */
    private List<GongsuoChartView.Point> gsPoint = new ArrayList<>();
    private List<TaixinChartView.Point> txlPoint = new ArrayList<>();

    private double gsvalue;
    private double  gstime;

    private Double txlTime;
    private Double txlValue;
    private double tdPoint;
    private List<Double> tdPointList=new ArrayList<>();

    /**
     * 1 is the default when the extra is absent and, like any value other than 2 or 3, requests
     * the analysis endpoint by reportId. 2 uses the fetal-monitor endpoint with the "id" extra,
     * and 3 uses the warning endpoint with warningId and fmonId.
     */
    private int uiType;
    private String warningId,fmonId,tjId,reportId,appid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chartview);
        Intent intent=getIntent();
        // Without an intent, uiType stays 0. initData then builds the same reportId request as
        // type 1, but onResponse skips decryption, since it decrypts only when uiType is 1.
        if (intent != null) {
            uiType= intent.getIntExtra("uiType", 1);
            warningId= intent.getStringExtra("warningId");
            fmonId= intent.getStringExtra("fmonId");
            tjId=intent.getStringExtra("id");
            reportId=intent.getStringExtra("reportId");
        }
        // initView must run first, because setData draws into txchartView and gschartView, which
        // only initView creates.
        initView();
        initData();
    }


    private void initData() {
            // appid is sent as the appId header. key, stored under "yzm", is the AES key for
            // decrypting type-1 replies; it is final so the callback can read it.
            appid=PreferencesUtil.getString(this,"appid");
            final String key = PreferencesUtil.getString(this, "yzm");

            JSONObject json = new JSONObject();
            // The default endpoint, used for any uiType other than 2 or 3.
            String url=Constant.Server.URL_ANALYSISTJ;
            try {
                if (uiType==2) {
                    url=Constant.Server.URL_FETAL_MONITOR_GET;
                    json.put("id", tjId);
                }else if (uiType==3) {
                    url=Constant.Server.URL_TJWARN_CUSTOMER_GET;
                    json.put("id", warningId);
                    json.put("ids", fmonId);
                }else {
                    json.put("id", reportId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OkHttpUtils.postString()
                    .url(url)
                    .content(json.toString())
                    .addHeader("appId", appid)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(ChartviewActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Only uiType 1 bodies are AES-decrypted before parsing; other types
                            // are parsed as received.
                            if (uiType==1) {
                                response= AESOperator.decrypt(response, key);
                            }
                            Gson gson = new Gson();
                            FetalMonitoringBean dataBean = gson.fromJson(response, FetalMonitoringBean.class);
                            // An empty or undecryptable body gives no bean; a failed reply carries its message.
                            if (dataBean == null || !dataBean.success) {
                                Toast.makeText(ChartviewActivity.this, dataBean == null ? "请求失败" : dataBean.message, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            setData(dataBean.data);
                        }
                    });
    }

    /**
     * A null data bean leaves both charts untouched. Each list is handed to its view only when it
     * is non-empty, so a missing series draws nothing.
     */
    private void setData(FetalMonitoringBean.DataBean mDataBean) {
        if (mDataBean!=null) {
            dataOfTxl = mDataBean.dataOfTxl;
            if (dataOfTxl != null && dataOfTxl.size() > 0) {
                for (int i=0;i<dataOfTxl.size();i++) {
                    txlList= dataOfTxl.get(i);
                    // Null or empty pairs are skipped.
                    if (txlList != null && txlList.size() > 0) {
                        txlTime = txlList.get(0);// 秒
                        txlValue = txlList.get(1);// 心跳
                        txlPoint.add(new TaixinChartView.Point(txlTime,txlValue));
                    }
                }
            txchartView.setTxlPoint(this,txlPoint,2);
            }
            dataOfGs = mDataBean.dataOfGs;
            if (dataOfGs != null && dataOfGs.size() > 0) {
                for (int i=0;i<dataOfGs.size();i++) {
                    gslist = dataOfGs.get(i);
                    // Index 0 is the time and index 1 the contraction value; both Doubles are
                    // unboxed into primitive fields.
                    gstime=gslist.get(0);
                    gsvalue=gslist.get(1);
                    gsPoint.add(new GongsuoChartView.Point(gstime,gsvalue));
                }
            gschartView.setGsPoint(this,gsPoint,2);
            }
            // dataOfTd is a flat list of single numbers, copied into tdPointList and drawn on the
            // contraction chart, not the heart-rate chart.
            dataOfTd = mDataBean.dataOfTd;
            if (dataOfTd != null && dataOfTd.size() > 0) {
                for (int i=0;i<dataOfTd.size();i++) {
                    tdPoint = dataOfTd.get(i);
                    tdPointList.add(tdPoint);
                }
                gschartView.setTdPoint(this,tdPointList,2);
            }
        }

    }

    private void initView() {
        mChartLayout= (LinearLayout) findViewById(R.id.linear1);
        mIvTop= (ImageView) findViewById(R.id.iv_top);
        mIvTop.setOnClickListener(this);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        int screenWidth = display.getWidth();
        txchartView = new TaixinChartView(this);
        // The chart is eight times the screen width less 20 px, far wider than the screen. For
        // example, a 1080 x 1920 screen gives (1080-20)*8 = 8480 px wide and 1920*5/7 = 1371 px
        // high.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                (screenWidth-20)*8,
                screenHeight*5/7);
        txchartView.setLayoutParams(params1);
        mChartLayout.addView(txchartView);
        gschartView = new GongsuoChartView(this);
        // Same width as the heart-rate chart but 3/5 of the screen height; 1920 px gives 1152 px.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                (screenWidth-20)*8,
                screenHeight*3/5);
        gschartView.setLayoutParams(params2);
        mChartLayout.addView(gschartView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The top image acts as the back button.
            case R.id.iv_top:
                finish();
                break;
        }
    }
}
