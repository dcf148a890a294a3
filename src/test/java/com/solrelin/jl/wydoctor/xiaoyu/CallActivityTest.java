/*
 * Robolectric tests of starting video calls from the interview list and detail screens. The first
 * test starts from a signed-out video SDK. It dials a waiting row, checks the call intent's
 * extras, checks that the call screen shows the doctor's name and the connected state, and checks
 * that hang-up finishes it. The second test covers the cases that must not call: the other row
 * states, incomplete detail items and a missing stored docId.
 */
package com.solrelin.jl.wydoctor.xiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.InterViewListActivityTest;
import com.solrelin.jl.wydoctor.activity.InterviewDetailActivity;
import com.solrelin.jl.wydoctor.activity.LoginActivity;
import com.solrelin.jl.wydoctor.domain.VideoItem;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** From the waiting row: the SDK, signed out, signs in with the stored doctor, then the call dials and shows. */
    @Test
    public void waitingRowSignsInDialsAndHangUpCloses() throws Exception {
        // Signing out first makes the click go through the SDK sign-in before dialing.
        NemoSDK.getInstance().logout();
        ListView rows = InterViewListActivityTest.openList();
        InterViewListActivityTest.text(rows, 0, R.id.turnOnTheVideoTv).performClick();
        // peekNextStartedActivity leaves the intent in place and returns null until the start
        // happens, so await polls until the call is started.
        Intent call = DoctorApi.await(() -> shadowOf((Activity) rows.getContext()).peekNextStartedActivity());
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("90000001", call.getStringExtra("callId"));
        assertEquals("D0001", call.getStringExtra("docId"));
        assertEquals("C0001", call.getStringExtra("cusId"));
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        // Idling lets the posted sign-in and dial results reach the screen before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王医生", ((TextView) activity.findViewById(R.id.tv_call_name)).getText().toString());
        assertEquals(activity.getString(R.string.call_connected), ((TextView) activity.findViewById(R.id.tv_call_state)).getText().toString());
        activity.findViewById(R.id.btn_hangup).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Only a waiting consultation with call number, doctor name and docId calls, and only with a stored doctor. */
    @Test
    public void callRules() throws Exception {
        ListView rows = InterViewListActivityTest.openList();
        Activity list = (Activity) rows.getContext();
        // Clears the activity starts left by opening the list, so the null check below covers only
        // these clicks.
        shadowOf(list).clearNextStartedActivities();
        // Indexed by row: rows 1 to 3 each must show their notice, and index 0 is unused because
        // the loop starts at 1.
        String[] stateNotices = {null, "未开始", "已过期", "已结束"};
        for (int i = 1; i < 4; i++) {
            InterViewListActivityTest.text(rows, i, R.id.turnOnTheVideoTv).performClick();
            assertEquals(stateNotices[i], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(list).getNextStartedActivity());

        // Each entry holds the state, xyId, svYsxm, docId and the expected toast. With state 9
        // even a complete item gives 异常. With state 1, each empty field gives its own notice.
        String[][] details = {{"9", "x1", "王医生", "d1", "异常"}, {"1", "", "王医生", "d1", "呼叫号为空"},
                {"1", "x1", "", "d1", "医生姓名为空"}, {"1", "x1", "王医生", "", "医生id为空"}};
        for (String[] d : details) {
            VideoItem item = new VideoItem();
            item.state = Integer.parseInt(d[0]);
            item.xyId = d[1];
            item.svYsxm = d[2];
            item.docId = d[3];
            InterviewDetailActivity detail = Robolectric.buildActivity(InterviewDetailActivity.class,
                    new Intent().putExtra("videoItem", item)).setup().get();
            detail.findViewById(R.id.action_bar_layout_right).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(d[4], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(detail).getNextStartedActivity());
        }

        // With the stored docId empty, the waiting row's click asks for a new login: it shows the
        // toast, starts LoginActivity and finishes the list.
        PreferencesUtil.putString(list, "docId", "");
        InterViewListActivityTest.text(rows, 0, R.id.turnOnTheVideoTv).performClick();
        assertEquals("账号信息为空,请重新登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
