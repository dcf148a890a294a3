/*
 * First step of password recovery: the user enters a phone number, requests an SMS captcha, then
 * types the captcha and moves on. getYzm checks the number, disables the button and posts the
 * number to the captcha endpoint. On success it saves the phone in WYSp and starts a 60-second
 * countdown that relabels the button each second and re-enables it at the end. next checks both
 * fields, stores the captcha under Constant.FORGETYZM and opens ForgetPWSubActivity, which reads
 * the phone and captcha back from storage.
 */
package com.solrelin.jl.wydoctor.activity;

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

import com.bridarix.utils.TextUtil;
import com.bridarix.utils.ToastUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.base.BaseActivity;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:忘记密码第一步
 */
public class ForgetPWActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG ="ForgetPW" ;
    private RelativeLayout mRlForgetPWD;
    Button mBtnYzm;
    TextView mPhoneNumber;
    TextView mYzmInput;
    private LinearLayout mLlLoading;
    private Button mBtnNext;
    private String mPhone;
    private String mYzm;
    boolean backEnabled=true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * 忘记密码第一个界面的初始化
     */
    @Override
    public void initView() {
        mRlForgetPWD = (RelativeLayout) findViewById(R.id.rl_forgetpwd);
        mBtnYzm = (Button) findViewById(R.id.fc_btn_pwd);
        mPhoneNumber = (TextView) findViewById(R.id.fc_et_phonenumber);
        mYzmInput = (TextView) findViewById(R.id.fc_et_yzm);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
    }

    @Override
    public int setContent() {
        return R.layout.ac_forgetpw;
    }

    @Override
    public void initListener() {
        mRlForgetPWD.setOnClickListener(this);
        mBtnYzm.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * 忘记密码第一个界面的返回
     * @param v
     */
    public void back2(View v){
        if (backEnabled) {
            finish();
        }
    }
    /**
     * 忘记密码第一个一面的点击事件
     * @param v
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_forgetpwd:
                hideInput();
                break;
            case R.id.fc_btn_pwd: //获取验证码
                getYzm();
                break;
            case R.id.btn_next: //下一步
                next();
                break;
        }
    }

    /**
     * An empty number only shakes the field, with no toast, unlike next. A badly formed number
     * shows a toast, and only a valid one sends the request.
     */
    private void getYzm() {
        mPhone = mPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mPhoneNumber.startAnimation(shake);
        }else if (!CommonUtil.isMobileNO(mPhone)) {
            toast("手机号码格式不正确");
        }else {
            mLlLoading.setVisibility(View.VISIBLE);
            // Disabled before the request so repeated taps cannot send a second one. The error
            // path re-enables it; on success the countdown keeps it disabled.
            mBtnYzm.setEnabled(false);
            JSONObject json = new JSONObject();
            try {
                json.put("phone", mPhone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new RequestTask(context, "/doctor/account/modifyPassword/getCaptcha", json, new RequestTask.RequestListener() {
                @Override
                public void responseResult(JSONObject jsonObject) {
                    ToastUtil.showMessage(context,"验证码已发送至手机号:\r\n+86 "+mPhone);
                    WYSp.putString(PubConstant.SP_PHONE,mPhone);
                    mLlLoading.setVisibility(View.GONE);
                    // The countdown starts one second from now, so the first label shown is 59.
                    mHandler.postDelayed(runnable,1000);
                }

                @Override
                public void responseException(String errorMessage) {
                    mLlLoading.setVisibility(View.GONE);
                    mBtnYzm.setEnabled(true);
                    ToastUtil.showMessage(ForgetPWActivity.this,errorMessage);
                }
            },false,null).execute();
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, which lets runnable update
     * the button directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds left. It is reset to 60 when the countdown ends, so the next captcha request counts
     * down fully.
     */
    private int nCount = 60;
    private Runnable runnable=new Runnable(){
        @Override
        public void run() {
            // Decrements before checking, so the label runs 59 down to 1 and the button re-enables
            // on the 60th run, about 60 seconds after the captcha was sent.
            nCount--;
            if(nCount>0) {
                mBtnYzm.setEnabled(false);
                mBtnYzm.setText(nCount + "秒后重发");
                mHandler.postDelayed(this, 1000);
            }
            else {
                mBtnYzm.setEnabled(true);
                mBtnYzm.setText("获取验证码");
                mHandler.removeCallbacks(runnable);
                nCount = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels a pending countdown so the runnable does not touch the button after the activity
        // is destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }


    /**
     * 忘记密码下一步界面
     */
    public void next(){
        // The phone is only checked here; step two sends the number that getYzm stored after a
        // successful captcha request.
        mPhone = mPhoneNumber.getText().toString().trim();
        mYzm = mYzmInput.getText().toString().trim();
        if (TextUtil.isEmpty(mPhone)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mPhoneNumber.startAnimation(shake);
            toast("请输入手机号码");
        } else if (!CommonUtil.isMobileNO(mPhone)) {
                toast("手机号码格式不正确");
        }else if (TextUtil.isEmpty(mYzm)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mYzmInput.startAnimation(shake);
            toast("请输入验证码");
        }else {
            // ForgetPWSubActivity reads this back, encrypts it and sends it along with the new
            // password.
            PreferencesUtil.putString(context,Constant.FORGETYZM,mYzm);
            ActivitySwitcher.getInstance().gotoActivity(this,ForgetPWSubActivity.class);
        }

    }


}
