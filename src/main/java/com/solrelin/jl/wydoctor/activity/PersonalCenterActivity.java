/*
 * Shows a doctor's monthly and all-time counts of advice replies and report interpretations, and
 * logs the account out. initData fetches the counts once, maps the data object of the response
 * onto Person, and writes the four numbers into TextViews. The exit button sends a logout request.
 * Only if it succeeds does it clear local login state and switch to LoginActivity. The back button
 * just finishes the screen.
 */
package com.solrelin.jl.wydoctor.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.sdk.otf.NemoSDK;
import com.google.gson.Gson;
import com.bridarix.utils.ToastUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.api.WYApp;
import com.solrelin.jl.wydoctor.api.engine.JPushEngine;
import com.solrelin.jl.wydoctor.base.BaseActivity;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.domain.Person;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.utils.ActivitySwitcher;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = PersonalCenterActivity.class.getSimpleName();

    private TextView mTvNumBYHuifu;
    private TextView mTvNumLSHuifu;
    private TextView mTvNumBYJiedu;
    private TextView mTvNumLSJiedu;
    TextView mExit;
    private RelativeLayout mBackDetail;

    @Override
    public void initView() {
        mBackDetail=(RelativeLayout) findViewById(R.id.action_bar_layout_left);
        mExit = (TextView)findViewById(R.id.action_et_exit_right);

        mTvNumBYHuifu = (TextView) findViewById(R.id.tv_number_benyue_huifu);
        mTvNumLSHuifu = (TextView) findViewById(R.id.tv_number_lishi_huifu);
        mTvNumBYJiedu = (TextView) findViewById(R.id.tv_number_benyue_jiedu);
        mTvNumLSJiedu = (TextView)findViewById(R.id.tv_number_lishi_jiedu);
    }

    @Override
    public int setContent() {
        return R.layout.ac_personnal;
    }

    @Override
    public void initListener() {
        mBackDetail.setOnClickListener(this);
        mExit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        new RequestTask(context, "/personalCenter/count/get", null, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // Maps only the nested data object, not the whole response, so Person's fields
                // must match the keys inside data.
                JSONObject jo = jsonObject.optJSONObject("data");
                Gson gson= new Gson();
                Person person=gson.fromJson(jo.toString(),Person.class);
                // If these getters return int, appending the empty string matters, because
                // setText(int) treats its argument as a string resource ID.
                mTvNumBYHuifu.setText(person.getAdviceMonth()+"");
                mTvNumLSHuifu.setText(person.getAdviceTotal()+"");
                mTvNumBYJiedu.setText(person.getReportMonth()+"");
                mTvNumLSJiedu.setText(person.getReportTotal()+"");
            }

            @Override
            public void responseException(String errorMessage) {

                // Skips the toast when a failure arrives after the screen has started closing.
                if (!isFinishing()) {
                    CommonUtil.makeCustomerToast(PersonalCenterActivity.this, errorMessage);
                }
            }
        }, false, null).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_bar_layout_left :
                finish();
                break;
            case R.id.action_et_exit_right:
                exitAccount();
                break;
        }
    }

    /**
     * Local logout happens only after the server confirms it. On failure the session stays as it
     * is and the error is shown.
     */
    private void exitAccount() {
        new RequestTask(context, "/doctor/account/loginout", null, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // Clearing the saved password means the next login needs it typed again, while
                // other saved values such as the phone are left alone.
                WYSp.putString(PubConstant.SP_PWD,null);
                // An empty alias replaces the doctor's push alias on this device.
                JPushEngine.getInstance().setAlias(context,"");
                WYApp.getInstance().returnToMain();
                // returnToMain runs before the switch to LoginActivity, and the NemoSDK logout
                // comes last.
                ActivitySwitcher.getInstance().gotoActivity(PersonalCenterActivity.this, LoginActivity.class);
                NemoSDK.getInstance().logout();
            }

            @Override
            public void responseException(String errorMessage) {
                if (!isFinishing()) {
                    ToastUtil.showMessage(context, errorMessage);
                }
            }
        }, false, null).execute();
    }

}
