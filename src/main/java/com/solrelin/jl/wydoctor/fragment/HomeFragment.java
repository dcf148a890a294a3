/*
 * Builds the home screen: onCreateView inflates home_layout, initView looks up the counter
 * TextViews and tappable blocks, and initListener makes this fragment the click handler of each
 * block. Every onResume requests /homepage/count/get and writes the customer, report and advice
 * counts from the reply's data object into the three TextViews, or shows a toast on error. onClick
 * turns the tapped block's id into a screen opened through ActivitySwitcher. initView also asks
 * JPushEngine to set an alias from the stored phone number until the WYSp flag IS_ALIAS_SUCCESSED
 * reads true.
 */
package com.solrelin.jl.wydoctor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.InterViewListActivity;
import com.solrelin.jl.wydoctor.activity.PersonalCenterActivity;
import com.solrelin.jl.wydoctor.activity.PicConsultingActivity;
import com.solrelin.jl.wydoctor.activity.ReportInterpretationActivity;
import com.solrelin.jl.wydoctor.activity.WarningDataActivity;
import com.solrelin.jl.wydoctor.activity.xuetang.NewXtUserActivity;
import com.solrelin.jl.wydoctor.api.engine.JPushEngine;
import com.solrelin.jl.wydoctor.base.BaseFragment;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.domain.Person;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment{
    /**
     * Root view from onCreateView; initView and initListener find their children through it, so
     * both must run after it is set.
     */
    private View view;
    private LinearLayout mLlHuifu;
    private LinearLayout mLlReport;
    private LinearLayout mLlXueTang;
    private LinearLayout mPicReport;
    private LinearLayout mLlPersonal;
    private TextView mTvYunfu;
    private TextView mTvReport;
    private TextView mTvHuifu;
    private LinearLayout mLlInterview;
    private RelativeLayout mLlBackLeft;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the container, which adds the returned view itself;
        // true would add it a second time.
        view = inflater.inflate(R.layout.home_layout, container, false);
        // initView must come before initListener, which sets listeners on the fields initView
        // fills; if they were swapped, the first setOnClickListener call would throw a
        // NullPointerException.
        initView();
        initListener();
        initData();
        return view;
    }

    protected void initView() {
        mTvYunfu = (TextView) view.findViewById(R.id.tv_yunfu);
        mTvReport = (TextView) view.findViewById(R.id.tv_report);
        mTvHuifu = (TextView) view.findViewById(R.id.tv_huifu);
        mLlXueTang = (LinearLayout) view.findViewById(R.id.llayout_xuetang);
        mPicReport = (LinearLayout) view.findViewById(R.id.ac_main_report);
        mLlPersonal = (LinearLayout) view.findViewById(R.id.llayout_personal);
        mLlInterview  =(LinearLayout) view.findViewById(R.id.llayout_interview);
        mLlBackLeft = (RelativeLayout) view.findViewById(R.id.action_bar_layout_left);
        // Hidden so this screen shows no left action bar block.
        mLlBackLeft.setVisibility(View.GONE);
        mLlReport = (LinearLayout) view.findViewById(R.id.ll_report);
        mLlHuifu = (LinearLayout) view.findViewById(R.id.ll_huifu);

        // Retried each time the view is created until the stored flag reads true; a missing flag
        // counts as false.
        if (!WYSp.getBoolean(PubConstant.IS_ALIAS_SUCCESSED, false)) {
            JPushEngine.getInstance().setAlias(getActivity(),
                    WYSp.getString(PubConstant.SP_PHONE, ""));
        }
    }

    protected void initData() {

    }

    protected void initListener() {
        mLlPersonal.setOnClickListener(this);
        mLlReport.setOnClickListener(this);
        mLlHuifu.setOnClickListener(this);
        mPicReport.setOnClickListener(this);
        mLlXueTang.setOnClickListener(this);
        mLlInterview.setOnClickListener(this);
        // These two blocks aren't kept in fields, so they are looked up and wired here directly.
        view.findViewById(R.id.llayout_hospital).setOnClickListener(this);
        view.findViewById(R.id.llayout_registration).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreateView refreshes the counts each time the fragment
        // comes back to the front, not only when its view is first built.
        super.onResume();
        loadData();
    }

    private void loadData() {
        RequestTask task = new RequestTask(getActivity(), "/homepage/count/get", null, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                JSONObject jo = jsonObject.optJSONObject("data");
                Gson gson = new Gson();
                Person person = gson.fromJson(jo.toString(), Person.class);
                // Appending "" turns each count into text; an int handed straight to setText would
                // be read as a string resource id instead.
                mTvYunfu.setText(person.getCustomer() + "");
                mTvReport.setText(person.getReport() + "");
                mTvHuifu.setText(person.getAdvice() + "");
            }

            @Override
            public void responseException(String errorMessage) {
                // The request can answer after the user has left, so the toast is skipped once the
                // fragment is detached or the host activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    CommonUtil.makeCustomerToast(getActivity(), errorMessage);
                }
            }
        }, false, null);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids not listed here do nothing, and two ids share the first case.
        switch (id) {
            // No break here, so a tap on ac_main_report falls through and opens the same screen as
            // ll_report, with the flag false.
            case R.id.ac_main_report://看报告
            case R.id.ll_report:
                ActivitySwitcher.getInstance().gotoActivity(getActivity(), ReportInterpretationActivity.class, false);
                break;
            case R.id.llayout_interview://远程问诊
                ActivitySwitcher.getInstance().gotoActivity(getActivity(), InterViewListActivity.class);
                break;
            case R.id.llayout_hospital://远程报警
                ActivitySwitcher.getInstance().gotoActivity(getActivity(), WarningDataActivity.class);
                break;
            case R.id.llayout_registration:
                // Same screen as the report blocks, but with the flag set to true.
                ActivitySwitcher.getInstance().gotoActivity(getActivity(), ReportInterpretationActivity.class, true);
                break;
            case R.id.llayout_personal://个人中心
                ActivitySwitcher.getInstance().gotoActivity(getActivity(), PersonalCenterActivity.class);
                break;
            case R.id.llayout_xuetang://血糖
                ActivitySwitcher.getInstance().gotoActivity(getActivity(), NewXtUserActivity.class);
                break;
            case R.id.ll_huifu:
                ActivitySwitcher.getInstance().gotoActivity(getActivity(), PicConsultingActivity.class);
                break;
        }
    }
}
