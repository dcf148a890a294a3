/*
 * Drives the login screen under Robolectric against the DoctorApi class rule. It checks what a
 * successful sign-in stores, the notices for empty fields, a refused password on both app-id
 * paths, renewal of an expired app id, and the notice shown when the login reply is too short. tap
 * builds a fresh activity, fills both fields and clicks, so each call starts from a new screen.
 * Several tests sign in through DoctorApi.signIn first, so that a stored app id decides which
 * request the next tap makes.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.widget.EditText;

import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.temp.MainActivity;
import com.solrelin.jl.wydoctor.utils.MD5Utils;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.doctorapi.DoctorApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /**
     * Returns the activity so callers can inspect its views and started intents; checks that
     * depend on a server reply go through DoctorApi.await.
     */
    private static LoginActivity tap(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phonenumber)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /**
     * Reads from the Robolectric application, so values saved by a login are visible after its
     * screen is gone.
     */
    private static String pref(String key) {
        return PreferencesUtil.getString(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void signInStoresTheDoctorAndOpensTheMainScreen() throws Exception {
        Intent next = DoctorApi.signIn("13800000001", "123456");
        // A successful login must lead to MainActivity and leave the doctor's id and name in
        // PreferencesUtil and the password as typed in WYSp under sp.pwd.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("D0001", pref("docId"));
        assertEquals("王医生", pref("name"));
        assertEquals("123456", WYSp.getString("sp.pwd", ""));
    }

    @Test
    public void emptyFieldsShowTheirNoticeAndShake() {
        // Validation happens before any request, so the toast is read at once without awaiting;
        // the shake shows up as an animation set on the offending field.
        LoginActivity login = tap("", "123456");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.login_et_phonenumber).getAnimation());

        // A second fresh screen with only the password empty; the last check proves this tap
        // started no activity.
        login = tap("13800000001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.login_et_password).getAnimation());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = tap("13800000002", "000000"); // no appId yet: appId_v1 refuses
        // Awaited because this refusal toast appears only after the server answers.
        assertEquals("账号或密码错误", DoctorApi.await(ShadowToast::getTextOfLatestToast));

        // Signing in with this account stores a current app id, so the next tap skips that step
        // and the refusal comes from the login reply instead; the reset keeps the await from
        // matching the first toast.
        assertNotNull(DoctorApi.signIn("13800000002", "654321"));
        ShadowToast.reset();
        login = tap("13800000002", "000000"); // appId current: login's AES reply refuses
        assertEquals("账号或密码错误", DoctorApi.await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void expiredAppIdFetchesANewOneAndSignsIn() throws Exception {
        // An app id of "expired", a stored code hash and a stored phone set up the renewal path;
        // after signIn the app id must have been replaced.
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "appid", "expired");
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "yzm", MD5Utils.encode("000000"));
        WYSp.putString("sp.phone", "13800000001");
        Intent next = DoctorApi.signIn("13800000001", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("expired", pref("appid"));
    }

    @Test
    public void aShortLoginReplyShowsTheNetworkNotice() throws Exception {
        assertNotNull(DoctorApi.signIn("13800000001", "123456")); // appId current: the tap goes to login
        // A second server from DoctorApi.start answers the login path with an empty JSON object;
        // the finally block restores the shared server so later tests in the class can still reach
        // it.
        API.server().stop();
        DoctorApiServer shortReplies = DoctorApi.start();
        shortReplies.handle("/doctor/account/login", r -> "{}");
        try {
            LoginActivity login = tap("13800000001", "123456");
            assertEquals("网络异常", DoctorApi.await(ShadowToast::getTextOfLatestToast));
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            shortReplies.stop();
            API.server().start();
        }
    }
}
