/*
 * Shows one blood-pressure warning record passed in the launching Intent: the patient's name, age
 * and pregnancy age at the top, and that member's readings in a list below. onCreate must call
 * initView before getData, because the request callback writes into mAdapter, which initView
 * creates. The send button posts a typed message about the record's customer through sendMsg, the
 * same way the fetal-heart detail screen does.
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
import com.solrelin.jl.wydoctor.adapter.WarningXueYaDetailListAdapter;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.domain.XueYaBean;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.solrelin.jl.wydoctor.view.widget.NoScrollListView;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningXueYaDeatilActivity extends BaseActivity {

    private EditText etMsg;
    private Button btSend;

    private WarningData data;
    private NoScrollListView mList;
    private WarningXueYaDetailListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warning_xueya_detail);
        if (getIntent() != null) {
            // The record is expected under the "data" extra; initView and both requests read it.
            data = (WarningData) getIntent().getSerializableExtra("data");
        }
        initView();
        getData();
    }

    /**
     * Requests the readings by the record's member id, not the customer id that sendMsg uses. When
     * the code is "000000", the response list is passed to the adapter through setDatas. Any other
     * code shows the server message as a toast.
     */
    private void getData() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", data.getMembId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XyNetUtils.postString(ct, Constant.Server.URL_XYWARN_CUSTOMER_GET, jo.toString(), new XyCallback<BaseResponse<List<XueYaBean>>>(ct) {
            @Override
            public void onResponse(BaseResponse<List<XueYaBean>> baseData, int id) {
                if (baseData.code.equals("000000")) {
                    mAdapter.setDatas(baseData.data);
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
        initActionBar("血压报告详情", -1);

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(data.getName());
        TextView tvAge = (TextView) findViewById(R.id.tv_age);
        tvAge.setText(data.getAge() + "");
        TextView tvYz = (TextView) findViewById(R.id.tv_yz);
        // Pregnancy age is shown as weeks plus days, for example "32+4".
        tvYz.setText(data.getPregnantWeek() + "+" + data.getPregnantDay());
        etMsg = (EditText) findViewById(R.id.et_result_detail);
        btSend = (Button) findViewById(R.id.btSendMsg);
        // Empty input only shows a prompt toast; other text is sent as typed.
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
        // The list starts with the adapter attached; its rows come later from getData's response.
        mList = (NoScrollListView) findViewById(R.id.mList);
        mAdapter = new WarningXueYaDetailListAdapter(this);
        mList.setAdapter(mAdapter);
    }

    /**
     * Posts a JSON body with the customer id as "id" and the message text as "ids". The input
     * field is cleared only when the response has success set and code "000000".
     */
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
            public void onResponse(BaseResponse response, int id) {
                // A response without success is ignored, so no toast appears in that case.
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

}
