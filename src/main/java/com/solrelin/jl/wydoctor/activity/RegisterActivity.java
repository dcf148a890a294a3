/*
 * Lets a user pick a hospital through three cascading area spinners, request a captcha for a phone
 * number, and submit a registration. On startup an area list is fetched and split by baseType into
 * top-level entries and child lists keyed by parentNo. Each spinner selection fills the next
 * spinner, and a county selection fetches that area's hospitals into the lists behind the hospital
 * popup. getyzm and register run the same field checks; getyzm then posts the phone number for a
 * captcha and starts a countdown on the captcha button. register maps the chosen hospital name to
 * its code, encrypts captcha, password and code with a key taken from the MD5 of the captcha, and
 * on success stores that key and the returned id before opening LoginActivity.
 */
package com.solrelin.jl.wydoctor.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridarix.net.AESOperator;
import com.bridarix.utils.LogUtil;
import com.solrelin.jl.wydoctor.utils.MD5Utils;
import com.bridarix.utils.TextUtil;
import com.bridarix.utils.ToastUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.base.BaseActivity;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.AreaList;
import com.solrelin.jl.wydoctor.domain.ForgetAppID;
import com.solrelin.jl.wydoctor.domain.Hosptal;
import com.solrelin.jl.wydoctor.domain.RegistYZM;
import com.solrelin.jl.wydoctor.domain.RegisterMessage;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

//注册
public class RegisterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText mETphone;
    private EditText mETPwd;
    private EditText mETpwds;

    private Button mBtnYzm;
    private EditText mEtyzm;
    private ImageView mHosptalarr;
    private RelativeLayout mRlRegister;
    private EditText mEThosptal;

    /**
     * Entries with baseType 1, in response order; they back provinceSpinner, and onItemSelected
     * indexes this list by the province spinner's position.
     */
    private List<AreaList.DataBean> shengList;
    /**
     * Entries with baseType 2 grouped by their parentNo, so a province's baseNo looks up its child
     * list; get returns null when no entry names that parent.
     */
    private Map<String, List<AreaList.DataBean>> shiMap;
    /**
     * Entries with baseType 3 grouped by parentNo, looked up with the selected city's baseNo.
     */
    private Map<String, List<AreaList.DataBean>> quMap;
    private ImageView mIVhosptal;
    private List<Hosptal> mHosptalDatas;
    /**
     * Names from the most recent hospital load only; cleared on each load and shown by
     * mBaseAdapter.
     */
    private List<String> mHosNames;
    /**
     * Hospital codes appended on every load and never cleared; index i here pairs with index i in
     * mAllHosNames, which register relies on to turn a name into its code.
     */
    private List<String> mAllHosCodes;
    private static final String TAG = "RegisterActivity";
    private List<String> mAllHosNames;
    /**
     * Media type for the register POST body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final boolean DEBUG = true;
    private PopupWindow mPopupWindow;

    static int provincePosition = 3;
    private List<AreaList> mData;
    private ArrayList<String> mDataList;
    /**
     * Backs the hospital popup ListView from mHosNames; rows are reused through a ViewHolder kept
     * as the view tag, so inflation happens only when convertView is null. getItem returns null
     * and getItemId 0, so the popup's click handler reads mHosNames by position instead.
     */
    private BaseAdapter mBaseAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.view_list_item, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            String data = mHosNames.get(position);
            vh.mName.setText(data);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return mHosNames.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        provinceSpinner = (Spinner) findViewById(R.id.spin_province);
        citySpinner = (Spinner) findViewById(R.id.spin_city);
        countySpinner = (Spinner) findViewById(R.id.spin_county);
        mHosptalarr = (ImageView) findViewById(R.id.register_arrow_hosptal);
        mEThosptal = (EditText) findViewById(R.id.register_edit_hosptal);

        mIVhosptal = (ImageView) findViewById(R.id.register_arrow_hosptal);
        mETphone = (EditText) findViewById(R.id.register_et_phone);
        mETPwd = (EditText) findViewById(R.id.register_et_pwd);
        mETpwds = (EditText) findViewById(R.id.register_et_pwds);
        mEtyzm = (EditText) findViewById(R.id.register_et_yzm);
        mBtnYzm = (Button) findViewById(R.id.btn_yzm);
        mRlRegister = (RelativeLayout) findViewById(R.id.rl_register);

        // Used only by setYzmBtnText, to post text updates from the Timer thread back to this
        // thread.
        mTimerHandler = new Handler();
    }

    /**
     * 指定布局
     */
    @Override
    public int setContent() {
        return R.layout.ac_register;
    }

    /**
     * 实现点击事件
     */
    @Override
    public void initListener() {
        mRlRegister.setOnClickListener(this);
        mHosptalarr.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Starts the asynchronous area request; its callback touches only the area fields and
        // spinners, not the lists created below.
        loadCityData();
        // These lists must exist before a county selection triggers loadHospitalData, whose
        // callback fills them and whose adapter reads mHosNames.
        mHosNames = new ArrayList<String>();
        mAllHosCodes = new ArrayList<String>();
        mAllHosNames = new ArrayList<String>();
        mDataList = new ArrayList<>();


    }

    //加载医院注册列表
    private void loadHospitalData(String baseNo) {

        // The body is built by string concatenation, e.g. baseNo 1001 gives {"baseNo":"1001"}.
        OkHttpUtils.postString().content("{\"baseNo\":\"" + baseNo + "\"}").mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url(Constant.Server.URL_Hospital)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.y("医院名称网络请求失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.y(response);
                        Gson gson = new Gson();
                        Hosptal hosptal = gson.fromJson(response, Hosptal.class);
                        List<Hosptal.DataBean> datas = hosptal.data;
                        // mHosNames is replaced so the popup shows only this area's hospitals,
                        // while the two mAll lists keep growing, so a name picked from an earlier
                        // area still resolves in register.
                        mHosNames.clear();
                        for (Hosptal.DataBean hospital : datas) {
                            String hosName = hospital.hosName;
                            String hosCode = hospital.hosCode;
                            mHosNames.add(hosName);
                            mAllHosCodes.add(hosCode);
                            mAllHosNames.add(hosName);
                        }
                        // Refreshes the popup list if it has already been built.
                        mBaseAdapter.notifyDataSetChanged();

                    }
                });
    }


    private boolean flag = true;
    private Handler mTimerHandler;
    /**
     * Phone number captured by getyzm or register; the captcha toast reads it.
     */
    private String mPhone;
    private Timer timerChangeText;

    /**
     * Disables the captcha button before the request so another tap can't start a second one; only
     * the error path re-enables it at once, while the success path leaves that to the countdown
     * runnable.
     */
    private void requestCaptcha() {
        final String phonenumber = mETphone.getText().toString().trim();
        mBtnYzm.setEnabled(false);
        //请求验证码
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phonenumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new RequestTask(context, "/doctor/account/register/getCaptcha", json, new RequestTask.RequestListener() {

            @Override
            public void responseResult(JSONObject jsonObject) {
                Gson gson = new Gson();
                // Parsed from the JSONObject's string form; its data field is written into the
                // captcha input.
                RegistYZM registYZM = gson.fromJson(jsonObject.toString(), RegistYZM.class);
                mEtyzm.setText(registYZM.data);

                ToastUtil.showMessage(RegisterActivity.this.context,"验证码已发送至手机号:\r\n+86 " + mPhone);

                // Stored in the static lastRequest, which setYzmBtnText measures elapsed time
                // against.
                lastRequest = System.currentTimeMillis();
                // The first countdown tick runs one second later; see runnable.
                mHandler.postDelayed(runnable, 1000);


            }

            @Override
            public void responseException(String errorMessage) {
                mBtnYzm.setEnabled(true);
                ToastUtil.showMessage(RegisterActivity.this,errorMessage);
            }
        }, false, null).execute();
    }

    /**
     * Computes remaining seconds from lastRequest and refreshes them once per second while fewer
     * than 60 s have passed, e.g. 15 s after the request s = 60 - 15 = 45. Any earlier Timer is
     * cancelled first so only one keeps ticking.
     */
    private void setYzmBtnText() {
        if (timerChangeText != null)
            timerChangeText.cancel();
        if (System.currentTimeMillis() - lastRequest < 60000) {
            timerChangeText = new Timer();
            timerChangeText.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the view update is posted
                    // through mTimerHandler.
                    mTimerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int s = 60 - (int) ((System.currentTimeMillis() - lastRequest) / 1000);
                            if (s > 0) {
                                mEtyzm.setText("获取验证码(" + s + "S)");
                            } else {
                                mEtyzm.setText("获取验证码");
                            }
                        }
                    });
                }
            }, (System.currentTimeMillis() - lastRequest) / 1000, 1000);
        } else {
            // Reached when 60 s or more have passed since lastRequest, or when no request has been
            // made and lastRequest is still 0.
            mEtyzm.setText("获取验证码");
        }

    }

    //加载三级地址数据（医院地址）
    private void loadCityData() {
        //请求网络
        //城市地址管理.并连接服务器请求数据
        OkHttpUtils.get().url(Constant.Server.URL_AREA).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.y("三级城市网络请求失败");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.y(response);
                showAreaData(response);
            }
        });

    }

    //三级城市展开(医院地址)
    private void showAreaData(String response) {

        Gson gson = new Gson();
        AreaList areaList = gson.fromJson(response, AreaList.class);
        // Builds fresh collections on each call, replacing earlier ones. baseType 1 goes to
        // shengList, 2 and 3 to shiMap and quMap keyed by parentNo, and any other baseType is
        // dropped.
        shengList = new ArrayList<>();
        shiMap = new HashMap<>();
        quMap = new HashMap<>();
        if (areaList != null) {
            List<AreaList.DataBean> data = areaList.data;
            for (int i = 0; i < data.size(); i++) {
                AreaList.DataBean dataBean = data.get(i);
                if (dataBean.baseType == 2) {
                    // The first child seen for a parentNo creates its list and later ones append,
                    // so order within a list follows the response.
                    if (shiMap.containsKey(dataBean.parentNo)) {
                        shiMap.get(dataBean.parentNo).add(dataBean);
                    } else {
                        ArrayList<AreaList.DataBean> shiList = new ArrayList<>();
                        shiList.add(dataBean);
                        shiMap.put(dataBean.parentNo, shiList);
                    }
                } else if (dataBean.baseType == 3) {
                    if (quMap.containsKey(dataBean.parentNo)) {
                        quMap.get(dataBean.parentNo).add(dataBean);
                    } else {
                        ArrayList<AreaList.DataBean> quList = new ArrayList<>();
                        quList.add(dataBean);
                        quMap.put(dataBean.parentNo, quList);
                    }
                } else if (dataBean.baseType == 1) {
                    shengList.add(dataBean);
                }
            }

        } else {
            Log.d(TAG, "onCreate: error");
        }
        // Only provinceSpinner gets an adapter here; the other two are filled from onItemSelected.
        AreaAdapter shengAdapter = new AreaAdapter(shengList);

        provinceSpinner.setAdapter(shengAdapter);
        // All three spinners share this activity as listener, and onItemSelected tells them apart
        // by comparing parent.
        provinceSpinner.setOnItemSelectedListener(this);
        citySpinner.setOnItemSelectedListener(this);
        countySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections cascade: province fills city, city fills county, county loads hospitals. A
        // Spinner reports its first item as selected once a new non-empty adapter is laid out, so
        // picking a province runs the chain down to a hospital request.
        if (parent == provinceSpinner) {
            // A province with no baseType 2 children gives null, which AreaAdapter shows as an
            // empty list; the county spinner then keeps its previous adapter.
            List<AreaList.DataBean> dataBeen = shiMap.get(shengList.get(position).baseNo);
            citySpinner.setAdapter(new AreaAdapter(dataBeen));
        } else if (parent == citySpinner) {
            // getItemAtPosition returns AreaAdapter.getItem, the DataBean itself, so the cast
            // holds.
            AreaList.DataBean shiItem = (AreaList.DataBean) citySpinner.getItemAtPosition(position);
            Log.d(TAG, "onItemSelected: " + shiItem.baseNo);
            countySpinner.setAdapter(new AreaAdapter(quMap.get(shiItem.baseNo)));
        } else if (parent == countySpinner) {


            AreaList.DataBean item = (AreaList.DataBean) countySpinner.getItemAtPosition(position);
            String baseNo = item.baseNo;
            // Every county selection triggers a fresh hospital request.
            loadHospitalData(baseNo);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    //验证码
    public void getyzm(View v) {
        // Checks run in a fixed order and stop at the first failure, each with a toast, plus a
        // shake animation for an empty phone or password field. A captcha is requested only when
        // all of them pass. The hospital text only has to be non-empty here; it is matched against
        // the loaded names in register.
        String hosptal = mEThosptal.getText().toString().trim();
        mPhone = mETphone.getText().toString().trim();
        String sPwd = mETPwd.getText().toString().trim();
        String sPwds = mETpwds.getText().toString().trim();

        if (TextUtil.isEmpty(hosptal)) {
            toast("请选择医院");
        } else if (TextUtils.isEmpty(mPhone)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mETphone.startAnimation(shake);
            toast("手机号码不能为空");
        } else if (!CommonUtil.isMobileNO(mPhone)) {
            toast("您好！您输入的手机号码不正确，请您重新输入。");
        } else if (TextUtil.isEmpty(sPwd)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mETPwd.startAnimation(shake);
            toast("密码不能为空");
        } else if (TextUtil.isEmpty(sPwds)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mETpwds.startAnimation(shake);
            toast("请再次输入密码");
        } else if (!(sPwd.equals(sPwds))) {

            toast("密码不一致，请重新设置");
        } else {
            requestCaptcha();
        }


    }

    //返回
    public void back1(View v) {
        finish();
    }

    //注册
    public void register(View v) throws JSONException {
        // Same validation chain as getyzm, with different wording for a malformed phone number.
        mPhone = mETphone.getText().toString().trim();
        String phone = mETphone.getText().toString().trim();
        String yzm = mEtyzm.getText().toString().trim();
        String sPwd = mETPwd.getText().toString().trim();
        String hosptal = mEThosptal.getText().toString().trim();
        String sPwds = mETpwds.getText().toString().trim();

        if (TextUtil.isEmpty(hosptal)) {
            toast("请选择医院");
        } else if (TextUtils.isEmpty(mPhone)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mETphone.startAnimation(shake);
            toast("手机号码不能为空");
        } else if (!CommonUtil.isMobileNO(mPhone)) {
            toast("您输入的手机号码格式不对");
        } else if (TextUtil.isEmpty(sPwd)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mETPwd.startAnimation(shake);
            toast("密码不能为空");
        } else if (TextUtil.isEmpty(sPwds)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            mETpwds.startAnimation(shake);
            toast("请再次输入密码");
        } else if (!(sPwd.equals(sPwds))) {

            toast("密码不一致，请重新设置");
        } else {


            //获取当前医院下标
            int i = mAllHosNames.indexOf(hosptal);
            //医院名不在列表中
            if (i < 0) {
                // indexOf gave -1, so the field text matches no hospital name loaded so far, e.g.
                // text typed by hand. Otherwise, with names [A, B] and codes [a1, b1], text B
                // gives index 1 and code b1; a name loaded twice resolves to its first occurrence.
                toast("请选择医院");
                return;
            }
            //获取当前下标的编号
            String hosCode = mAllHosCodes.get(i);

            //把获取到验证码转化为AES密钥
            if (yzm == "" | TextUtil.isEmpty(yzm)) {

                toast("验证码不能为空");
            } else {
                // The MD5 digest of the captcha is the encryption key for all three values below,
                // and on success it is saved under Constant.YZM.
                final String yzmkey = MD5Utils.encode(yzm);
                //用密钥加密验证码、密码和医院编号
                String yzmkeys = AESOperator.encrypt(yzm, yzmkey);
                String pwdkeys = AESOperator.encrypt(sPwd, yzmkey);
                String hosCodekeys = AESOperator.encrypt(hosCode, yzmkey);

                //去掉换行符
                String hosCodekeyss = hosCodekeys.replaceAll("\\n", "");
                // The regex \n removes line-feed characters from each encrypted string; the phone
                // number is sent unencrypted and only gets the same stripping.
                String phonenumber = phone.replaceAll("\\n", "");
                String pwdkeyss = pwdkeys.replaceAll("\\n", "");
                String yzmkeyss = yzmkeys.replaceAll("\\n", "");

                JSONObject json = new JSONObject();

                try {
                    json.put("hosCode", hosCodekeyss);
                    json.put("phone", phonenumber);
                    json.put("password", pwdkeyss);
                    json.put("captcha", yzmkeyss);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println(json.toString());


                // Gson serializes a RegisterMessage built from captcha, hosCode, password and
                // phone into the POST body.
                final String jsonInStr = new Gson().toJson(new RegisterMessage(yzmkeyss, hosCodekeyss, pwdkeyss, phonenumber));
                OkHttpUtils.postString().content(jsonInStr).mediaType(JSON).url(Constant.Server.URL_Register)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A network failure is only logged, and the user sees no toast.
                                LogUtil.y("注册网络请求失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtil.y(response);
                                Gson gson = new Gson();
                                // The reply's data is taken as the app id, success picks the
                                // branch, and message is shown when it fails.
                                ForgetAppID reply = gson.fromJson(response, ForgetAppID.class);
                                String appid = reply.data;
                                boolean success = reply.success;
                                if (success) {
                                    // Persists the key and the app id before leaving, then starts
                                    // LoginActivity and finishes this screen.
                                    PreferencesUtil.putString(RegisterActivity.this.context, Constant.YZM, yzmkey);
                                    PreferencesUtil.putString(RegisterActivity.this.context, Constant.AppID, appid);
                                    startNewActivity(LoginActivity.class, true);
                                    RegisterActivity.this.toast("注册成功");
                                    finish();
                                } else {
                                    RegisterActivity.this.toast(reply.message);
                                }


                            }
                        });

            }


        }
    }


    /**
     * 医院列表弹窗
     */
    private void showListWindow() {


        // Built once on first use and reused; later calls only show it again below mEThosptal. The
        // size is 500 by 320 pixels.
        if (mPopupWindow == null) {
            int width = 500;
            int height = 320;
            mPopupWindow = new PopupWindow(width, height);//宽高
            ListView contentView = new ListView(this);
            contentView.setAdapter(mBaseAdapter);
            contentView.setBackgroundResource(R.drawable.listview_background);
            contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads mHosNames by position because mBaseAdapter.getItem returns null, then
                    // puts the cursor at the end of the inserted name.
                    String data = mHosNames.get(position);
                    mEThosptal.setText(data);
                    mEThosptal.setSelection(data.length());
                    mPopupWindow.dismiss();
                }
            });
            mPopupWindow.setContentView(contentView);
            mPopupWindow.setFocusable(true);//获取焦点
            // Focus, outside touch and a background drawable are set together so a tap outside the
            // window can dismiss it.
            mPopupWindow.setOutsideTouchable(true);//外部响应点击事件
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        }
        mPopupWindow.showAsDropDown(mEThosptal);


    }

    /**
     * Countdown on the captcha button, one tick per second. nCount drops from 60 to 59 on the
     * first tick, so the label runs from 59 down to 1. On the 60th tick nCount is 0, so the button
     * is re-enabled and relabelled, and nCount is reset to 60 for the next request.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            nCount--;

            if (nCount > 0) {
                mBtnYzm.setEnabled(false);
                mBtnYzm.setText(nCount + "秒后重发");
                mHandler.postDelayed(this, 1000);
            } else {
                mBtnYzm.setEnabled(true);
                mBtnYzm.setText("获取验证码");
                // Drops any copy still queued so the reset state holds.
                mHandler.removeCallbacks(runnable);
                nCount = 60;
            }

        }
    };

    /**
     * Remaining seconds; only the runnable's final tick resets it to 60.
     */
    private int nCount = 60;
    /**
     * Handler bound to the thread that constructs the activity; it posts the countdown ticks.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so it is shared by every RegisterActivity instance and outlives this one; it stays 0
     * until the first captcha response.
     */
    private static long lastRequest;

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so none runs against the destroyed views.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_register:
                // A tap on the background layout calls hideInput.
                hideInput();
                break;

            case R.id.register_arrow_hosptal:
                showListWindow();
                break;

            default:
                break;
        }
    }

    /**
     * item 的holder
     */
    private class ViewHolder {
        TextView mName;

        public ViewHolder(View root) {
            // Looks up the row's TextView once per inflated row.
            mName = (TextView) root.findViewById(R.id.user_id);
        }
    }

    // 定义一个list适配器
    class AreaAdapter extends BaseAdapter {
        /**
         * One adapter class serves all three spinners; it keeps the list reference it is given,
         * which may be null.
         */
        private List<AreaList.DataBean> mList;

        public AreaAdapter(List<AreaList.DataBean> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list, meaning the selected parent has no children, yields an empty spinner.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the DataBean so onItemSelected can cast the results of getItemAtPosition.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            // Inflates a new TextView on every call instead of reusing convertView, and shows the
            // entry's baseName.
            tv = (TextView) getLayoutInflater().inflate(R.layout.text_layout, parent, false);
            tv.setText(mList.get(position).baseName);
            return tv;
        }
    }

    // 加载省spinner
    ArrayAdapter<String> provinceAdapter = null;
    // 加载市spinner
    ArrayAdapter<String> cityAdapter = null;
    // 加载县spinner
    ArrayAdapter<String> countyAdapter = null;
    // 省级 Spinner按钮
    private Spinner provinceSpinner = null;
    // 市级 Spinner按钮
    private Spinner citySpinner = null;
    // 县 Spinner按钮
    private Spinner countySpinner = null;
    private Spinner hostalySpinner = null;


}
