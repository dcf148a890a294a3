package com.solrelin.jl.wydoctor.xiaoyu;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.R;
import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    private CallActivity start(String callId) {
        Intent intent = new Intent().putExtra("callId", callId).putExtra("displayName", "王医生")
                .putExtra("docId", "d1").putExtra("cusId", "c1");
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    @Test
    public void emptyCallIdCloses() {
        assertTrue(start("").isFinishing());
    }

    @Test
    public void dialsShowsStateAndHangUpCloses() {
        NemoSDK.getInstance().loginExternalAccount("王医生", "d1", new ConnectNemoCallback() {
            @Override
            public void onFailed(int errorCode) {
            }

            @Override
            public void onSuccess(LoginResponseData data, boolean isDetectingNetworkTopology) {
            }

            @Override
            public void onNetworkTopologyDetectionFinished(LoginResponseData data) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        CallActivity activity = start("10086");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王医生", ((TextView) activity.findViewById(R.id.tv_call_name)).getText().toString());
        assertEquals(activity.getString(R.string.call_connected), ((TextView) activity.findViewById(R.id.tv_call_state)).getText().toString());
        activity.findViewById(R.id.btn_hangup).performClick();
        assertTrue(activity.isFinishing());
    }
}
