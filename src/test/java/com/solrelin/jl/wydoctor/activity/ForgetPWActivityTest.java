/*
 * Runs the forgotten-password flow against the doctor API, which the class rule starts once for
 * the whole class, so server state such as passwords and SMS codes carries from test to test.
 * changePassword chains ForgetPWActivity (phone and SMS code) into ForgetPWSubActivity (new
 * password twice) and returns the intent that the submit starts. requestCode fetches the code the
 * server issued for the phone. The tests cover a plain change, the expired-appId path into
 * LostTakenActivity, and the toast of each field check.
 */
package com.solrelin.jl.wydoctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.temp.MainActivity;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgotten password (ForgetPWActivity, ForgetPWSubActivity) and the appId recovery it leads to (LostTakenActivity). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPWActivityTest {
    /**
     * One server serves every test here and is stopped after the last one.
     */
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** Types both fields, taps the button and returns the latest toast. */
    private static String fill(Activity a, int field1, String text1, int field2, String text2, int button) {
        ((TextView) a.findViewById(field1)).setText(text1);
        ((TextView) a.findViewById(field2)).setText(text2);
        a.findViewById(button).performClick();
        // If the click showed no toast, this returns an earlier toast's text.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Asks for a code (the button's request is answered once the loading view is gone) and returns it. The button
     * stays off meanwhile and after, so a second tap sends no second request.
     */
    private static String requestCode(Activity a, int button, String phone) throws InterruptedException {
        a.findViewById(button).performClick();
        assertFalse(a.findViewById(button).isEnabled());
        // Waits until the loading view is gone, then reads the code the server keeps for that
        // phone. await gives up after about 10 s and returns null.
        String code = DoctorApi.await(() -> a.findViewById(R.id.ll_loading).getVisibility() == View.GONE ? API.server().smsCode(phone) : null);
        // Still off after the reply, so a second tap cannot send another request.
        assertFalse(a.findViewById(button).isEnabled());
        return code;
    }

    /** A code for the phone, the new password twice; returns the screen the submit opens. */
    private static Intent changePassword(String phone, String password) throws InterruptedException {
        ForgetPWActivity first = Robolectric.buildActivity(ForgetPWActivity.class).setup().get();
        ((TextView) first.findViewById(R.id.fc_et_phonenumber)).setText(phone);
        // requestCode runs as an argument, so the code is requested and received before fill types
        // it and taps next.
        fill(first, R.id.fc_et_phonenumber, phone, R.id.fc_et_yzm, requestCode(first, R.id.fc_btn_pwd, phone), R.id.btn_next);
        // Builds the second screen from the intent the first one started, so whatever extras it
        // carries reach ForgetPWSubActivity.
        ForgetPWSubActivity second = Robolectric.buildActivity(ForgetPWSubActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        fill(second, R.id.sub_et_newpwd, password, R.id.sub_et_newpwd1, password, R.id.btn_submit);
        // peek waits without taking the intent; the get below then takes it, leaving none queued.
        DoctorApi.await(() -> shadowOf(second).peekNextStartedActivity());
        return shadowOf(second).getNextStartedActivity();
    }

    @Test
    public void newPasswordSignsInAndTheOldOneFails() throws Exception {
        // The old password works first, proving the account starts with it.
        assertNotNull(DoctorApi.signIn("13800000002", "654321"));
        assertEquals(LoginActivity.class.getName(), changePassword("13800000002", "888888").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), DoctorApi.signIn("13800000002", "888888").getComponent().getClassName());
        // signIn returns null when no screen opens; the wrong-credentials toast comes from this
        // failed attempt.
        assertNull(DoctorApi.signIn("13800000002", "654321"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredAppIdOpensRecoveryWhichStoresANewAppIdThatSignsIn() throws Exception {
        // With a stored appId of expired and a stored phone, the same submit opens
        // LostTakenActivity instead of the sign-in screen, and that screen is filled with the
        // stored phone.
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "appid", "expired");
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "login_phone_number", "13800000001");
        Intent next = changePassword("13800000001", "777777");
        assertEquals(LostTakenActivity.class.getName(), next.getComponent().getClassName());

        LostTakenActivity lost = Robolectric.buildActivity(LostTakenActivity.class, next).setup().get();
        assertEquals("13800000001", ((TextView) lost.findViewById(R.id.lostaken_et_phonenumber)).getText().toString());
        String code = requestCode(lost, R.id.lostaken_btn_pwd, "13800000001");
        // Clears earlier dialogs, so the dialog awaited next is the one the wrong code opens.
        ShadowDialog.reset();
        // Code 0 is not the issued code, so the server's error comes back in a dialog rather than
        // a toast.
        fill(lost, R.id.lostaken_et_phonenumber, "13800000001", R.id.lostaken_et_yzm, "0", R.id.btn_get_appid);
        Dialog wrong = DoctorApi.await(ShadowDialog::getLatestDialog);
        assertTrue(AppStarter.texts(wrong.getWindow().getDecorView(), new StringBuilder()).toString().contains("验证码错误"));
        fill(lost, R.id.lostaken_et_phonenumber, "13800000001", R.id.lostaken_et_yzm, code, R.id.btn_get_appid);
        assertNotNull(DoctorApi.await(() -> shadowOf(lost).peekNextStartedActivity()));
        assertEquals(LoginActivity.class.getName(), shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
        // The stored appId is replaced, and sign-in then works with 123456 rather than the 777777
        // sent earlier in this test.
        assertNotEquals("expired", PreferencesUtil.getString(lost, "appid"));
        assertEquals(MainActivity.class.getName(), DoctorApi.signIn("13800000001", "123456").getComponent().getClassName());
    }

    @Test
    public void bothStepsCheckTheirFields() {
        ForgetPWActivity first = Robolectric.buildActivity(ForgetPWActivity.class).setup().get();
        // The checks run in this order: empty phone, a seven-digit phone, then an empty code. Each
        // gives its own toast.
        assertEquals("请输入手机号码", fill(first, R.id.fc_et_phonenumber, "", R.id.fc_et_yzm, "123456", R.id.btn_next));
        assertEquals("手机号码格式不正确", fill(first, R.id.fc_et_phonenumber, "1380000", R.id.fc_et_yzm, "123456", R.id.btn_next));
        assertEquals("请输入验证码", fill(first, R.id.fc_et_phonenumber, "13800000001", R.id.fc_et_yzm, "", R.id.btn_next));
        // None of the rejected taps started a screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        // Built without an intent, so these checks need nothing passed on from the first step.
        ForgetPWSubActivity second = Robolectric.buildActivity(ForgetPWSubActivity.class).setup().get();
        assertEquals("请输入新密码", fill(second, R.id.sub_et_newpwd, "", R.id.sub_et_newpwd1, "888888", R.id.btn_submit));
        assertEquals("请再输入新密码", fill(second, R.id.sub_et_newpwd, "888888", R.id.sub_et_newpwd1, "", R.id.btn_submit));
        assertEquals("输入的密码不一致请重新输入", fill(second, R.id.sub_et_newpwd, "888888", R.id.sub_et_newpwd1, "888889", R.id.btn_submit));
    }
}
