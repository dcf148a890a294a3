/*
 * Covers the registration screen: picking a hospital from the popup list, requesting an SMS code
 * with its countdown, registering and then signing in with the new account, and the notice for
 * each invalid field. until wraps DoctorApi.await and moves the main looper's clock forward on
 * each look, so spinner layout and countdown ticks happen while it waits. register fills all five
 * fields, clicks the button and returns the latest toast.
 */
package com.solrelin.jl.wydoctor.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.temp.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();
    /**
     * Phone number of the account created in the first test and used in the field checks.
     */
    private static final String PHONE = "13800000009";

    /** Like DoctorApi.await, with the looper's clock running (spinner layout passes, countdown ticks). */
    private static <T> T until(Supplier<T> value) throws InterruptedException {
        return DoctorApi.await(() -> {
            // Each look advances 50 ms of looper time, so a wait of n looks moves the clock n × 50
            // ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return value.get();
        });
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Opens the screen, lets the spinners settle on the first county and picks its first hospital from the list. */
    private static RegisterActivity withHospital() throws InterruptedException {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The arrow is clicked on every look until the latest popup's list has entries, since the
        // hospital list fills only after the county spinner has settled.
        ListView list = until(() -> {
            a.findViewById(R.id.register_arrow_hosptal).performClick();
            ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            return l.getAdapter().getCount() > 0 ? l : null;
        });
        // Position 0 picks the first hospital, whose name then fills the hospital field.
        list.performItemClick(null, 0, 0);
        return a;
    }

    private static String register(Activity a, String hospital, String phone, String pwd, String pwds, String code) {
        type(a, R.id.register_edit_hosptal, hospital);
        type(a, R.id.register_et_phone, phone);
        type(a, R.id.register_et_pwd, pwd);
        type(a, R.id.register_et_pwds, pwds);
        type(a, R.id.register_et_yzm, code);
        a.findViewById(R.id.btn_register).performClick();
        // Field checks toast at once, so the latest toast after the click answers this set of
        // fields.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersWithTheSentCodeAndTheNewAccountSignsIn() throws Exception {
        RegisterActivity a = withHospital();
        assertEquals("南关区妇幼保健院", ((TextView) a.findViewById(R.id.register_edit_hosptal)).getText().toString());
        type(a, R.id.register_et_phone, PHONE);
        type(a, R.id.register_et_pwd, "abc123");
        type(a, R.id.register_et_pwds, "abc123");
        Button getCode = a.findViewById(R.id.btn_yzm);
        getCode.performClick();
        assertFalse(getCode.isEnabled()); // one request at a time
        TextView code = a.findViewById(R.id.register_et_yzm);
        // The code reaches the field from the server's reply and must equal the code the server
        // recorded for this phone.
        assertNotNull(until(() -> code.getText().length() > 0 ? true : null));
        assertEquals(API.server().smsCode(PHONE), code.getText().toString());
        // One second in, the countdown reads 59 and the button stays disabled; 60 more seconds
        // enable it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", getCode.getText().toString());
        assertFalse(getCode.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        getCode.performClick(); // a second code counts down again
        assertNotNull(until(() -> getCode.getText().toString().endsWith("秒后重发") ? true : null));
        // The field now holds the second code the server sent, replacing the first.
        assertEquals(API.server().smsCode(PHONE), code.getText().toString());

        // The form still holds the phone, passwords and latest code; success returns to login with
        // a toast, and the new account then signs in to MainActivity.
        a.findViewById(R.id.btn_register).performClick();
        assertNotNull(until(() -> shadowOf(a).peekNextStartedActivity()));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), DoctorApi.signIn(PHONE, "abc123").getComponent().getClassName());
    }

    @Test
    public void registerChecksItsFields() throws Exception {
        RegisterActivity a = withHospital();
        assertEquals("请选择医院", register(a, "", PHONE, "abc123", "abc123", "123456"));
        assertEquals("您输入的手机号码格式不对", register(a, "南关区妇幼保健院", "1380000", "abc123", "abc123", "123456"));
        assertEquals("密码不能为空", register(a, "南关区妇幼保健院", PHONE, "", "abc123", "123456"));
        assertEquals("请再次输入密码", register(a, "南关区妇幼保健院", PHONE, "abc123", "", "123456"));
        assertEquals("密码不一致，请重新设置", register(a, "南关区妇幼保健院", PHONE, "abc123", "abc124", "123456"));
        // A typed name that was not picked from the list gets the same notice as an empty field.
        assertEquals("请选择医院", register(a, "别处的医院", PHONE, "abc123", "abc123", "123456"));
        assertEquals("验证码不能为空", register(a, "南关区妇幼保健院", PHONE, "abc123", "abc123", ""));
    }
}
