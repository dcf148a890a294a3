/*
 * Shows one report's patient details fetched from the server and plays the report's recorded
 * audio. onCreate reads reportId and jcsj from the intent, binds the views, then posts the id as
 * JSON with the stored appId header; a successful reply fills the text views. The parsed reply is
 * kept in mData so that a tap on the record icon can build a MediaPlayer from its txy address. The
 * player is created in playRecord, started or paused by onResume and onStop, and released in
 * onDestroy. The two row taps pass reportId, and jcsj for the blood pressure screen, to detail
 * screens.
 */
package com.solrelin.jl.wydoctor.activity;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridarix.utils.ToastUtil;
import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.TaijianDetail;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告详情
 */
public class ReportDetailActivity extends BaseActivity {

    /**
     * Tag for logging; not referenced.
     */
    private static final String TAG = "ReportDetailActivity";

    private ImageView mReportMonitoring; //胎监报告

    private ImageView mReportXueya;//血压报告

    private RelativeLayout mBackDetail;//返回

    private TextView mTvName;//姓名

    private TextView mTvAge;//年龄

    private TextView mTvYz; //孕周

    private TextView mTvWeight; //体重

    private TextView mTvXy; //血压

    private TextView mTvTx; //胎心

    private TextView mTvTd; //胎动

    private RelativeLayout mRlXy;

    private RelativeLayout mRlTj;

    private ImageView mIvTxy;//录音播放

    /**
     * Read from preferences under "appid" in initData and sent as the appId request header.
     */
    private String appId;

    private String reportId;

    /**
     * Not shown on this screen; it is only passed on to XueYaMonitoringActivity.
     */
    private String jcsj;//检测时间

    /**
     * Null until the detail reply arrives, and playRecord returns early while it is null.
     */
    private TaijianDetail mData;
    /**
     * Null until the first tap on the record icon; playRecord releases the old instance before
     * making a new one, so only one exists at a time.
     */
    private MediaPlayer mediaPlayer;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reportdatil);
        Intent intent = getIntent();
        if (intent != null) {
            reportId = intent.getStringExtra("reportId");
            jcsj = intent.getStringExtra("jcsj");
        }
        // initView has to run before initListener, because the listeners are set on the fields it
        // finds.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts any existing player that is not playing, which covers one that finished preparing
        // while the screen was away, and also one the user paused.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop then release frees the player's native resources once the screen is gone.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    public void initView() {
        mReportMonitoring = (ImageView) findViewById(R.id.ac_report_iv_monitoring);
        mReportXueya = (ImageView) findViewById(R.id.ac_report_xueya);
        mBackDetail = (RelativeLayout) findViewById(R.id.action_bar_layout_left_detail);

        mTvName = (TextView) findViewById(R.id.report_tv_name);
        mTvAge = (TextView) findViewById(R.id.report_tv_age);
        mTvYz = (TextView) findViewById(R.id.report_tv_yz);
        mTvWeight = (TextView) findViewById(R.id.report_tv_tz);
        mTvXy = (TextView) findViewById(R.id.report_tv_xy);
        mTvTx = (TextView) findViewById(R.id.report_tv_tx);
        mTvTd = (TextView) findViewById(R.id.report_tv_td);
        mRlXy = (RelativeLayout) findViewById(R.id.rl_xueya);
        mRlTj = (RelativeLayout) findViewById(R.id.rl_taijian);
        mIvTxy = (ImageView) findViewById(R.id.iv_txy);
    }

    public void initListener() {
        // The activity itself is the listener, and onClick dispatches on the view id.
        mBackDetail.setOnClickListener(this);
        mRlXy.setOnClickListener(this);
        mRlTj.setOnClickListener(this);
        mIvTxy.setOnClickListener(this);
    }

    public void initData() {
        appId = PreferencesUtil.getString(ct, "appid");
        JSONObject json = new JSONObject();
        try {
            // The request body is {"id": reportId}.
            json.put("id", reportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .url(Constant.Server.URL_REPORT_DETAIL)
                .content(json.toString())
                .addHeader("appId", appId)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The toast shows the exception's toString text.
                        ToastUtil.showMessage(ct, e + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        // mData is replaced even when success is false, and playRecord checks data
                        // and txy for null before it uses them.
                        mData = gson.fromJson(response, TaijianDetail.class);
                        if (mData.success) {
                            loadData(mData.data);

                        }
                    }
                });
    }

    private void loadData(TaijianDetail.DataBean info) {
        mTvName.setText(info.name);
        // Appending "" makes each value a String, so setText shows it as text and never takes an
        // int as a resource id.
        mTvAge.setText(info.age + "");
        mTvYz.setText(info.yz);
        mTvWeight.setText(info.weight + "");
        mTvXy.setText(info.xy);
        mTvTx.setText(info.tx + "");
        mTvTd.setText(info.td + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_layout_left_detail:
                finish();
                break;
            case R.id.rl_xueya:
                // The blood pressure screen gets both reportId and jcsj, while the fetal screen
                // below gets only reportId.
                Intent it = new Intent(ct, XueYaMonitoringActivity.class);
                it.putExtra("reportId", reportId);
                it.putExtra("jcsj", jcsj);
                startActivity(it);
                break;
            case R.id.iv_txy:
                playRecord();
                break;
            case R.id.rl_taijian:
                Intent intent = new Intent(ct, FetalMonitoringActivity.class);
                intent.putExtra("reportId", reportId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void playRecord() {
        // Nothing is played until a reply that carries a txy address has arrived.
        if (mData == null || mData.data == null || mData.data.txy == null) {
            return;
        }
        // This is a toggle. A tap while playing pauses. A tap while not playing releases the old
        // player, builds a new one and plays from the beginning rather than resuming the paused one.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // txy is parsed as a URI and handed to setDataSource with the context.
            Uri uri = Uri.parse(mData.data.txy);
            try {
                mediaPlayer.setDataSource(ct, uri);
                // prepareAsync() loads a remote URI off this thread; playback starts once it is
                // ready. Only IOException is caught.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Left while preparing: onResume starts it on return.
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            mp.start();
                        }
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
