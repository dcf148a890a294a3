/*
 * Shows a paged list of WarningData records by posting a JSON body with pageNum and pageSize to
 * URL_TDWARN_CUSTOMER_LIST. One response handler serves three modes chosen by flag: 0 is the first
 * load behind a loading layout, 1 is pull-to-refresh, which replaces the adapter data with page 1,
 * and 2 is load-more, which appends the next page. Refresh and load-more requests are posted
 * through mHandler with a 2000 ms delay. Failures and non-success codes go to setErrorStatus,
 * which ends the indicator that belongs to the current mode.
 */
package com.solrelin.jl.wydoctor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridarix.utils.LogUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.WarningDataTaiDongListAdapter;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.base.LoadBaseFragment;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:胎动记数
 */
public class WarningDataTaiDongListFragment extends LoadBaseFragment {

    private View view;
    private RefreshListView mList;
    private WarningDataTaiDongListAdapter mAdapter;
    private LinearLayout mLLoding; //加载中布局

    /**
     * Used only to delay the refresh and load-more requests by 2000 ms.
     */
    private Handler mHandler = new Handler(); //数据刷新

    /**
     * The page to request: reset to 1 by refresh, raised by one before each load-more, and lowered
     * again when a load-more fails.
     */
    private int pageNum  = 1;
    private int pageSize = 10;
    /**
     * The response handler reads flag when the reply arrives, not when the request is sent, so
     * flag must be set before each request.
     */
    private int flag = 0;    //刷新管理
    /**
     * The value passed to onStopLoadMore: 1 when a load-more page comes back empty and 0 when it
     * fails.
     */
    private int type = 0;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_warning_data_taidong,container,false);
        // initV sets mLLoding, mList and mAdapter, which initData and the callbacks use.
        initV();
        return view;
    }

    @Override
    protected void initData() {
        // pageNum is not reset here, so the page asked for is whatever pageNum holds, which is 1
        // on a new fragment.
        flag = 0;
        mLLoding.setVisibility(View.VISIBLE);
        getTaiDongWarningList();
    }

    private void initV() {
        mLLoding = (LinearLayout) view.findViewById(R.id.ll_loading_blacknumbers);
        mList = (RefreshListView) view.findViewById(R.id.mList);
        mAdapter = new WarningDataTaiDongListAdapter(mContext,this);
        mList.setAdapter(mAdapter);

        initListener();

    }

    private void initListener() {
        mList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                LogUtil.y("refresh......");
                // With flag 1 and page 1, the reply replaces the adapter contents instead of
                // appending to them.
                flag = 1;
                pageNum = 1;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTaiDongWarningList();
                    }
                },2000);
            }

            @Override
            public void onLoadMore() {
                flag = 2;
                // pageNum is raised before the request. For example, after page 1 is shown,
                // load-more asks for page 2.
                pageNum++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTaiDongWarningList();
                    }
                },2000);
            }
        });
    }

    private void getTaiDongWarningList() {

        final JSONObject jo = new JSONObject();
        try {
            jo.put("pageNum",pageNum);
            jo.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XyNetUtils.postString(mContext, Constant.Server.URL_TDWARN_CUSTOMER_LIST, jo
                        .toString(), new XyCallback<BaseResponse<List<WarningData>>>(mContext) {

            @Override
            public void onResponse(BaseResponse<List<WarningData>> baseData, int id) {
                // Only the code "000000" counts as success. Any other code shows baseData.message
                // in a toast and then goes to setErrorStatus.
                if (baseData.code.equals("000000")){
                    List<WarningData> datas  = baseData.data;
                    // A null data list changes nothing: the loading layout and the list indicators
                    // stay as they are.
                    if (datas != null) {
                        if (flag == 0) {
                            mAdapter.setDatas(datas);
                            mLLoding.setVisibility(View.GONE);
                        } else if (flag == 1) {
                            mAdapter.setDatas(datas);
                            mList.setRefreshFinish(3);
                        } else if (flag == 2) {
                            // An empty page stops load-more with type 1 and leaves pageNum at its
                            // raised value.
                            if (datas.size() >0){
                                mAdapter.addDatas(datas);
                                mList.setRefreshFinish(3);
                            }else{
                                type = 1;
                                mList.onStopLoadMore(type);
                            }
                        }
                    }
                }else {
                    ToastUtil.toast(mContext,baseData.message);
                    setErrorStatus(baseData.message);
                }
            }

            @Override
            public void onFailure(Call call, Exception e,int id) {
                setErrorStatus(e.getMessage());
            }
        });
    }

    private void setErrorStatus(String msg) {
        // On the first load, the message is shown unless the activity is gone or finishing, the
        // message is null or it equals "登录失效". Refresh and load-more only end their indicators.
        if (flag == 0) {
            // The loading layout is hidden as on success; a reply after the screen is left has no
            // activity.
            mLLoding.setVisibility(View.GONE);
            if (getActivity() != null && !getActivity().isFinishing() && msg != null
                    && !msg.equals("登录失效"))
                CommonUtil.makeCustomerToast(mContext, msg);
        } else if (flag == 1) {
            mList.setRefreshFinish(3);
        } else if (flag == 2) {
            // Failures stop load-more with type 0, unlike the type 1 used for an empty page. The
            // failed page is asked for again by the next load-more.
            pageNum--;
            type = 0;
            mList.onStopLoadMore(type);
        }
    }
}
