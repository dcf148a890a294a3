/*
 * Robolectric test of the app's push receiver and its alias. After sign-in and launch, the push
 * alias must equal the doctor's phone number. The helper open imitates the broadcast sent when a
 * notification is opened. A notification with key doctor_report_warning must open the report list,
 * and one with doctor_news must start nothing.
 */
package com.solrelin.jl.wydoctor.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.activity.ReportInterpretationActivity;
import com.solrelin.jl.wydoctor.cache.WYSp;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** The push client's broadcast when the doctor opens a notification with this extra. */
    private static Intent open(Application app, String extra) {
        // The category and the package are both set to the app's package, so the broadcast reaches
        // the app's own receiver.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        // Idling the main looper runs the receiver. The returned intent is the next activity it
        // started, or null if it started none.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aliasIsTheDoctorsPhoneAndAWarningPushOpensTheReportList() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        AppStarter.launch();
        // The alias is read only once jpush.successed is stored as true; until then await keeps
        // polling.
        assertEquals("13800000001", DoctorApi.await(() -> WYSp.getBoolean("jpush.successed", false) ? JPushInterface.getAlias() : null));

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ReportInterpretationActivity.class.getName(), open(app, "{\"key\":\"doctor_report_warning\"}").getComponent().getClassName());
        // Each call removes the intent it returns, so the null here means this second broadcast
        // started nothing.
        assertNull(open(app, "{\"key\":\"doctor_news\"}"));
    }
}
