/*
 * Shows one fetal-heart warning record passed in the launching Intent. onCreate stores the
 * WarningData extra in the data field, and every later method reads that field, so it must be set
 * before initView runs. initView fills the patient and monitoring text views from the record and
 * hands the heart-rate samples to the chart through setTxl. The send button posts a typed message
 * about the record's customer to the server through sendMsg.
 */
package com.solrelin.jl.wydoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridarix.utils.TextUtil;
import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.view.widget.XyTaixinChartView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningTaixinDetailActivity extends BaseActivity {
    private TextView tvName, tvAge, tvYz, tvJh, tvJhsj, tvTime, tvTxl;
    private EditText etMsg;
    private Button btSend;

    private WarningData data;
    private XyTaixinChartView txview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taixin_detail);
        if (getIntent() != null) {
            // The extra key is "data", and the cast expects the sender to have put a WarningData
            // under it.
            data = (WarningData) getIntent().getSerializableExtra("data");
        }
        initView();
    }

    private void initView() {
        initActionBar("胎心报告详情", -1);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvYz = (TextView) findViewById(R.id.tv_yz);
        tvJh = (TextView) findViewById(R.id.tv_jh);
        tvJhsj = (TextView) findViewById(R.id.tv_jhsj);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTxl = (TextView) findViewById(R.id.tv_txl);
        etMsg = (EditText) findViewById(R.id.et_result_detail);
        btSend = (Button) findViewById(R.id.btSendMsg);
        // Empty input only shows a prompt toast; any other text goes to sendMsg unchanged.
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = etMsg.getText().toString();
                if (TextUtil.isEmpty(msg)) {
                    toast("请输入内容");
                } else {
                    sendMsg(msg);
                }
            }
        });

        txview = (XyTaixinChartView) findViewById(R.id.txview);

        tvName.setText(data.getName());
        tvAge.setText(data.getAge() + "");
        // Pregnancy age is shown as weeks plus days, so week 32 and day 4 give "32+4".
        tvYz.setText(data.getPregnantWeek() + "+" + data.getPregnantDay());
        tvJhsj.setText(data.getJhsj());
        // Dividing by 1000 and then by 60 turns milliseconds into minutes. If the text contains a
        // decimal point, which only a floating-point value can produce, the point becomes an
        // apostrophe, so 1.5 shows as 1'5. Otherwise an apostrophe is appended, so 20 shows as
        // 20'. tvJh and tvTime get the same text.
        String time = (data.getJhsc() / 1000 / 60) + "";
        if (time.contains(".")) {
            time = time.replace(".", "'");
            tvJh.setText(time);
            tvTime.setText(time);
        } else {
            tvJh.setText(time + "'");
            tvTime.setText(time + "'");
        }
        tvTxl.setText(data.getTxAve() + "");

        setTxl();
    }

    /**
     * Posts a JSON body whose "id" is the record's customer id and whose "ids" holds the message
     * text. The input is cleared only when the response has success set and code "000000". A
     * success with any other code toasts the server message, and a response without success shows
     * nothing.
     */
    private void sendMsg(String msg) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id",data.getCusId());
            jo.put("ids", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XyNetUtils.postString(ct, Constant.Server.URL_ADVICE_MSG_SENDSMS, jo.toString(), new XyCallback<BaseResponse>(ct, true) {
            @Override
            public void onResponse(BaseResponse response, int id) {
                if (response.success) {
                    if (response.code.equals("000000")){
                        toast("发送成功");
                        etMsg.setText("");
                    } else {
                        toast(response.message);

                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Each inner list is read as a pair, with index 0 as the point's time and index 1 as its
     * heart-rate value. An entry is skipped when it is null or empty, or when either of its first
     * two items is null. The chart receives the point list only when the outer list is non-null.
     */
    private void setTxl() {
        List<List<Double>> dataOfTxl = data.getDataOfTxl();
        List<XyTaixinChartView.Point> txlPoint = new ArrayList<>();
        if (dataOfTxl != null) {
            for (int i = 0; i < dataOfTxl.size(); i++) {
                List<Double> txlList = dataOfTxl.get(i);
                if (txlList != null && txlList.size() > 0
                        && txlList.get(0) != null
                        && txlList.get(1) != null) {
                    double txlTime = txlList.get(0);
                    double txlValue = txlList.get(1);
                    txlPoint.add(new XyTaixinChartView.Point(txlTime, txlValue));
                }
            }
            txview.setTxlPoint(txlPoint);
        }
    }
}
