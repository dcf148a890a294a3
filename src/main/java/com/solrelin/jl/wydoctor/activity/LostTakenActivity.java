/*
 * Lets a user recover the app ID for a phone number in two steps. getYzm posts the number to the
 * captcha endpoint and, once the server accepts it, starts a one-second Handler countdown that
 * keeps the send button disabled. getAppID then posts the phone and the typed captcha, saves the
 * returned app ID, the encoded captcha and the phone, and moves on to LoginActivity. Both steps
 * check the number the same way first: an empty one shakes the field and a malformed one shows a
 * toast. The countdown state lives in nCount and the shared runnable, which onDestroy removes from
 * mHandler.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrelin.jl.wydoctor.utils.MD5Utils;
import com.bridarix.utils.ToastUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.base.BaseActivity;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.domain.ToKenAppID;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class LostTakenActivity extends BaseActivity implements View.OnClickListener {

    private TextView mPhonenumber;
    private TextView mYzm;
    private Button mBtnLostaken;
    private LinearLayout mLlLoading;
    private RelativeLayout mRlLeft;
    private RelativeLayout mRlToken;

    private static final String TAG = LostTakenActivity.class.getSimpleName();

    private static long delayMillsTime = 1000;//毫秒为单位

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, and the
     * runnable's button updates run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Seconds left before a resend is allowed. Each tick decrements before it checks, so starting
     * from 60 the button shows 59 down to 1 over 59 ticks. The 60th tick, about 60 seconds after
     * the send, re-enables the button and resets this to 60 for the next round.
     */
    private int nCount = 60;

    /**
     * Posted first by getYzm's success callback with a one-second delay, so the first label change
     * comes a second after the captcha is sent.
     */
    private Runnable runnable = new Runnable() {

        public void run() {
            nCount--;

            if (nCount > 0) {
                mBtnLostaken.setEnabled(false);
                mBtnLostaken.setText(nCount + "秒后重发");

                // Reposts itself to keep the countdown going; only the else branch and onDestroy
                // stop it.
                mHandler.postDelayed(runnable, delayMillsTime);
            } else {
                mBtnLostaken.setEnabled(true);
                mBtnLostaken.setText("重新获取");

                // Drops any copy still queued, so the countdown stays stopped until getYzm posts
                // it again.
                mHandler.removeCallbacks(runnable);
                nCount = 60;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mPhonenumber is assigned only in initView, so this line needs initView to have run by
        // the time super.onCreate returns. It prefills the field with the last login phone.
        String phonenumber = PreferencesUtil.getString(context, Constant.LOGINPHONENUMBER);
        mPhonenumber.setText(phonenumber);
    }

    @Override
    public void initView() {
        mPhonenumber = (TextView) findViewById(R.id.lostaken_et_phonenumber);
        mYzm = (TextView) findViewById(R.id.lostaken_et_yzm);
        mBtnLostaken = (Button) findViewById(R.id.lostaken_btn_pwd);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
        mRlLeft = (RelativeLayout) findViewById(R.id.action_bar_layout_left);
        mRlToken = (RelativeLayout) findViewById(R.id.rl_token);
    }

    @Override
    public int setContent() {
        return R.layout.ac_losttaken;
    }

    @Override
    public void initListener() {
        mBtnLostaken.setOnClickListener(this);
        mRlLeft.setOnClickListener(this);
        mRlToken.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Second step: exchanges the phone and captcha for an app ID. The phone checks mirror getYzm,
     * and an empty captcha shakes mYzm and returns before any request is built.
     */
    public void getAppID(View view) {
        final String phone = mPhonenumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mPhonenumber.startAnimation(shake);
        } else if (!CommonUtil.isMobileNO(phone)) {
            toast("手机号码格式不正确");
        } else {
            String yzm = mYzm.getText().toString().trim();

            if (TextUtils.isEmpty(yzm)) {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                mYzm.startAnimation(shake);
                return;
            }

            // Kept for the success callback. The encoded captcha is what gets saved under
            // Constant.YZM, while the request body carries the raw text.
            final String yzmkey = MD5Utils.encode(yzm);

            JSONObject json = new JSONObject();
            try {
                json.put("phone", phone);
                json.put("captcha", yzm);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new RequestTask(context, "/doctor/account/appId", json, new RequestTask.RequestListener() {
                @Override
                public void responseResult(JSONObject jsonObject) {
                    Gson gson = new Gson();
                    ToKenAppID reply = gson.fromJson(jsonObject.toString(), ToKenAppID.class);
                    // The app ID is taken from the data field of the whole response after it is
                    // mapped onto ToKenAppID.
                    String appid = reply.data;

                    PreferencesUtil.putString(context, Constant.AppID, appid);
                    PreferencesUtil.putString(context, Constant.YZM, yzmkey);
                    WYSp.putString(PubConstant.SP_PHONE, phone);

                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);

                    // Finishing here removes this screen, so going back from LoginActivity does
                    // not return to it.
                    finish();
                }

                @Override
                public void responseException(String errorMessage) {
                    // On failure nothing is stored, and the user stays here to retry.
                    ToastUtil.showMessage(LostTakenActivity.this, errorMessage);
                }
            }, false, null).execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_layout_left:
                finish();
                break;
            case R.id.rl_token:
                hideInput();
                break;
            // The send button only requests a captcha; the app ID lookup goes through getAppID
            // instead.
            case R.id.lostaken_btn_pwd:
                getYzm();
                break;
        }
    }

    private void getYzm() {
        final String phone = mPhonenumber.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mPhonenumber.startAnimation(shake);
        } else if (!CommonUtil.isMobileNO(phone)) {
            toast("手机号码格式不正确");
        } else {

            // Hidden again in both callbacks, on success and on failure. The button stays off until
            // the countdown ends or the request fails, so one request and one countdown run at a
            // time.
            mLlLoading.setVisibility(View.VISIBLE);
            mBtnLostaken.setEnabled(false);

            JSONObject json = new JSONObject();
            try {
                json.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new RequestTask(context, "/doctor/account/appId/getCaptcha", json, new RequestTask.RequestListener() {
                @Override
                public void responseResult(JSONObject jsonObject) {
                    ToastUtil.showMessage(context, "验证码已发送至手机号:\r\n+86 " + phone);
                    // The phone is stored as soon as the captcha is sent, before any app ID
                    // exists.
                    WYSp.putString(PubConstant.SP_PHONE, phone);

                    // The countdown starts only after the server accepts the request. A failure
                    // enables the button again for an immediate retry.
                    mLlLoading.setVisibility(View.GONE);
                    // start the resend countdown
                    mHandler.postDelayed(runnable, delayMillsTime);
                }

                @Override
                public void responseException(String errorMessage) {
                    mLlLoading.setVisibility(View.GONE);
                    mBtnLostaken.setEnabled(true);
                    ToastUtil.showMessage(LostTakenActivity.this, errorMessage);
                }
            }, false, null).execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a countdown in progress so that no tick touches the button after the activity is
        // gone.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
