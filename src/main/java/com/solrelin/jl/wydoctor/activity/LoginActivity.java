/*
 * Login screen that checks the phone and password and signs the doctor in through a two-step
 * server exchange. A login tap goes to toLogin, which needs a stored appId. Without one, getAppid
 * posts the credentials to URL_APPID, stores the returned appId, an MD5 of the captcha as the AES
 * key and the phone, and then calls toLogin again. sendLogin proceeds only when the stored phone
 * equals the entered one. Otherwise it fetches the appId again first. It AES-encrypts the
 * credentials with that key and sends them with the appId header. A reply carrying "SYS_000106"
 * restarts the appId step, and any other reply is decrypted and, on success, stored before
 * MainActivity opens.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bridarix.net.AESOperator;
import com.solrelin.jl.wydoctor.utils.MD5Utils;
import com.bridarix.utils.TextUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.base.BaseActivity;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.AppIdInfo;
import com.solrelin.jl.wydoctor.domain.LoginDoctorMessage;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.temp.MainActivity;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trimmed phone text, refreshed by the text watcher and by the login button.
     */
    private String mPhonenumber;
    private Button mBtnLogin;
    private ImageView mIvCancel;
    private EditText mEtPhoneNumber;
    private EditText mEtPassWord;
    private RelativeLayout mLlLogin;
    private static final boolean DEBUG = false;
    private static final String TAG = "LoginActivity";
    private ImageView mIvTop;
    String name = null;
    String headImg = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the number saved on the last login attempt and places the cursor after it.
        String phone = PreferencesUtil.getString(context, Constant.LOGINPHONENUMBER);
        mEtPhoneNumber.setText(phone);
        mEtPhoneNumber.setSelection(phone.length());


    }

    @Override
    protected void onResume() {
        super.onResume();
        name = PreferencesUtil.getString(this, Constant.NAME);
        headImg = PreferencesUtil.getString(this, Constant.HEADIMG);
        name = null;
        headImg = null;

    }


    @Override
    public void initView() {
        mLlLogin = ((RelativeLayout) findViewById(R.id.ll_login));
        mEtPhoneNumber = (EditText) findViewById(R.id.login_et_phonenumber);
        mEtPassWord = (EditText) findViewById(R.id.login_et_password);
        mBtnLogin = (Button) findViewById(R.id.login_btn);
        mIvTop = (ImageView) findViewById(R.id.iv_top);
        mIvCancel = (ImageView) findViewById(R.id.iv_cancel);

    }

    @Override
    public int setContent() {
        // Layout id handed to the base activity.
        return R.layout.ac_login;
    }

    @Override
    public void initListener() {
        // A tap on the background layout hides the keyboard, the cancel icon clears the phone
        // field, and the watcher shows or hides that icon.
        mLlLogin.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mIvCancel.setOnClickListener(this);
        mEtPhoneNumber.addTextChangedListener(watcher);
    }

    @Override
    public void initData() {
    }

    /**
     * Expects appid to have been loaded by toLogin, because it is sent as the request header.
     */
    public void sendLogin() {
        String phonenumber = mEtPhoneNumber.getText().toString().trim();
        String password0 = mEtPassWord.getText().toString().trim();
        // Saved even if the login later fails, so onCreate can restore it.
        PreferencesUtil.putString(context, Constant.LOGINPHONENUMBER, phonenumber);
        // This stops only when both fields are empty, while onClick already rejects either one
        // being empty.
        if (TextUtils.isEmpty(phonenumber) &&TextUtils.isEmpty(password0)) {
            toast("手机号码和密码不能为空");
            Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
            mEtPhoneNumber.startAnimation(shake);
            mEtPassWord.startAnimation(shake);
        } else {
            // Removes newline characters from both values before they go into the JSON.
            String regex = "\\n";
            phonenumber = phonenumber.replaceAll(regex, "");
            String password = password0.replaceAll(regex, "");
          // Holds the phone stored by getAppid or by a successful login. A different number means
          // the appId and key were made for another account, so the else branch fetches them
          // again. getAppid then stores this phone, so the retry through toLogin matches.
          String phone=  WYSp.getString(PubConstant.SP_PHONE,"");
            if(phone.equals(phonenumber)){
                JSONObject json = new JSONObject();
                try {
                    json.put("account", phonenumber);
                    json.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String toJson = json.toString();
                // The MD5 of the captcha stored by getAppid. The same key encrypts the request and
                // decrypts the reply.
                String key=PreferencesUtil.getString(context,Constant.YZM);
                // Copied into finals so the anonymous callback can store them after success.
                final String finalPhonenumber = phonenumber;
                final String finalPassword = password;
                String encrypted = AESOperator.encrypt(toJson, key);
                // The body is the encrypted text, not JSON, despite the JSON media type, and the
                // appId header comes from the field set in toLogin.
                OkHttpUtils.postString()
                        .url(Constant.Server.URL_Login)
                        .content(encrypted)
                        .addHeader("appId", appid)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                toast("网络异常");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // CRLF pairs are removed first so the status code sits at fixed
                                // positions.
                                String responses = response.replaceAll("\r\n", "");
                                // A reply too short to hold the code is no answer at all.
                                String code = responses.length() < 35 ? null : responses.substring(25, 35);
                                if (code != null) {
                                    // substring(25, 35) takes ten characters, the length of
                                    // "SYS_000106". On that code getAppid fetches a new appId and
                                    // key and restarts the login through toLogin.
                                    if (code.equals("SYS_000106")) {//appid失效
                                        getAppid();
                                    } else {
                                        // Any other code is treated as an encrypted payload for
                                        // the same key.
                                        String decrypt = AESOperator.decrypt(responses, key);

                                        Gson gson = new Gson();
                                        final LoginDoctorMessage loginMessage = gson.fromJson(decrypt, LoginDoctorMessage.class);
                                        boolean success = loginMessage.success;
                                        if (success) {
                                            LoginDoctorMessage.DataBean data = loginMessage.data;
                                            if (data != null) {
                                                if ("" != TextUtil.nullToEmpty(data.docId)) {
                                                    PreferencesUtil.putString(context, Constant.DOCID, data.docId);
                                                }
                                                if ("" != TextUtil.nullToEmpty(data.name)) {
                                                    PreferencesUtil.putString(context, Constant.NAME, data.name);
                                                }
                                                if ("" != TextUtil.nullToEmpty(data.headImg)) {
                                                    PreferencesUtil.putString(context, Constant.HEADIMG, data.headImg);
                                                }
                                            }
                                            // The phone and password are kept only after a
                                            // successful login, and this phone is what the match
                                            // in the next sendLogin compares against.
                                            WYSp.putString(PubConstant.SP_PHONE, finalPhonenumber);
                                            WYSp.putString(PubConstant.SP_PWD, finalPassword);
                                            Intent intent = new Intent(context, MainActivity.class);
                                            startActivity(intent);
                                            // Finishing removes the login screen, so going back
                                            // from MainActivity does not return here.
                                            finish();

                                        } else {
                                            CommonUtil.makeCustomerToast(LoginActivity.this, loginMessage.message);
                                        }
                                    }
                                } else {
                                    toast("网络异常");
                                }

                            }
                        });
            }else{
                getAppid();

            }
        }
    }


    public void forgetpwd(View view) {
        Intent intent = new Intent(context, ForgetPWActivity.class);
        startActivity(intent);


    }

    public void regist(View view) {
        Intent intent = new Intent(context, RegisterActivity.class);
        startActivity(intent);


    }

    /**
     * Time in milliseconds of the previous back press, used by onKeyDown.
     */
    private long lastClickBack;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //键盘
            case R.id.ll_login:
                hideInput();
                break;
            case R.id.iv_cancel:
                mEtPhoneNumber.setText("");
                break;
            case R.id.login_btn:
                mPhonenumber = mEtPhoneNumber.getText().toString().trim();
                String password = mEtPassWord.getText().toString().trim();
                // Saved before validation, so even a rejected number is restored next time.
                PreferencesUtil.putString(context, Constant.LOGINPHONENUMBER, mPhonenumber);
                if (TextUtils.isEmpty(mPhonenumber)) {
                    toast("手机号码不能为空");
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    mEtPhoneNumber.startAnimation(shake);
                } else if (TextUtils.isEmpty(password)) {
                    toast("密码不能为空");
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    mEtPassWord.startAnimation(shake);
                } else {
                    toLogin();
                }
                break;

            default:
                break;
        }
    }

    private void toLogin() {
        // Loaded into the field because sendLogin reads it for the header.
        appid = PreferencesUtil.getString(context, Constant.AppID);
        if (!"".equals(appid) && appid.length() != 0) {
            sendLogin();
        } else {
            getAppid();
        }
    }

    private void getAppid() {
        // Re-reads the fields instead of taking arguments, so it works both from toLogin and from
        // the reply handler in sendLogin.
        String phonenumber = mEtPhoneNumber.getText().toString().trim();
        String password = mEtPassWord.getText().toString().trim();
        Map<String, Object> map = new HashMap<>();
        map.put("account", phonenumber);
        map.put("password", password);
        XyNetUtils.postMap(context, Constant.Server.URL_APPID, map, new XyCallback<BaseResponse<AppIdInfo>>(context) {

            @Override
            public void onResponse(BaseResponse<AppIdInfo> result, int id) {
                if (result.success) {
                    AppIdInfo info = result.data;
                    PreferencesUtil.putString(context, Constant.AppID, info.appId);
                    // The captcha is hashed into the AES key that sendLogin uses for the request
                    // and the reply.
                    String yzmkey = MD5Utils.encode(info.captcha);
                    PreferencesUtil.putString(context, Constant.YZM, yzmkey);
                    // Storing the phone lets the phone check in sendLogin pass when toLogin runs
                    // again.
                    WYSp.putString(PubConstant.SP_PHONE, phonenumber);
                    toLogin();
                } else {
                    ToastUtil.toast(context, result.message);
                }

            }

            @Override
            public void onFailure(Call call, Exception e, int id) {
                ToastUtil.toast(context, "登录校验失败");
            }
        });
    }


    private void adviceUnlock(){
        String sessionId=PreferencesUtil.getString(context,Constant.SESSIONID);
                JSONObject json = new JSONObject();
                try {
                    json.put("id", sessionId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String toJson = json.toString();
                String appid= PreferencesUtil.getString(context,Constant.AppID);
                OkHttpUtils.postString()
                        .url(Constant.Server.URL_ADViCEUnLock)
                        .content(toJson)
                        .addHeader("appId", appid)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            @Override
                            public void onResponse(String response, int id) {


                            }
                        });
            }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two presses less than 500 ms apart close the screen. For example, a press at t=1000
        // shows the toast, a press at t=1300 finishes because 300 < 500, and a press at t=1900
        // would show the toast again. Returning true consumes every back press, so the default
        // back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickBack < 500) {
                finish();
            } else {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            }
            lastClickBack = currentTime;
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private String appid;
    /**
     * Shows the cancel icon only when the trimmed phone text is non-empty, so a field holding only
     * spaces keeps it hidden.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mPhonenumber = mEtPhoneNumber.getText().toString().trim();
            if (mPhonenumber != null && mPhonenumber.length() > 0) {
                mIvCancel.setVisibility(View.VISIBLE);
            } else {
                mIvCancel.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}
