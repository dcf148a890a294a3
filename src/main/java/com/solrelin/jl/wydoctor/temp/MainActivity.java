/*
 * Gates startup on a runtime request for seven permissions, then builds a two-tab home/news screen
 * and signs the user into the NemoSDK video service. MainActivityPermissionsDispatcher calls back
 * into needPmn, showPmn, deniedPmn or neverPmn. Every outcome except a rationale dialog whose
 * activity is gone reaches toNext, which either sends the user to LoginActivity or calls initView.
 * initView adds the home fragment and starts loginXiaoYu. A successful login reports the call
 * number to the server through saveCallNumber, and a failed one retries every ten seconds through
 * mHandler, which onDestroy clears.
 */
package com.solrelin.jl.wydoctor.temp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.NemoSDK;
import com.bridarix.utils.TextUtil;
import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.LoginActivity;
import com.solrelin.jl.wydoctor.api.WYApp;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.fragment.HomeFragment;
import com.solrelin.jl.wydoctor.fragment.NewsFragment;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import okhttp3.Call;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MainActivity extends BaseActivity {
    private RadioButton mHomeButton;
    private RadioButton mNewsButton;
    /**
     * Id of the last clicked view, set to the home button by initView, so onClick can ignore
     * repeat taps on the current tab.
     */
    private int mCurrentId;
    /**
     * Each tab fragment is created at most once and then reused by showPage; newsFragment stays
     * null until the news tab is first opened.
     */
    private Fragment homeFragment;
    private Fragment newsFragment;
    private Fragment fragment;
    private Fragment shownFragment;
    /**
     * Created with the activity on the main thread, so its delayed login retries run on the UI
     * thread; onDestroy clears whatever is still queued.
     */
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        // The view is not built here: initView is reached only after a permission callback runs
        // toNext, so nothing on screen is initialised until the permission flow settles.
        MainActivityPermissionsDispatcher.needPmnWithCheck(this); //权限
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        // Dropping queued retries stops a pending loginXiaoYu from running against a finished
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPmn() {
        // Reached when all seven permissions are held, either at startup or after the system
        // dialog grants them.
        toNext();
    }

    /**
     * 处理权限后的逻辑
     */
    private void toNext() {
        // A missing or empty stored password opens the login screen and finishes this activity
        // without building the main screen.
        if ("".equals(TextUtil.nullToEmpty(WYSp.getString(PubConstant.SP_PWD, "")))) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which ignores codes other than its own and picks
        // needPmn, neverPmn or deniedPmn.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(MainActivity.this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPmn(final PermissionRequest request) {
        // The positive button re-issues the system permission request. The negative button goes
        // through the dispatcher's cancel into deniedPmn, so declining here still continues into
        // the app.
        new AlertDialog.Builder(this).setMessage("正常使用此软件功能需要获取部分权限，下一步将继续请求权限").setPositiveButton("下一步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).show();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPmn() {
        // A denial does not block the app: after the toast the same toNext path runs as on a full
        // grant.
        Toast.makeText(this, "已拒绝一个或以上权限,部分功能将无法正常使用.", Toast.LENGTH_SHORT).show();
        toNext();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void neverPmn() {
        // The permanently denied case continues silently, with no toast.
        toNext();
    }

    /**
     * 小鱼登录
     */
    public void loginXiaoYu() {
        // The stored doctor id is used as the invite code; both it and the name must be non-empty,
        // otherwise the user is sent back to the login screen.
        String inviteCode = PreferencesUtil.getString(ct, Constant.DOCID);
        String name = PreferencesUtil.getString(ct, Constant.NAME);
        if (!TextUtil.isEmpty(inviteCode) && !TextUtil.isEmpty(name)) {
            // The link status is cleared before each attempt and set true again only when the
            // server accepts the call number in saveCallNumber.
            WYApp.getInstance().setXyLinkStatus(false);
            NemoSDK.getInstance().loginExternalAccount(name, inviteCode, new ConnectNemoCallback() {

                @Override
                public void onFailed(final int errorCode) {
                    L.e("a", "匿名登录失败，错误码：" + errorCode);
                    try {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Codes 1, 2 and 6 get their own messages; any other code is shown
                                // as a number in the generic failure toast.
                                if (errorCode == 1) {
                                    Toast.makeText(MainActivity.this.ct, "无效参数", Toast.LENGTH_SHORT).show();
                                } else if (errorCode == 2) {
                                    Toast.makeText(MainActivity.this.ct, "网络连接失败,请检测网络", Toast.LENGTH_SHORT).show();
                                } else if (errorCode == 6) {
                                    Toast.makeText(MainActivity.this.ct, "app服务异常,请联系客服", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MainActivity.this.ct, "小鱼登录失败，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                                }
                                // Every failure starts a new login attempt ten seconds later on
                                // the UI thread; onDestroy drops one still waiting.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginXiaoYu();
                                    }
                                }, 10000);
                            }
                        });

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(final LoginResponseData data, boolean isDetectingNetworkTopology) {
                    L.i("a", "登录成功，号码为：" + data);
                    try {
                        String loginMessage = "登录成功";
                        if (isDetectingNetworkTopology) {
                            loginMessage = loginMessage + ", 需要探测网络";
                        }

                        // The SDK callback may arrive off the UI thread, so the call number is
                        // forwarded on the UI thread before the server request starts.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveCallNumber(data.getCallNumber());
                            }
                        });
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNetworkTopologyDetectionFinished(LoginResponseData loginResponseData) {

                }
            });
        } else {
            ToastUtil.toast(ct, "账号信息为空,请重新登录!");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 保存号码
     */
    private void saveCallNumber(String callNumber) {
        // The call number is appended directly to the end of the server URL constant. A rejected
        // or failed request only shows a toast, with no retry and no change to the link status.
        XyNetUtils.postString(ct,
                Constant.Server.URL_ADVICE_CALL_NUMBER + callNumber,
                new XyCallback<BaseResponse>(ct) {
                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        // Both the success flag and the expected result code must match; a
                        // response with success but another code counts as a failure.
                        if (response.success && response.code.equals("000000")) {
                            WYApp.getInstance().setXyLinkStatus(true);

                        } else {
                            ToastUtil.toast(MainActivity.this.ct, "视频登录失败");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        ToastUtil.toast(MainActivity.this.ct, "视频登录失败");
                    }
                });
    }

    private void initView() {
        // Starting on the home id means a first tap on the home button is ignored by onClick.
        mCurrentId = R.id.home_button;
        initBottomViews();
        homeFragment = new HomeFragment();
        // shownFragment always holds the fragment now shown. The next tab switch hides it.
        shownFragment = homeFragment;
        // The home fragment goes into home_layout here, so a later showPage(0) finds it added and
        // only shows it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_layout, homeFragment).commit();
        mHomeButton.setChecked(true);
        mNewsButton.setChecked(false);
        loginXiaoYu();
    }

    private void initBottomViews() {
        mHomeButton = (RadioButton) findViewById(R.id.home_button);
        mNewsButton = (RadioButton) findViewById(R.id.news_button);

        // Both buttons route clicks to this activity's onClick, which maps them to showPage.
        mHomeButton.setOnClickListener(this);
        mNewsButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The base handler runs first for every click, even when the tab does not change.
        super.onClick(view);
        int id = view.getId();
        // A click on the tab already current is ignored. The home and news buttons change the page;
        // any other id only updates mCurrentId.
        if (mCurrentId != id) {
            switch (id) {

                case R.id.home_button:
                    showPage(0);
                    break;
                case R.id.news_button:
                    showPage(1);
                    break;
                default:
                    break;
            }
            mCurrentId = id;
        }
    }

    /**
     * Position 0 shows the home tab and 1 the news tab; any other value does nothing. For example,
     * with home shown, a tap on news creates newsFragment, hides home and adds news to new_layout
     * in one transaction. A later tap on home finds it already added, so it hides news and shows
     * home without recreating either.
     */
    private void showPage(int position) {
        switch (position) {
            case 0:
                // Non-null once initView has run; the check covers showPage being reached before
                // that.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }

                if (!homeFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().hide(shownFragment)
                            .add(R.id.home_layout, homeFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(shownFragment).show(homeFragment).commit();
                }
                shownFragment = homeFragment;
                // The checked state is set by hand so both radio buttons match the page now shown.
                mHomeButton.setChecked(true);
                mNewsButton.setChecked(false);
                break;
            case 1:
                if (newsFragment == null) {
                    newsFragment = new NewsFragment();
                }
                if (!newsFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().hide(shownFragment)
                            .add(R.id.new_layout, newsFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(shownFragment).show(newsFragment).commit();
                }
                shownFragment = newsFragment;
                mHomeButton.setChecked(false);
                mNewsButton.setChecked(true);
                break;

            default:
                break;
        }


    }

}
