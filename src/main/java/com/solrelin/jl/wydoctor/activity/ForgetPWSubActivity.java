/*
 * Second step of password recovery: the user types the new password twice, and submit sends the
 * stored phone, the stored SMS captcha and the password to the reset endpoint. The captcha and the
 * password are both AES-encrypted with a key derived from the captcha itself by MD5Utils, and line
 * breaks are stripped from the results. On success the derived key and any returned appId are
 * saved and the login screen opens. Error code SYS_000106 opens LostTakenActivity, and any other
 * failure shows the server message.
 */
package com.solrelin.jl.wydoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridarix.net.AESOperator;
import com.bridarix.utils.LogUtil;
import com.solrelin.jl.wydoctor.utils.MD5Utils;
import com.bridarix.utils.TextUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.base.BaseActivity;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.RegisterMessage;
import com.solrelin.jl.wydoctor.domain.RegisterSuccess;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:忘记密码第二步
 */
public class ForgetPWSubActivity extends BaseActivity  implements View.OnClickListener{

    private static final String TAG="ForgetPW" ;
    private RelativeLayout mRlForgetPWD;
    TextView mNewPwd;
    TextView mNewPwdAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        mRlForgetPWD = (RelativeLayout) findViewById(R.id.rl_forgetpwd);
        mNewPwd = (TextView) findViewById(R.id.sub_et_newpwd);
        mNewPwdAgain = (TextView) findViewById(R.id.sub_et_newpwd1);
    }

    @Override
    public int setContent() {
        return R.layout.ac_forgetpwsub;
    }

    @Override
    public void initListener() {
        mRlForgetPWD.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * 忘记密码第二步的返回
     * @param v
     */
    public void back3(View v) {
        finish();

    }
    /**
     * 忘记密码第二步的提交
     * @param v
     */
    public void submit(View v) {
        String newpwd = mNewPwd.getText().toString().trim();
        String newpwd1 = mNewPwdAgain.getText().toString().trim();
        if (TextUtils.isEmpty(newpwd)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mNewPwd.startAnimation(shake);
            toast("请输入新密码");
        } else if (TextUtil.isEmpty(newpwd1)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mNewPwdAgain.startAnimation(shake);
            toast("请再输入新密码");
        } else if (!(newpwd.equals(newpwd1))) {
            toast("输入的密码不一致请重新输入");
        }else {
            // Both values come from step one: the phone saved after the captcha was sent, and the
            // captcha saved by next().
            String phone= WYSp.getString(PubConstant.SP_PHONE,"");
            String yzm = PreferencesUtil.getString(context, Constant.FORGETYZM, null);//短信验证码
            String yzmkey = MD5Utils.encode(yzm);//短信验证码密钥
            String yzmkeys = AESOperator.encrypt(yzm, yzmkey);//验证码加密
            String newpwds = AESOperator.encrypt(newpwd, yzmkey);//密码加密

            // The regex removes newline characters from the encrypted strings, so each value goes
            // into the JSON body as a single line.
            String yzmkeyss = yzmkeys.replaceAll("\\n", "");
            String newpwdss = newpwds.replaceAll("\\n", "");

            JSONObject json = new JSONObject();
            try {
                json.put("account", phone);
                json.put("captcha", yzmkeyss);
                json.put("password", newpwdss);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String appid = PreferencesUtil.getString(context, Constant.AppID);
            // The body is a RegisterMessage built from the same phone and encrypted values and
            // serialized by Gson. The appId header is the value stored under Constant.AppID.
            OkHttpUtils.postString()
                    .url(Constant.Server.URL_PUTPWD)
                    .content(new Gson().toJson(new RegisterMessage(phone, yzmkeyss, newpwdss)))
                    .addHeader("appId",appid)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d(TAG, "onError() called with: call = [" + call + "], e = [" + e + "], id = [" + id + "]");
                            toast("网络异常");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtil.y(response);
                            Gson gson = new Gson();
                            RegisterSuccess reply = gson.fromJson(response, RegisterSuccess.class);
                            boolean success = reply.success;
                            String message = reply.message;
                            if (success) {
                                // The captcha-derived key is kept under Constant.YZM; yzmkey is
                                // effectively final, so the callback can use it.
                                PreferencesUtil.putString(context,Constant.YZM,yzmkey);
                                // A returned data value replaces the stored appId; when data is
                                // null the old value is kept.
                                if (reply.data!=null) {
                                    PreferencesUtil.putString(context,Constant.AppID,reply.data);
                                }
                                ActivitySwitcher.getInstance().gotoActivity(ForgetPWSubActivity.this,LoginActivity.class);
                            } else {
                                // A failed reply with this code opens LostTakenActivity instead of
                                // showing the message.
                                if ("SYS_000106".equals(reply.code)) {
                                    ActivitySwitcher.getInstance().gotoActivity(ForgetPWSubActivity.this, LostTakenActivity.class);
                                }else {
                                    toast(message);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_forgetpwd:
                hideInput();
                break;
        }
    }
}
