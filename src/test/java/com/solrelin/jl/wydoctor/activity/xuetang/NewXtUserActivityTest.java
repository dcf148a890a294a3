/*
 * Robolectric tests for the glucose user list screen. It has three tabs, pic_lv0 to pic_lv2, and
 * each is a RefreshListView filled from the server. The tests sign in, open the screen, then
 * switch tabs, pull down and load more. The rows() helper waits until a list reaches a given row
 * count and returns its texts. Patient data is changed on the server under its lock to make a
 * request fail and then succeed again. The checks cover ten-row pages, the failure and end hints
 * in the footer, a refresh that goes back to page one, each tab's own page count, and the intent
 * that opens a user's detail. A new DoctorApi rule for each test keeps one test's handlers and
 * edits out of the other.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import stub.doctorapi.DoctorApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.solrelin.jl.wydoctor.DoctorApi.loadMore;
import static com.solrelin.jl.wydoctor.DoctorApi.pullDown;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewXtUserActivityTest {
    @Rule
    public final DoctorApi API = new DoctorApi(); // a fresh stand-in for each test

    /** The texts of the list's rows, once it has the given number of rows. */
    private static String rows(RefreshListView lv, int count) throws InterruptedException {
        // The lambda returns null until the list has an adapter with exactly count data rows.
        // Unwrapping the HeaderViewListAdapter leaves out the refresh header and load-more footer,
        // so a count of 0 yields "".
        return DoctorApi.await(() -> {
            ListAdapter a = lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
            if (a == null || a.getCount() != count) {
                return null;
            }
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < count; i++) {
                // Each row is inflated fresh. The expected strings show one line per text the row
                // displays.
                AppStarter.texts(a.getView(i, null, lv), out);
            }
            return out.toString();
        });
    }

    @Test
    public void listsUsersByStatusAndTypeTenAPageWithRefreshAndLoadMore() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        Activity main = AppStarter.launch();
        // Tapping llayout_xuetang on the main screen starts the list screen, which is then built
        // from the captured intent.
        main.findViewById(R.id.llayout_xuetang).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        NewXtUserActivity list = Robolectric.buildActivity(NewXtUserActivity.class, next).setup().get();

        RefreshListView abnormal = list.findViewById(R.id.pic_lv0);
        // Expected rows use LocalDate.now(), so the served readings are dated relative to the day
        // the test runs.
        assertEquals("张丽\n早餐后：8.9 mmol/L\n最近记录：" + LocalDate.now() + " 09:30\n", rows(abnormal, 1));
        list.findViewById(R.id.tv_middle_tab_two).performClick();
        assertEquals("刘芳\n早餐前：4.5 mmol/L\n最近记录：" + LocalDate.now() + " 07:00\n", rows(list.findViewById(R.id.pic_lv1), 1));
        list.findViewById(R.id.tv_middle_tab_three).performClick();
        RefreshListView untested = list.findViewById(R.id.pic_lv2);
        assertEquals("陈静\n已5天未测血糖\n", rows(untested, 1));

        list.findViewById(R.id.tvUsers).performClick();
        // After tvUsers is tapped, the untested tab holds a full first page of ten rows.
        String first = rows(untested, 10);
        assertTrue(first.startsWith("陈静\n已5天未测血糖\n孙娜\n已3天未测血糖\n"));
        TextView hint = untested.findViewById(R.id.footer_hint_textview);
        JsonObject sun = API.server().find("patients", "cusId", "C0005");
        String since = sun.get("xtOn").getAsString();
        // The edit is made while holding the server's lock so it cannot interleave with a request
        // being served. The later line restores the saved value the same way.
        synchronized (API.server()) { sun.addProperty("xtOn", "-"); } // the stand-in fails on every list
        loadMore(untested);
        // A failed load shows "加载失败" in the footer hint and leaves the rows as they were.
        assertEquals("加载失败", DoctorApi.await(() -> hint.getText().toString().equals("加载失败") ? "加载失败" : null));
        synchronized (API.server()) { sun.addProperty("xtOn", since); }
        loadMore(untested); // page 2 again
        // The failed page is asked for again, not skipped: 10 rows plus the 3 of page 2 make 13.
        String all = rows(untested, 13);
        assertEquals(first + "沈洁\n已12天未测血糖\n韩露\n已13天未测血糖\n杨柳\n已14天未测血糖\n", all);
        loadMore(untested);
        // A load past the last page sets the footer hint to "没有更多数据了" and adds no rows.
        DoctorApi.await(() -> hint.getText().toString().equals("没有更多数据了") ? hint : null);
        assertEquals("没有更多数据了", hint.getText().toString());
        assertEquals(all, rows(untested, 13));

        // Pulling down reloads page one alone, so the list falls back to the same ten rows as
        // before.
        pullDown(untested);
        assertEquals(first, rows(untested, 10));
        list.findViewById(R.id.tv_middle_tab_two).performClick();
        assertEquals("刘芳\n早餐前：4.5 mmol/L\n最近记录：" + LocalDate.now() + " 07:00\n赵敏\n晚餐前：5 mmol/L\n最近记录：" + LocalDate.now() + " 17:30\n", rows(list.findViewById(R.id.pic_lv1), 2));
        list.findViewById(R.id.tv_middle_tab_three).performClick();
        loadMore(untested);
        assertEquals(all, rows(untested, 13));
        // getCount counts the ListView's own header and footer as well, so 13 data rows give 15.
        assertEquals(13 + 2, untested.getCount()); // the rows the list shows, with its header and footer
        list.findViewById(R.id.tv_middle_tab_two).performClick();
        // Refreshing tab two must not reset tab three's page. The next load on tab three still
        // asks for page 3, which is empty.
        pullDown(list.findViewById(R.id.pic_lv1));
        list.findViewById(R.id.tv_middle_tab_three).performClick();
        loadMore(untested); // page 3 of this tab: none
        DoctorApi.await(() -> hint.getText().toString().equals("没有更多数据了") ? hint : null);
        assertEquals(all, rows(untested, 13));

        ((HeaderViewListAdapter) abnormal.getAdapter()).getWrappedAdapter().getView(0, null, abnormal).findViewById(R.id.ll_item).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(XuetangUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C0001", detail.getStringExtra("cusId"));
    }

    @Test
    public void pullRefreshesItsOwnTabAfterASwitchAndAReplyWithoutUsersEmptiesIt() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        NewXtUserActivity list = Robolectric.buildActivity(NewXtUserActivity.class).setup().get();
        RefreshListView abnormal = list.findViewById(R.id.pic_lv0);
        rows(abnormal, 1);
        TextView state = abnormal.findViewById(R.id.refresh_header_tv_state);
        // The tab switch runs when the main looper reaches 1000 ms, while the pull on tab one is
        // still in progress.
        new Handler(Looper.getMainLooper()).postDelayed(() -> list.findViewById(R.id.tv_middle_tab_two).performClick(), 1000);
        pullDown(abnormal); // tab two is opened a second after the pull, before its request
        // The header text returning to "下拉刷新" shows the pull on tab one finished even though tab
        // two was opened during it.
        assertEquals("下拉刷新", DoctorApi.await(() -> state.getText().toString().equals("下拉刷新") ? "下拉刷新" : null));
        assertEquals("刘芳\n早餐前：4.5 mmol/L\n最近记录：" + LocalDate.now() + " 07:00\n", rows(list.findViewById(R.id.pic_lv1), 1));

        // From here every list request gets a successful reply with no users.
        API.server().handle("/test/xt/customer/list", r -> DoctorApiServer.ok(null));
        list.findViewById(R.id.tv_middle_tab_one).performClick();
        pullDown(abnormal);
        // A reply without users empties the tab instead of keeping the old row.
        assertEquals("", rows(abnormal, 0));
        pullDown(abnormal);
        // A pull on the empty list still brings the header back to its idle text.
        assertEquals("下拉刷新", DoctorApi.await(() -> state.getText().toString().equals("下拉刷新") ? "下拉刷新" : null));
    }
}
