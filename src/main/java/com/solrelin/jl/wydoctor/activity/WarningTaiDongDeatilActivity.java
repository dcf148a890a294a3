/*
 * Shows a fetal movement warning's details for the WarningData passed in the "data" extra, and
 * lets the user send a typed message. getData posts the member id, and on code "000000" fills in
 * the name, age, pregnancy week and day, and the detail list. sendMsg posts the customer id with
 * the typed text under "ids" and clears the input once the send succeeds. initView runs before
 * getData, so the views and the adapter exist when the reply arrives.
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
import com.solrelin.jl.wydoctor.adapter.WarningTaiDongDetailListAdapter;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.TaiDongBean;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.solrelin.jl.wydoctor.view.widget.NoScrollListView;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningTaiDongDeatilActivity extends BaseActivity {

    private TextView tvName;
    private TextView tvAge;
    private TextView tvYz;

    private EditText etMsg;
    private Button btSend;

    private NoScrollListView mList;
    private WarningTaiDongDetailListAdapter mAdapter;

    /**
     * Read from the intent in onCreate; getData reads its member id and sendMsg its customer id.
     */
    private WarningData data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_taidong_detail);
        if (getIntent() != null) {
            data = (WarningData) getIntent().getSerializableExtra("data");
        }
        initView();
        getData();
    }

    private void getData() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", data.getMembId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XyNetUtils.postString(ct, Constant.Server.URL_TDWARN_CUSTOMER_GET, jo.toString(), new XyCallback<BaseResponse<TaiDongBean>>(ct) {

            @Override
            public void onResponse(BaseResponse<TaiDongBean> baseData, int id) {
                // Any other code shows the server's message as a toast.
                if (baseData.code.equals("000000")) {
                    TaiDongBean report = baseData.data;
                    tvName.setText(report.name);
                    tvAge.setText(report.age + "");
                    // Week and day are joined with "+", so week 32 and day 4 show as "32+4".
                    tvYz.setText(report.week + "+" + report.day);
                    // The adapter receives the report's data list, which the NoScrollListView
                    // shows.
                    mAdapter.setDatas(report.data);
                } else {
                    ToastUtil.toast(ct, baseData.message);
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }
        });
    }

    private void initView() {
        initActionBar("胎动报告详情", -1);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvYz = (TextView) findViewById(R.id.tv_yz);

        etMsg = (EditText) findViewById(R.id.et_result_detail);

        btSend = (Button) findViewById(R.id.btSendMsg);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = etMsg.getText().toString();
                // Empty input shows a prompt, and only non-empty text reaches sendMsg.
                if (TextUtil.isEmpty(msg)) {
                    toast("请输入内容");
                } else {
                    sendMsg(msg);
                }
            }
        });

        mList = (NoScrollListView) findViewById(R.id.mList);
        mAdapter = new WarningTaiDongDetailListAdapter(this);
        mList.setAdapter(mAdapter);
    }

    private void sendMsg(String msg) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", data.getCusId());
            jo.put("ids", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XyNetUtils.postString(ct, Constant.Server.URL_ADVICE_MSG_SENDSMS, jo.toString(), new XyCallback<BaseResponse>(ct, true) {

            @Override
            public void onResponse(BaseResponse baseData, int id) {
                // The input is cleared only when success is true and the code is "000000"; a false
                // success shows nothing.
                if (baseData.success) {
                    if (baseData.code.equals("000000")) {
                        toast("发送成功");
                        etMsg.setText("");
                    } else {
                        toast(baseData.message);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int id) {

            }
        });
    }
}
