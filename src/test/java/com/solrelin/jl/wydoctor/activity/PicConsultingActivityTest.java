/*
 * Tests the doctor's list of picture consultations: paging through a RefreshListView, the dialog
 * for a session another doctor has locked, opening a chat with its read-only flag, and the end of
 * loading when the first list request fails. The public helpers unwrap the list's
 * HeaderViewListAdapter to count, find and draw rows and to read the footer hint.
 * tenNewConsultations adds enough sessions to make the list run past one page.
 */
package com.solrelin.jl.wydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.domain.AdiceList;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stub.doctorapi.ConsultPaths;
import stub.doctorapi.DoctorApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.solrelin.jl.wydoctor.DoctorApi.loadMore;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicConsultingActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** Ten new consultations of 刘芳 (S100..S109), so that the doctor's list has two pages. */
    public static void tenNewConsultations(DoctorApiServer server) {
        for (int i = 0; i < 10; i++) {
            // Each send comes from patient C0002 with a new id, creating a new session.
            ConsultPaths.patientSends(server, "C0002", "S10" + i, "问题" + i);
        }
    }

    public static BaseAdapter rows(RefreshListView list) {
        // The list wraps its adapter to add header and footer views, and the wrapped adapter
        // counts only consultation rows; null until the first load sets an adapter.
        return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static void awaitRows(RefreshListView list, int count) throws InterruptedException {
        // Waits for an exact count, so a list holding more rows than expected never passes.
        assertNotNull(DoctorApi.await(() -> rows(list) != null && rows(list).getCount() == count ? true : null));
    }

    /** The row of a consultation, as the list draws it. */
    public static View row(RefreshListView list, String sessionId) {
        // Searches by sessionId because row order comes from the server, and draws the match
        // fresh; an id not in the list fails the test.
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (((AdiceList.DataBean) rows(list).getItem(i)).sessionId.equals(sessionId)) {
                return rows(list).getView(i, null, list);
            }
        }
        throw new AssertionError(sessionId + " not listed");
    }

    public static String footer(RefreshListView list) {
        return ((TextView) list.findViewById(R.id.footer_hint_textview)).getText().toString();
    }

    private static String lockedBy(String sessionId) {
        synchronized (API.server()) {
            JsonElement holder = API.server().find("sessions", "sessionId", sessionId).get("lockedBy");
            return holder == null ? "" : holder.getAsString();
        }
    }

    @Test
    public void listsPagesLocksAndOpensChat() throws Exception {
        tenNewConsultations(API.server());
        // Signing in as the second doctor and locking S100 leaves it held by D0002; signing back
        // in as the first doctor then finds it locked by someone else.
        DoctorApi.signIn("13800000002", "654321");
        CommonUtil.lockSessionId(RuntimeEnvironment.getApplication(), "S100");
        assertNotNull(DoctorApi.await(() -> lockedBy("S100").equals("D0002") ? true : null));
        DoctorApi.signIn("13800000001", "123456");

        Activity screen = Robolectric.buildActivity(PicConsultingActivity.class).setup().get();
        RefreshListView list = screen.findViewById(R.id.pic_listview_question);
        // The first page shows 10 and loading more gives 13, so three older sessions follow the
        // ten new ones; a third load finds nothing more and changes the footer hint.
        awaitRows(list, 10);
        loadMore(list);
        awaitRows(list, 13);
        loadMore(list);
        assertNotNull(DoctorApi.await(() -> footer(list).equals("没有更多数据了") ? true : null));

        // Tapping a session locked by another doctor shows a dialog instead of opening it; its
        // text is read from the dialog's decor view.
        row(list, "S100").findViewById(R.id.ll_item).performClick();
        assertNotNull(DoctorApi.await(() -> ShadowDialog.getLatestDialog()));
        String message = AppStarter.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(message, message.contains("您点击的信息正在被其他医生正在查看"));

        // S0003 is not locked, so tapping it opens the chat and locks it for D0001, with the
        // session id and readOnly true in the intent.
        row(list, "S0003").findViewById(R.id.ll_item).performClick();
        Intent[] next = new Intent[1];
        // The array keeps the first intent found, because getNextStartedActivity removes it from
        // the queue and would return null on a later look.
        Intent chat = DoctorApi.await(() -> next[0] != null ? next[0] : (next[0] = shadowOf(screen).getNextStartedActivity()));
        assertEquals(PicConsulChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("S0003", chat.getStringExtra("id"));
        assertTrue(chat.getBooleanExtra("readOnly", false));
        assertEquals("D0001", lockedBy("S0003"));
    }

    @Test
    public void firstLoadFailureEndsLoading() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        // A non-object entry in the sessions collection makes the list request fail; it is added
        // under the server lock and removed in finally, so other tests see the collection
        // unchanged.
        JsonArray sessions = API.server().list("sessions");
        synchronized (API.server()) {
            sessions.add("unreadable"); // a record the stand-in can't read: the list request fails (HTTP 400)
        }
        try {
            Activity screen = Robolectric.buildActivity(PicConsultingActivity.class).setup().get();
            // The loading view turning GONE shows that loading ended despite the failure; the
            // failure toast is checked after that.
            assertNotNull(DoctorApi.await(() -> screen.findViewById(R.id.ll_loading_blacknumber).getVisibility() == View.GONE ? true : null));
            assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (API.server()) {
                sessions.remove(sessions.size() - 1);
            }
        }
    }
}
