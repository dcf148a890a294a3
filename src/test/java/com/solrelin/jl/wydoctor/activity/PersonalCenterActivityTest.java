/*
 * Checks the personal-centre screen of a signed-in doctor: the four reply and report counts it
 * loads, and that its exit action returns to login and undoes each sign-in the app made.
 * AppStarter.launch runs first and the test waits for the jpush.successed flag, so the later
 * checks of the push alias and that flag show a real change.
 */
package com.solrelin.jl.wydoctor.activity;

import android.os.Looper;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    private static String text(PersonalCenterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsAndLogOutSignsOutEverywhere() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        AppStarter.launch();
        // The supplier returns null until the flag turns true, which is how DoctorApi.await is
        // told to keep waiting.
        assertNotNull(DoctorApi.await(() -> WYSp.getBoolean("jpush.successed", false) ? true : null));
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // D0001: consultations replied this month 1, ever 2; reports read this month 1, ever 2
        assertEquals("2", DoctorApi.await(() -> "0".equals(text(center, R.id.tv_number_lishi_huifu)) ? null : text(center, R.id.tv_number_lishi_huifu)));
        // Once the all-time reply count has left its initial "0", the other three counts are read
        // and joined with spaces so one assertion covers them all.
        assertEquals("1 1 2", text(center, R.id.tv_number_benyue_huifu) + " " + text(center, R.id.tv_number_benyue_jiedu)
                + " " + text(center, R.id.tv_number_lishi_jiedu));

        center.findViewById(R.id.action_et_exit_right).performClick();
        assertNotNull(DoctorApi.await(() -> shadowOf(center).peekNextStartedActivity()));
        assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // Idling the main looper lets the logout's posted work finish before the stored password,
        // push alias and flag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", WYSp.getString("sp.pwd", ""));
        assertEquals("", JPushInterface.getAlias());
        assertFalse(WYSp.getBoolean("jpush.successed", true));
        // A one-element array lets the lambda record the call state; with the call account logged
        // out, the call must end as disconnected.
        int[] call = new int[1];
        NemoSDK.getInstance().makeCall("10086", state -> call[0] = state); // ends at once: no account logged in
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NemoSDK.CALL_DISCONNECTED, call[0]);
        // With no sign-in left, launching again must land on the login screen.
        assertEquals(LoginActivity.class, AppStarter.launch().getClass());
    }
}
