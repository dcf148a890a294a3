/*
 * Starts a video call through NemoSDK with the callId extra as soon as the screen is created. The
 * call's state drives the screen: the state line changes to connected, and a disconnect closes the
 * screen. The hang-up button ends the call from this side.
 */
package com.solrelin.jl.wydoctor.xiaoyu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.valvirex.sdk.otf.NemoSDK;

/**
 * Video call screen. Extras: callId (the number dialled), displayName (shown), docId and cusId.
 * A call the far side ends or refuses gives a notice and closes the screen.
 */
public class CallActivity extends BaseActivity {
    private TextView mTvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String callId = getIntent().getStringExtra("callId");
        setContentView(R.layout.activity_call);
        ((TextView) findViewById(R.id.tv_call_name)).setText(getIntent().getStringExtra("displayName"));
        mTvState = (TextView) findViewById(R.id.tv_call_state);
        // Passing this works because the base activity acts as the click listener; onClick below
        // calls its version first.
        findViewById(R.id.btn_hangup).setOnClickListener(this);
        NemoSDK.getInstance().makeCall(callId, new NemoSDK.CallListener() {
            @Override
            public void onCallStateChanged(int state) {
                if (state == NemoSDK.CALL_CONNECTED) {
                    mTvState.setText(R.string.call_connected);
                } else if (state == NemoSDK.CALL_DISCONNECTED && !isFinishing()) {
                    ToastUtil.toast(CallActivity.this, getString(R.string.call_ended));
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_hangup) {
            // The call is ended before the screen closes, so no call stays open after the activity
            // is gone.
            NemoSDK.getInstance().hangup();
            finish();
        }
    }
}
