/*
 * Robolectric tests of the home fragment against the server run by the DoctorApi class rule. The
 * first test signs in as a doctor, launches the app and checks the three counts the fragment
 * shows. It then clicks each tile and checks which activity it starts and its "jc" extra. The
 * second test checks that a counts request that fails after the fragment has been removed finishes
 * without throwing. Each test signs in before AppStarter.launch, so the first screen already
 * belongs to that doctor.
 */
package com.solrelin.jl.wydoctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.InterViewListActivity;
import com.solrelin.jl.wydoctor.activity.PersonalCenterActivity;
import com.solrelin.jl.wydoctor.activity.PicConsultingActivity;
import com.solrelin.jl.wydoctor.activity.ReportInterpretationActivity;
import com.solrelin.jl.wydoctor.activity.WarningDataActivity;
import com.solrelin.jl.wydoctor.activity.xuetang.NewXtUserActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /**
     * Reads a view's text by id; the cast throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersCountsAndEachTileOpensItsScreen() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        Activity main = AppStarter.launch();
        // D0001: 3 patients, 2 reports unread, 1 consultation waiting
        assertEquals("3", DoctorApi.await(() -> "0".equals(text(main, R.id.tv_yunfu)) ? null : text(main, R.id.tv_yunfu)));
        // The await above polls until its supplier returns non-null, and the supplier maps the
        // initial "0" to null, so it waits for the first count to arrive. The other two counts are
        // then read without waiting, which assumes they arrive no later than tv_yunfu.
        assertEquals("2 1", text(main, R.id.tv_report) + " " + text(main, R.id.tv_huifu));

        // Each row holds the view id to click, the activity it must start and the expected "jc"
        // extra. Only llayout_registration expects true. A missing extra also reads as false,
        // because false is the default passed to getBooleanExtra.
        Object[][] tiles = {
                {R.id.ac_main_report, ReportInterpretationActivity.class, false},
                {R.id.ll_report, ReportInterpretationActivity.class, false},
                {R.id.llayout_registration, ReportInterpretationActivity.class, true},
                {R.id.llayout_interview, InterViewListActivity.class, false},
                {R.id.llayout_hospital, WarningDataActivity.class, false},
                {R.id.llayout_personal, PersonalCenterActivity.class, false},
                {R.id.llayout_xuetang, NewXtUserActivity.class, false},
                {R.id.ll_huifu, PicConsultingActivity.class, false}};
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click. A click that starts nothing gives null and fails with a NullPointerException
            // on the next line.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
            assertEquals(tile[2], next.getBooleanExtra("jc", false));
        }
    }

    @Test
    public void countsThatFailAfterTheFragmentIsGoneAreDropped() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        PausedExecutorService requests = new PausedExecutorService();
        // Held in the paused executor, the counts request is started while the server is up but
        // only runs once the fragment is gone and the server is stopped.
        ShadowPausedAsyncTask.overrideExecutor(requests); // the counts request waits until runAll
        FragmentManager fragments = ((FragmentActivity) AppStarter.launch()).getSupportFragmentManager();
        // commitNow removes the fragment at once, before the request can run.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.home_layout)).commitNow();
        API.server().stop();
        try {
            // runAll runs the request against the stopped server, and idling the main looper
            // delivers the failure to the removed fragment. The test passes if neither step
            // throws.
            requests.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The server is restarted even if the run throws, because the class rule shares one
            // server across every test in this class.
            API.server().start();
        }
    }
}
