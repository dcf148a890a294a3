/*
 * Lists video consultations. initView sets the title bar and attaches an InterviewListAdapter to
 * the list, and every onResume fetches the list from the server again. A reply counts only when
 * success is true and code is "000000"; its data then goes to adapter.setDatas. Otherwise the
 * server message is shown as a toast.
 */
package com.solrelin.jl.wydoctor.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.InterviewListAdapter;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.VideoItem;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.ToastUtil;

import java.util.List;

import okhttp3.Call;

/**
 * @describe:视频咨询的activity
 */
public class InterViewListActivity extends BaseActivity {

    private InterviewListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_list);
        // initView must run here, before onResume, because the fetch callback writes into adapter.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate refreshes the list each time the screen comes
        // back to the foreground.
        getVideoList();
    }
    private void getVideoList(){
        /**视频咨询列表**/
        XyNetUtils.postString(ct, Constant.Server.URL_ADVICE_VIDEO_LIST, new XyCallback<BaseResponse<List<VideoItem>>>(ct) {
            @Override
            public void onResponse(BaseResponse<List<VideoItem>> baseResponse, int i) {
                if (baseResponse.success && "000000".equals(baseResponse.code)) {
                    adapter.setDatas(baseResponse.data);
                } else {
                    ToastUtil.toast(ct, baseResponse.message);
                }
            }

            @Override
            public void onFailure(Call call, Exception e, int i) {

            }
        });
    }
    private void initView() {
        initActionBar("视频咨询", -1);
        ListView mlist = (ListView) findViewById(R.id.mList);
        adapter = new InterviewListAdapter(ct);
        mlist.setAdapter(adapter);
    }

}
