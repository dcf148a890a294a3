/*
 * Shows a paged list of reports, fetched from one of two server paths chosen by the "jc" intent
 * flag. loadDatas posts pageNum and pageSize through RequestTask. The shared flag field tells the
 * callback whether the reply is the first load, a pull-to-refresh or a load more: the first two
 * rebuild the adapter from the page, and the third appends to mDatas. Refresh and load more wait
 * 2000 ms before requesting and turn off the loading dialog. flag and pageNum are set by the
 * listener before each request, so the callback reads whatever values are current when it runs.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.bridarix.utils.LogUtil;
import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.ReportAdapter;
import com.solrelin.jl.wydoctor.domain.AnalysisLlist;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告解读
 */
public class ReportInterpretationActivity extends BaseActivity {


    private RefreshListView mRepListview;

    private Handler mHandler = new Handler();

    private ReportAdapter reportAdapter;
    private List<AnalysisLlist.ReportBean> mDatas;
    /**
     * pageNum is 1-based. A refresh resets it to 1 and load more increments it before the request
     * (and takes it back when the request fails).
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Set to 1 when a load more returns no rows and to 0 when it fails, then passed to
     * onStopLoadMore.
     */
    private int type = 0;//加载更多的状态
    private int flag = 0;  //flag=0,第一次加载，flag=1，刷新加载，flag=2加载更多
    /**
     * Chooses the title and url, and is passed on to ReportAdapter.
     */
    private boolean jc;
    private String url;
    /**
     * True only for the first load; refresh and load more set it to false before their requests.
     */
    boolean showDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reportinterpretation);

        Intent intent = getIntent();
        if (intent != null) {
            jc = intent.getBooleanExtra("jc", false);
        }
        initView();
        initListener();
    }

    public void initView() {
        //初始化titlebar
        if (jc) {
            initActionBar("监测数据", -1);
            // toastIfNoneAwaitInterpretation compares url against "/test/analysis/list". Changing this
            // path string breaks that check.
            url = "/monitor/fetal/monitor/page";
        } else {
            initActionBar("报告解读", -1);
            url = "/test/analysis/list";
        }

        mRepListview = (RefreshListView) findViewById(R.id.report_listview);
        flag = 0;
        // The first load starts here, before initListener attaches the refresh listener.
        loadDatas();
    }

    public void initListener() {
        //下拉刷新和加载更多
        mRepListview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                LogUtil.y("refresh......");
                flag = 1; //刷新
                showDialog = false;
                // Going back to page 1 lets the refresh reply replace the whole list with the
                // first page.
                pageNum = 1;
                // The request runs 2000 ms after the pull, on the main thread's handler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDatas();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                LogUtil.y("loadMore......");
                flag = 2;
                showDialog = false;
                // Example: after two load mores pageNum is 3, and pageSize stays 20.
                pageNum++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDatas();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Builds a new adapter over the given list and sets it, replacing any earlier one; the first
     * load and refresh both use it.
     */
    private void bindData(List<AnalysisLlist.ReportBean> mDatas) {
        reportAdapter = new ReportAdapter(ReportInterpretationActivity.this, mDatas, jc);
        mRepListview.setAdapter(reportAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadDatas() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("pageNum", pageNum);
            jo.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestTask requestTask = new RequestTask(ct, url, jo, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // A null result leaves the list and the refresh state unchanged.
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    AnalysisLlist analysisLlist = gson.fromJson(jsonObject.toString(), AnalysisLlist.class);
                    if (flag == 0) {//第一次
                        mDatas = analysisLlist.data;
                        bindData(mDatas);
                        // Only the first load checks for reports awaiting interpretation.
                        toastIfNoneAwaitInterpretation(mDatas);
                    } else if (flag == 1) {//下拉刷新
                        mDatas = analysisLlist.data;
                        bindData(mDatas);
                        mRepListview.setRefreshFinish(3);
                    } else if (flag == 2) { //加载更多
                        List<AnalysisLlist.ReportBean> moreDatas = analysisLlist.data;
                        // A null or empty page leaves mDatas untouched and keeps the incremented
                        // pageNum, and signals the end with type 1.
                        if (moreDatas != null && moreDatas.size() > 0) {
                            mDatas.addAll(moreDatas);
                            reportAdapter.notifyDataSetChanged();
                            mRepListview.setRefreshFinish(3);
                        } else {
                            type = 1;
                            mRepListview.onStopLoadMore(type);
                        }
                    }
                }

            }

            @Override
            public void responseException(String errorMessage) {
                if (flag == 0) {
                    // On the first load the error is toasted unless the activity is finishing or
                    // the message is the login-expired text.
                    if (!isFinishing() && !errorMessage.equals("登录失效")) {
                        CommonUtil.makeCustomerToast(ct, errorMessage);
                    }
                } else if (flag == 1) {
                    mRepListview.onStopRefresh();
                } else if (flag == 2) {
                    type = 0;//错了
                    pageNum--; // the failed page is asked for again on the next load more
                    mRepListview.onStopLoadMore(type);
                }

            }
        }, showDialog,null);
        requestTask.execute();
    }

    private void toastIfNoneAwaitInterpretation(List<AnalysisLlist.ReportBean> mDatas) {
        // Runs only for the report interpretation path, that is when jc is false.
        if (url.equals("/test/analysis/list")) {
            if (mDatas != null && mDatas.size() > 0) {
                // Example: a list whose first item has status 0 shows no toast, while one whose
                // first status is 1 does, and so does a null or empty list.
                if (mDatas.get(0).getStatus() != 0) {
                    ToastUtil.toast(ct, getString(R.string.toast_report_no_have_read_data));
                }
            } else {
                ToastUtil.toast(ct, getString(R.string.toast_report_no_have_read_data));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }
}
