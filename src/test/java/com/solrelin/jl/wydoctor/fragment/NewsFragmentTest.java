/*
 * Robolectric tests of the consultation list on the news tab, against the DoctorApi server. They
 * borrow row lookup, waiting and paging helpers from PicConsultingActivityTest. The first test
 * pages through the list, checks the row texts and unread dots, and opens a chat. The second test
 * checks that a failed first load, and a refresh whose reply has no data, still leave a list that
 * loads its next page.
 */
package com.solrelin.jl.wydoctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.PicConsulChatActivity;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

import stub.doctorapi.ConsultPaths;

import static com.solrelin.jl.wydoctor.activity.PicConsultingActivityTest.awaitRows;
import static com.solrelin.jl.wydoctor.activity.PicConsultingActivityTest.footer;
import static com.solrelin.jl.wydoctor.DoctorApi.loadMore;
import static com.solrelin.jl.wydoctor.DoctorApi.pullDown;
import static com.solrelin.jl.wydoctor.activity.PicConsultingActivityTest.row;
import static com.solrelin.jl.wydoctor.activity.PicConsultingActivityTest.tenNewConsultations;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /**
     * Joins every text shown in the row into one string through AppStarter.texts, so assertions
     * can look for names and messages with contains.
     */
    private static String shown(View row) {
        return AppStarter.texts(row, new StringBuilder()).toString();
    }

    @Test
    public void consultationTabPagesAndOpensChat() throws Exception {
        // Ten consultations are added before sign-in. With the doctor's existing ones the list
        // holds 13: a first page of 10, a second of 3, and then an empty third page.
        tenNewConsultations(API.server());
        DoctorApi.signIn("13800000001", "123456");
        Activity main = AppStarter.launch();
        main.findViewById(R.id.news_button).performClick();
        // Idling the main looper runs the work that the tab switch posted, so the list view exists
        // and its first request has started.
        shadowOf(Looper.getMainLooper()).idle();
        RefreshListView list = main.findViewById(R.id.pic_listview_question);
        awaitRows(list, 10);
        String first = shown(row(list, "S100"));
        assertTrue(first, first.contains("刘芳") && first.contains("问题0"));
        // redV is the unread dot; a new consultation shows it.
        assertEquals(View.VISIBLE, row(list, "S100").findViewById(R.id.redV).getVisibility());

        loadMore(list);
        awaitRows(list, 13);
        String waiting = shown(row(list, "S0001"));
        // The expected time is yesterday's date plus 09:31, computed from today, so the check
        // holds whatever day the test runs.
        assertTrue(waiting, waiting.contains("张丽") && waiting.contains("量的血压是135/90，需要去医院吗？")
                && waiting.contains(LocalDate.now().minusDays(1) + " 09:31"));
        assertEquals(View.VISIBLE, row(list, "S0001").findViewById(R.id.redV).getVisibility());
        assertEquals(View.GONE, row(list, "S0002").findViewById(R.id.redV).getVisibility());
        // Opening a row starts the chat with the consultation id and readOnly false, and clears
        // that row's dot (checked below).
        row(list, "S0001").findViewById(R.id.mainRl).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PicConsulChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("S0001", chat.getStringExtra("id"));
        assertFalse(chat.getBooleanExtra("readOnly", true));
        assertEquals(View.GONE, row(list, "S0001").findViewById(R.id.redV).getVisibility());

        loadMore(list);
        // The third page is empty, which the footer reports with this text.
        assertNotNull(DoctorApi.await(() -> footer(list).equals("没有更多数据了") ? true : null));
        pullDown(list);
        // A pull-down reloads from the first page, so the list drops back to 10 rows.
        awaitRows(list, 10);
    }

    @Test
    public void aFailedFirstLoadAndAnEmptyRefreshLeaveAListThatLoadsMore() throws Exception {
        for (int i = 0; i < 10; i++) { // D0002: 11 consultations, two pages
            // Adds the consultations S200 to S209, each sent by patient C0004.
            ConsultPaths.patientSends(API.server(), "C0004", "S20" + i, "问题" + i);
        }
        DoctorApi.signIn("13800000002", "654321");
        Activity main = AppStarter.launch();
        // The server is stopped before the tab opens, so the first load fails; the wait below only
        // confirms that the loading view went away.
        API.server().stop();
        main.findViewById(R.id.news_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View loading = main.findViewById(R.id.ll_loading_blacknumber);
        assertNotNull(DoctorApi.await(() -> loading.getVisibility() == View.GONE ? true : null));
        API.server().start();
        RefreshListView list = main.findViewById(R.id.pic_listview_question);
        // With the server back, a pull-down loads the first page of 10.
        pullDown(list);
        awaitRows(list, 10);

        String appid = PreferencesUtil.getString(main, "appid");
        // The real appid is saved and then put back right after pullDown, so later requests, such
        // as the loadMore below, sign in normally.
        PreferencesUtil.putString(main, "appid", "expired"); // the refresh's reply has no data
        pullDown(list);
        PreferencesUtil.putString(main, "appid", appid);
        TextView state = list.findViewById(R.id.refresh_header_tv_state);
        // The header text returning to 下拉刷新 marks the empty refresh as finished.
        assertNotNull(DoctorApi.await(() -> state.getText().toString().equals("下拉刷新") ? true : null));
        // The extra second lets the header's hide animation end before loadMore.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the header slides away
        loadMore(list);
        // 10 + 1 = 11: after the empty refresh, loadMore still fetches the second page.
        awaitRows(list, 11);
    }
}
