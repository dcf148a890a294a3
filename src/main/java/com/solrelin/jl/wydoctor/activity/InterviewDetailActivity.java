/*
 * Shows one consultation record passed in through the intent, fetches its detail from the server
 * and lets the doctor start a video call for it. Call order matters. onCreate reads the intent
 * item first, then binds the views, then requests the detail, whose reply fills the text fields
 * and up to four thumbnails. The fetched detail is kept so that a tap on a thumbnail can rebuild
 * the same comma-separated URL list for the image pager. The right action-bar button dials through
 * CallActivity only when the item's state is 1, logging in to NemoSDK first when the application
 * reports no active link.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.NemoSDK;
import com.bridarix.utils.TextUtil;
import com.bridarix.view.activity.BaseActivity;
import com.bridarix.view.activity.ImageViewPagerActivity;
import com.solrelin.jl.wydoctor.Glide.GlideUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.api.WYApp;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.VideoDetail;
import com.solrelin.jl.wydoctor.domain.VideoItem;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.utils.StringUtils;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.solrelin.jl.wydoctor.xiaoyu.CallActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 会诊详情
 */

public class InterviewDetailActivity extends BaseActivity {

    /**
     * Filled in order from the first four comma-separated URLs in fjtp, and every one sends its
     * clicks to onClick.
     */
    private ImageView img1Iv, img2Iv, img3Iv, img4Iv;

    private TextView userNameTv, userAgeTv, gestationalTv, yqhbzTv, gwxxTv, zxlxTv, problemmsTv;

    /**
     * Stays null until a successful server reply, so thumbnail taps made before the data arrives
     * do nothing.
     */
    private VideoDetail videoDetail = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_detail);
        // getIntentData must run before getData, which reads videoItem, and initView must run
        // before the reply reaches setData, which writes into the bound views.
        getIntentData();
        initView();
        getData();

    }

    private void getData() {
        // cusId and svId are the only request keys, so if either is missing nothing is requested
        // and the page stays blank after the toast.
        if (videoItem == null || StringUtils.isEmpty(videoItem.cusId) || StringUtils.isEmpty(videoItem.svId)) {
            toast("数据异常!");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("cusId", videoItem.cusId);
        map.put("svId", videoItem.svId);
        XyNetUtils.postMap(ct, Constant.Server.URL_ADVICE_PREGNANTWOMAN, map, new XyCallback<BaseResponse<VideoDetail>>(ct) {
            @Override
            public void onResponse(BaseResponse<VideoDetail> response, int id) {
                // Stored before setData so that onClick can later split the same fjtp string.
                if (response.isSuccess()) {
                    videoDetail = response.data;
                    setData(videoDetail);
                } else {
                    toast("" + response.message);
                }
            }

            // Failures are ignored, so the page stays empty with no message.
            @Override
            public void onFailure(Call call, Exception e, int id) {

            }
        });
    }

    private void setData(VideoDetail videoDetail) {
        userNameTv.setText(videoDetail.userName);
        // String.valueOf yields text, because TextView.setText(int) would treat an int as a string
        // resource id.
        userAgeTv.setText(String.valueOf(videoDetail.userAge));
        // The format_yunzhou string receives the gestational week first and the extra days second.
        gestationalTv.setText(String.format(getString(R.string.format_yunzhou), videoDetail.gestationalWeek, videoDetail.weekDys));
        // Commas become four spaces, so "a,b" shows as "a    b", while an empty or null value
        // shows as blank.
        yqhbzTv.setText(StringUtils.isEmpty(videoDetail.yqhbz) ? "" : videoDetail.yqhbz.replace(",", "    "));
        gwxxTv.setText(StringUtils.isEmpty(videoDetail.gwxx) ? "" : videoDetail.gwxx.replace(",", "    "));
        zxlxTv.setText(StringUtils.isEmpty(videoDetail.zxlx) ? "" : videoDetail.zxlx.replace(",", "    "));
        problemmsTv.setText(videoDetail.problemms);
        // For example, "u1,u2" loads img1Iv and img2Iv and leaves img3Iv and img4Iv untouched.
        // URLs after the fourth get no thumbnail but still reach the pager through onClick.
        if (StringUtils.isNotEmpty(videoDetail.fjtp)) {
            String[] urls = videoDetail.fjtp.split(",");
            if (urls.length > 0) {
                GlideUtil.load(this, urls[0], img1Iv);
            }
            if (urls.length > 1) {
                GlideUtil.load(this, urls[1], img2Iv);
            }
            if (urls.length > 2) {
                GlideUtil.load(this, urls[2], img3Iv);
            }
            if (urls.length > 3) {
                GlideUtil.load(this, urls[3], img4Iv);
            }
        }
    }

    /**
     * Set only from the intent. It is null when the extra is absent, which getData and rightAction
     * both check.
     */
    private VideoItem videoItem;

    private void getIntentData() {
        if (getIntent() != null) {
            // Read under the key "videoItem". A value of another type under that key would fail
            // the cast.
            videoItem = (VideoItem) getIntent().getSerializableExtra("videoItem");
        }
    }

    private void initView() {
        initActionBar("孕妇详情", -1);
        setRight("接通视频");

        userNameTv = (TextView) findViewById(R.id.userNameTv);
        userAgeTv = (TextView) findViewById(R.id.userAgeTv);
        gestationalTv = (TextView) findViewById(R.id.gestationalTv);
        yqhbzTv = (TextView) findViewById(R.id.yqhbzTv);
        gwxxTv = (TextView) findViewById(R.id.gwxxTv);
        zxlxTv = (TextView) findViewById(R.id.zxlxTv);
        problemmsTv = (TextView) findViewById(R.id.problemmsTv);

        img1Iv = (ImageView) findViewById(R.id.img1Iv);
        img2Iv = (ImageView) findViewById(R.id.img2Iv);
        img3Iv = (ImageView) findViewById(R.id.img3Iv);
        img4Iv = (ImageView) findViewById(R.id.img4Iv);
        img1Iv.setOnClickListener(this);
        img2Iv.setOnClickListener(this);
        img3Iv.setOnClickListener(this);
        img4Iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs before this activity's own cases.
        super.onClick(v);
        if (v.getId() == R.id.action_bar_layout_right) {
            rightAction();
        } else if (v.getId() == R.id.img1Iv || v.getId() == R.id.img2Iv || v.getId() == R.id.img3Iv || v.getId() == R.id.img4Iv) {
            if (videoDetail == null || StringUtils.isEmpty(videoDetail.fjtp)) {
                return;
            }
            // The list is rebuilt with the same split that setData uses, so index n matches
            // thumbnail n+1.
            ArrayList<String> paths = new ArrayList<>(Arrays.asList(videoDetail.fjtp.split(",")));
            // cur stays 0 when the tapped thumbnail has no URL. For example, with fjtp "a,b" a tap
            // on img3Iv fails the size check (2 > 2 is false), so the pager opens at "a".
            int cur = 0;
            if (v.getId() == R.id.img1Iv && paths.size() > 0) {
                cur = 0;
            } else if (v.getId() == R.id.img2Iv && paths.size() > 1) {
                cur = 1;
            } else if (v.getId() == R.id.img3Iv && paths.size() > 2) {
                cur = 2;
            } else if (v.getId() == R.id.img4Iv && paths.size() > 3) {
                cur = 3;
            }
            toShowImage(cur, paths);
        }
    }

    private void toShowImage(int cur, ArrayList<String> paths) {
        // Passes the start index under "cur" and the whole URL list under "path".
        Intent intent = new Intent(ct, ImageViewPagerActivity.class);
        intent.putExtra("cur", cur);
        intent.putStringArrayListExtra("path", paths);
        startActivity(intent);
    }


    /**
     * Only state 1 can dial. States 2, 3 and 0 and any other value just show a toast.
     */
    private void rightAction() {
        if (videoItem == null) {
            toast("异常");
            return;
        }
        if (videoItem.state == 1) {
            //进行中
            if (StringUtils.isEmpty(videoItem.xyId)) {
                ToastUtil.toast(this, "呼叫号为空");
                return;
            }
            if (StringUtils.isEmpty(videoItem.svYsxm)) {
                ToastUtil.toast(this, "医生姓名为空");
                return;
            }
            if (StringUtils.isEmpty(videoItem.docId)) {
                ToastUtil.toast(this, "医生id为空");
                return;
            }
            // Already linked, so CallActivity opens at once with the same four extras used after a
            // fresh login.
            if (WYApp.getInstance().isXyLinkStatus()) {//小鱼是否登陆成功 在appliaction里
                Log.d("小鱼", videoItem.xyId);
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("callId", videoItem.xyId);
                intent.putExtra("displayName", videoItem.svYsxm);
                intent.putExtra("docId", videoItem.docId);
                intent.putExtra("cusId", videoItem.cusId);
                startActivity(intent);

            } else {

                // The login uses the "docId" and "name" values kept in preferences. If either is
                // empty, the user is sent back to LoginActivity and this screen closes.
                String docId = PreferencesUtil.getString(ct, "docId");
                String name = PreferencesUtil.getString(ct, "name");
                if (!TextUtil.isEmpty(docId) && !TextUtil.isEmpty(name)) {
                    // The callbacks post their UI work through runOnUiThread before showing toasts
                    // or starting an activity.
                    NemoSDK.getInstance().loginExternalAccount(name, docId, new ConnectNemoCallback() {
                        @Override
                        public void onFailed(final int errorCode) {
                            L.e("a", "匿名登录失败，错误码：" + errorCode);
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Codes 1, 2 and 6 get their own messages, and any other
                                        // code is shown as a number.
                                        if (errorCode == 1) {
                                            Toast.makeText(ct, "无效参数", Toast.LENGTH_SHORT).show();
                                        } else if (errorCode == 2) {
                                            Toast.makeText(ct, "网络连接失败,请检测网络", Toast.LENGTH_SHORT).show();
                                        } else if (errorCode == 6) {
                                            Toast.makeText(ct, "app服务异常,请联系客服", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(ct, "小鱼登录失败，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onSuccess(LoginResponseData loginResponseData, boolean isDetectingNetworkTopology) {
                            L.i("a", "登录成功，号码为：" + loginResponseData);
                            try {
                                String tip = "登录成功";
                                if (isDetectingNetworkTopology) {
                                    tip += ", 需要探测网络";
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The same extras are used as in the already-linked
                                        // branch, read from videoItem as it is when the login
                                        // finishes.
                                        Intent intent = new Intent(InterviewDetailActivity.this, CallActivity.class);
                                        intent.putExtra("callId", videoItem.xyId);
                                        intent.putExtra("displayName", videoItem.svYsxm);
                                        intent.putExtra("docId", videoItem.docId);
                                        intent.putExtra("cusId", videoItem.cusId);
                                        startActivity(intent);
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
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            }
        } else if (videoItem.state == 2) {
            //未开始
            toast("未开始");
        } else if (videoItem.state == 3) {
            //已结束
            toast("已结束");

        } else if (videoItem.state == 0) {
            //已过期
            toast("已过期");

        } else {
            //异常
            toast("异常");

        }

    }


}
