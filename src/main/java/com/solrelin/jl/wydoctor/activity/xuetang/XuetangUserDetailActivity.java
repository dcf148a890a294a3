/*
 * Shows one customer's reading history and summary counts, and keeps a local copy of them.
 * onCreate reads the customer id from WYSp, binds views and listeners, then posts the id to
 * "/test/xt/list". The response callback fills the header text, groups the readings by date for
 * XueTangFormAdapter, replaces that customer's rows in SQLite through saveData, and then
 * broadcasts "solrelin.xt.msg". The buttons open other screens or a message dialog, whose text
 * sendSms posts to the server. Each onResume reads a session id for the same customer from a local
 * table.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridarix.utils.ImageUtil;
import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.XueTangFormAdapter;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.cache.WYDbHelper;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.UserDetailEntity;
import com.solrelin.jl.wydoctor.domain.XueTangDataEntity;
import com.solrelin.jl.wydoctor.domain.XueTangFormEntity;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;
import com.solrelin.jl.wydoctor.utils.StringUtils;
import com.solrelin.jl.wydoctor.view.widget.SendMsgDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XuetangUserDetailActivity extends BaseActivity {

    private Button mBtnSendMsg;
    private RelativeLayout mRlLeft;
    private LinearLayout mLlRight;
    private ImageView mIvTop;
    private TextView mTvName;
    private TextView mTvYunzhou;
    private TextView mTvAge;
    private TextView mTvCkTimes;
    private TextView mTvSrrate;
    private TextView mTvDi;
    private TextView mTvNormal;
    private TextView mTvGao;
    private ListView mLvXtForm;
    private Button mBtnControlXt;
    /**
     * Read from WYSp under "cusId" in onCreate, defaulting to an empty string. It is the request
     * id, the key for the SQLite queries in getSessionId, and an argument to the control screen.
     */
    private String cusId;
    /**
     * Set by getSessionId on each resume from the last matching row. It keeps its earlier value
     * when no row matches.
     */
    private String sessionId;
    /**
     * Flat copy of every reading parsed from the latest response. It is cleared at the start of
     * each response and written out by saveData.
     */
    private List<XueTangDataEntity.DataBean> dataEntity = new ArrayList<>();
    /**
     * Stays null until a response arrives, so pressing the control button before that passes null
     * on.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xt_user_detail);

        // Read before initData, because initData sends it as the request body.
        cusId = WYSp.getString("cusId", "");

        // Views must be found before listeners are attached and before the response callback
        // writes to them.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mRlLeft = (RelativeLayout) findViewById(R.id.action_bar_layout_left);
        mLlRight = (LinearLayout) findViewById(R.id.action_bar_layout_right);
        mIvTop = (ImageView) findViewById(R.id.iv_top);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvYunzhou = (TextView) findViewById(R.id.tv_yun_zhou);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mTvCkTimes = (TextView) findViewById(R.id.tv_check_times);
        mTvSrrate = (TextView) findViewById(R.id.tv_srrate);
        mTvDi = (TextView) findViewById(R.id.tv_di);
        mTvNormal = (TextView) findViewById(R.id.tv_normal);
        mTvGao = (TextView) findViewById(R.id.tv_gao);
        mLvXtForm = (ListView) findViewById(R.id.lv_xt_form);
        mBtnSendMsg = (Button) findViewById(R.id.btn_send_msg);
        mBtnControlXt = (Button) findViewById(R.id.btn_control_xt);
    }

    /**
     * Queries every row for cusId and overwrites sessionId in the loop, so the last row the cursor
     * returns decides the value. The database is closed at the end, so the next
     * getReadableDatabase call reopens it.
     */
    private void getSessionId() {
        if (cusId != null){
            SQLiteDatabase db = WYDbHelper.getInstance(ct).getReadableDatabase();
            if (db.isOpen()) {
                db.beginTransaction();
                Cursor cursor = db.rawQuery("select * from xuetang_sessionid where user = ?", new String[]{cusId});
                while (cursor != null && cursor.moveToNext()) {
                        sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
                }
                cursor.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
        }
    }

    private void initListener() {
        // The activity itself is the listener, and all four clicks are routed to onClick below.
        mRlLeft.setOnClickListener(this);
        mLlRight.setOnClickListener(this);
        mBtnSendMsg.setOnClickListener(this);
        mBtnControlXt.setOnClickListener(this);
    }

    private void initData() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", cusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends {"id": cusId}. Only the success callback changes the screen.
        new RequestTask(ct, "/test/xt/list", jo, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // Cleared first so that saveData caches only the rows from this response.
                dataEntity.clear();
                // The same response is read twice: Gson fills the summary fields, and org.json
                // walks the "datas" array below.
                UserDetailEntity udEntity = new Gson().fromJson(jsonObject.toString(), UserDetailEntity.class);
                // This local jo hides the outer request object and holds the response's "data"
                // object.
                JSONObject jo = jsonObject.optJSONObject("data");
                // Order matters here. saveData reads the counts by index: 0 is controlRate, 1 is
                // high, 2 is low, 3 is normal and 4 is total.
                int[] counts = {udEntity.data.controlRate, udEntity.data.high, udEntity.data.low, udEntity.data.normal, udEntity.data.total};
                // A null small header image falls back to the bundled default drawable.
                if (udEntity.data.headerSmall != null) {
                    ImageUtil.setImage(udEntity.data.headerSmall, mIvTop);
                } else {
                    mIvTop.setImageResource(R.drawable.icon_img_top);
                }
                mTvAge.setText(String.format(getResources().getString(R.string.age), udEntity.data.age));
                mTvYunzhou.setText(String.format(getResources().getString(R.string.yun_zhou), udEntity.data.weekOfYz, udEntity.data.dayOfYz));
                mTvCkTimes.setText(String.format(getResources().getString(R.string.check_times), udEntity.data.total));
                // The percent sign is appended after formatting, so the format string itself
                // carries no percent sign.
                mTvSrrate.setText(String.format(getResources().getString(R.string.standard_reaching_rate), udEntity.data.controlRate) + "%");
                mTvDi.setText(String.format(getResources().getString(R.string.pian_di), udEntity.data.low));
                mTvGao.setText(String.format(getResources().getString(R.string.pian_gao), udEntity.data.high));
                mTvNormal.setText(String.format(getResources().getString(R.string.zheng_chang), udEntity.data.normal));
                mTvName.setText(String.format(getResources().getString(R.string.message_name), udEntity.data.cusName));
                name = udEntity.data.cusName; // handed on by the control button
                // Readings are grouped by comparing each one's date only with the reading before
                // it. For dates A, A, B, A this gives three groups: A with 2 rows, B with 1 and A
                // with 1. The server's order therefore decides the grouping.
                JSONArray ja = jo.optJSONArray("datas");
                List<XueTangFormEntity> myData = new ArrayList<>();
                XueTangDataEntity.DataBean before = null;
                // With a missing or empty array the cache, the broadcast and the adapter are all
                // skipped. The list keeps whatever it showed before, and the counts are not saved
                // either.
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            // Two beans are filled from the same JSON element. xtDataEntity drives
                            // the grouping and becomes before, while dataBean goes into dataEntity
                            // for saveData.
                            XueTangDataEntity.DataBean dataBean = new XueTangDataEntity.DataBean();
                            XueTangDataEntity.DataBean xtDataEntity = new XueTangDataEntity.DataBean();
                            JSONObject jsonobject = (JSONObject) ja.get(i);
                            xtDataEntity.date = jsonobject.optLong("date");
                            // optDouble yields NaN for a missing or non-numeric field, and the
                            // float cast keeps it as NaN.
                            xtDataEntity.data = (float) jsonobject.optDouble("data");
                            xtDataEntity.id = jsonobject.optString("id");
                            xtDataEntity.jcsjd = jsonobject.optInt("jcsjd");
                            xtDataEntity.status = jsonobject.optInt("status");
                            xtDataEntity.dateTime = jsonobject.optString("dateTime");
                            xtDataEntity.memo = jsonobject.optString("memo");
                            // A new group opens for the first reading, or when the date differs
                            // from the previous reading.
                            if (before == null || xtDataEntity.date != before.date) {
                                XueTangFormEntity entity = new XueTangFormEntity();
                                entity.date = xtDataEntity.date;
                                entity.xtData = new ArrayList<XueTangFormEntity.XtData>();
                                myData.add(entity);
                            }
                            // Taken from the end of the list, which is always the group for the
                            // current reading, whether it was just opened or carried over.
                            XueTangFormEntity entity = myData.get(myData.size() - 1);
                            XueTangFormEntity.XtData xtData = new XueTangFormEntity.XtData();
                            xtData.data = xtDataEntity.data;
                            xtData.id = xtDataEntity.id;
                            xtData.jcsjd = xtDataEntity.jcsjd;
                            xtData.status = xtDataEntity.status;
                            xtData.dateTime = xtDataEntity.dateTime;
                            xtData.memo = xtDataEntity.memo;
                            entity.xtData.add(xtData);
                            before = xtDataEntity;
                            dataBean.data = (float) jsonobject.optDouble("data");
                            dataBean.date = jsonobject.optLong("date");
                            dataBean.id = jsonobject.optString("id");
                            dataBean.jcsjd = jsonobject.optInt("jcsjd");
                            dataBean.status = jsonobject.optInt("status");
                            dataBean.dateTime = jsonobject.optString("dateTime");
                            dataBean.memo = jsonobject.optString("memo");
                            dataEntity.add(dataBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Called only after the loop, so dataEntity then holds every row of this
                    // response.
                    saveData(counts);
                    // Sent after saveData, so any receiver that reads the cache sees the new rows.
                    Intent intent = new Intent("solrelin.xt.msg");
                    sendBroadcast(intent);
                    // A new adapter is built for each response instead of updating the old one.
                    XueTangFormAdapter adapter = new XueTangFormAdapter(ct, myData);
                    mLvXtForm.setAdapter(adapter);
                }
            }

            @Override
            public void responseException(String errorMessage) {
            }
        }, true,null).execute();
    }

    @Override
    public void onClick(View arg0) {
        // The base class handles the click first, then the view id chooses the action. Ids not
        // listed do nothing more here.
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.action_bar_layout_left:
                finish();
                break;
            case R.id.action_bar_layout_right:
                // Opens the chart screen and finishes this one, so going back skips this detail
                // screen.
                ActivitySwitcher.getInstance().gotoActivity(ct, XuetangCharViewActivity.class);
                finish();
                break;
            case R.id.btn_send_msg:
                // The dialog is closed after sendSms returns, even when validation stopped the
                // send. The toast still shows.
                final SendMsgDialog sendMsgDialog = new SendMsgDialog(ct);
                sendMsgDialog.setSendListener(new SendMsgDialog.SendListener() {
                    @Override
                    public void onSend(String msg) {
                        sendSms(msg);
                        sendMsgDialog.cancel();
                    }

                    @Override
                    public void onCancel() {
                        sendMsgDialog.cancel();
                    }
                });
                sendMsgDialog.show();
                break;
            case R.id.btn_control_xt:
                // Passes cusId and the name taken from the last response.
                ActivitySwitcher.getInstance().gotoActivity(ct, XueTangControlArrangeActivity.class, cusId, name);
                break;
        }

    }
    /**
     * An empty message or an empty customer id only shows a toast, and no request is made.
     * Otherwise the message text travels under the key "ids".
     */
    private void sendSms(String msg) {
        if (StringUtils.isEmpty(msg))
            toast("消息内容不能为空");
        else if (StringUtils.isEmpty(cusId))
            toast("客服ID为空");
        else {
            Map<String, Object> map = new HashMap<>();
            map.put("id", cusId);
            map.put("ids", msg);
            XyNetUtils.postMap(ct, Constant.Server.URL_ADVICE_MSG_SENDSMS, map,
                    new XyCallback<BaseResponse>(ct, true) {
                        @Override
                        public void onResponse(BaseResponse response, int id) {
                            // The success toast needs both success true and code "000000". Success
                            // with any other code shows the server's message, and success false
                            // shows nothing.
                            if (response.success) {
                                if (response.code.equals("000000")) {
                                    toast("发送成功");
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
    /**
     * Replaces this customer's cached readings and totals inside one transaction, reading the user
     * key from WYSp again for each statement. dateTime and memo are not stored. For counts {80, 3,
     * 2, 15, 20} the row gets controlRate 80, high 3, low 2, normal 15 and total 20.
     */
    private void saveData(int[] counts) {
        SQLiteDatabase db = WYDbHelper.getInstance(this).getWritableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();
            //保存血糖数据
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
            //保存统计表数据
            db.execSQL("delete from xuetang_total where user = ?", new String[]{WYSp.getString("cusId", "")});
            {
                ContentValues values = new ContentValues();
                values.put("controlRate", counts[0]);
                values.put("user", WYSp.getString("cusId", ""));
                values.put("high", counts[1]);
                values.put("low", counts[2]);
                values.put("normal", counts[3]);
                values.put("total", counts[4]);
                db.insert("xuetang_total", null, values);
            }
        }
        // Committing makes the deletes and inserts take effect together, so a reader sees either
        // the old set or the new one.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a session id stored while another screen was
        // open is picked up.
        getSessionId();
    }
}
