/*
 * Robolectric tests of how RequestTask hands a server reply to its RequestListener. A reply with
 * code 000000 goes to responseResult. A rejected login goes to responseException with the server's
 * message. A request sent with an unknown appid shows a re-login dialog, and confirming it clears
 * the stored password, starts LoginActivity and finishes the activity.
 */
package com.solrelin.jl.wydoctor.net;

import android.app.Dialog;
import android.content.Context;

import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.activity.LoginActivity;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();
    /**
     * Holds whatever the listener received last: a JSONObject from responseResult or a String from
     * responseException. It stays null until then, so await can poll it.
     */
    private final AtomicReference<Object> got = new AtomicReference<>();
    private final RequestTask.RequestListener listener = new RequestTask.RequestListener() {
        @Override
        public void responseResult(JSONObject jsonObject) {
            got.set(jsonObject);
        }

        @Override
        public void responseException(String error) {
            got.set(error);
        }
    };

    @Test
    public void code000000ReachesResponseResultAnotherCodeResponseExceptionWithItsMessage() throws Exception {
        Context ct = RuntimeEnvironment.getApplication();
        JSONObject body = new JSONObject().put("account", "13800000001").put("password", "123456");
        new RequestTask(ct, "/doctor/account/appId_v1", body, listener, false, null).execute();
        assertEquals("000000", ((JSONObject) DoctorApi.await(got::get)).getString("code"));

        // Cleared so the next await waits for the second reply rather than returning the first.
        got.set(null);
        // The same body with the password changed is sent again, so the server rejects the login.
        body.put("password", "000000");
        new RequestTask(ct, "/doctor/account/appId_v1", body, listener, false, null).execute();
        assertEquals("账号或密码错误", DoctorApi.await(got::get));
    }

    @Test
    public void sys000106ShowsTheReLoginPrompt() throws Exception {
        // A real activity gives the dialog a window, and lets the test check the LoginActivity
        // start and isFinishing.
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        // Stored first so the test can see the prompt clear it.
        WYSp.putString("sp.pwd", "123456");
        PreferencesUtil.putString(activity, "appid", "unknown");
        new RequestTask(activity, "/homepage/count/get", null, listener, false, null).execute();
        Dialog prompt = DoctorApi.await(ShadowDialog::getLatestDialog);

        // Confirming the prompt calls neither listener method, clears the saved password, starts
        // LoginActivity and finishes the activity.
        prompt.findViewById(com.bridarix.R.id.btn_positive).performClick();
        assertNull(got.get());
        assertEquals("", WYSp.getString("sp.pwd", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
