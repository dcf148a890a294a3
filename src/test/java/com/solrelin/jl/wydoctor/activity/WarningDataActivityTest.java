/*
 * Tests the warning-data screen: a four-tab pager whose fragments each hold a RefreshListView
 * filled from the server in pages of ten. The helpers sign in and open the screen from the main
 * screen's tile, find a tab by its fragment's class, and poll lists until they show a given number
 * of data rows. The tests cover paging and the end of the list, highlighting on either side of the
 * value limits, reloading after a warning is signed, failures raised through a refused appid, and
 * the adapter keeping its rows when handed them again. Every test opens a fresh screen, so none
 * depends on another's order, apart from the server state held by the class rule.
 */
package com.solrelin.jl.wydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.WarningDataTaiXinListAdapter;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiDongListFragment;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiJianListFragment;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiXinListFragment;
import com.solrelin.jl.wydoctor.fragment.WarningDataXueYaListFragment;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.solrelin.jl.wydoctor.DoctorApi.loadMore;
import static com.solrelin.jl.wydoctor.DoctorApi.pullDown;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WarningDataActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** The screen of {@link #screen()}. */
    static WarningDataActivity open() throws Exception {
        return screen().get();
    }

    /** Signs in, starts the app and opens 远程报警 on the main screen. */
    static ActivityController<WarningDataActivity> screen() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        Activity home = AppStarter.launch();
        home.findViewById(R.id.llayout_hospital).performClick();
        // Builds the activity from the intent the tile started, which gives the caller an
        // ActivityController to drive recreate, pause, stop and destroy.
        return Robolectric.buildActivity(WarningDataActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** The view of the tab whose fragment has this class. */
    private static View tab(WarningDataActivity activity, Class<? extends Fragment> tab) {
        // Returns null when no attached fragment has the class; callers then fail with a
        // NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The list of the tab whose fragment has this class, once it shows n rows (n < 0: any). */
    static RefreshListView list(WarningDataActivity activity, Class<? extends Fragment> tab, int n) throws Exception {
        RefreshListView l = tab(activity, tab).findViewById(R.id.mList);
        // n < 0 waits for any row at all; otherwise the wait ends only at exactly n rows.
        return DoctorApi.await(() -> (n < 0 ? rows(l) > 0 : rows(l) == n) ? l : null);
    }

    static int rows(ListView l) {
        // The adapter count includes header and footer views, so they are subtracted.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    static View row(ListView l, int i) {
        // i counts data rows only. The header count is added to reach the adapter position, e.g.
        // with one header, data row 0 is at position 1.
        return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String footer(ListView l) {
        // The last adapter position is the footer, whose hint shows either the end-of-list text or
        // the failure text.
        return text(l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l), R.id.footer_hint_textview);
    }

    @Test
    public void fourTabsListTenAPageWithRefreshLoadMoreAndEnd() throws Exception {
        WarningDataActivity activity = open();
        TabLayout tabs = activity.findViewById(R.id.tlWarningData);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // The four tabs in order; the fetal-monitoring tab is first.
        assertEquals(Arrays.asList("胎监预警", "胎心预警", "血压预警", "胎动预警"), titles);
        assertNotNull(list(activity, WarningDataTaiXinListFragment.class, 4));
        assertNotNull(list(activity, WarningDataXueYaListFragment.class, 4));
        assertNotNull(list(activity, WarningDataTaiDongListFragment.class, 2));

        // The first tab loads exactly one page of ten.
        RefreshListView l = list(activity, WarningDataTaiJianListFragment.class, 10);
        assertNotNull(l);
        loadMore(l);
        int all = DoctorApi.await(() -> rows(l) > 10 ? rows(l) : null);
        // A second load reaches the end. The footer changes, and the row count must stay what the
        // first extra page produced.
        loadMore(l);
        assertEquals("没有更多数据了", DoctorApi.await(() -> footer(l).equals("没有更多数据了") ? footer(l) : null));
        assertEquals(all, rows(l));
        pullDown(l);
        // Pulling down reloads and goes back to exactly one page.
        assertNotNull(list(activity, WarningDataTaiJianListFragment.class, 10));
    }

    private static boolean red(TextView view, int at) {
        // Looks for a red ForegroundColorSpan covering the single character at index at.
        for (ForegroundColorSpan span : ((Spanned) view.getText()).getSpans(at, at + 1, ForegroundColorSpan.class)) {
            if (span.getForegroundColor() == Color.RED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rowsFlagValuesOnEitherSideOfTheirLimits() throws Exception {
        WarningDataActivity activity = open();
        ListView tj = list(activity, WarningDataTaiJianListFragment.class, -1);
        List<String> risks = new ArrayList<>();
        for (int i = 0; i < rows(tj); i++) {
            risks.add(text(row(tj, i), R.id.tv_risk));
        }
        // The risk column must include these two values and must not include the third.
        assertTrue(risks.contains("无") && risks.contains("妊娠期糖尿病") && !risks.contains("高龄初产"));

        ListView tx = list(activity, WarningDataTaiXinListFragment.class, 4);
        // The rows sit just outside and exactly on the 120 and 160 bounds: 119 is too low, 161 too
        // high, and both bounds count as normal.
        String[][] heart = {{"119", "均值过低"}, {"120", "均值正常"}, {"160", "均值正常"}, {"161", "均值过高"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(heart[i][0], text(row(tx, i), R.id.tvTxAve));
            assertEquals(heart[i][1], text(row(tx, i), R.id.tvResultMsg));
        }
        // The heart-sound icon shows on the out-of-range row 0 and is hidden on the normal row 1.
        assertEquals(View.INVISIBLE, row(tx, 1).findViewById(R.id.iv_txy).getVisibility());
        assertEquals(View.VISIBLE, row(tx, 0).findViewById(R.id.iv_txy).getVisibility());

        ListView xy = list(activity, WarningDataXueYaListFragment.class, 4);
        String[] pressures = {"89/59", "90/60", "140/90", "141/91"};
        // The readings below 90/60 and above 140/90 are red at both their first and last
        // character; the readings on those limits are not.
        boolean[] outside = {true, false, false, true};
        for (int i = 0; i < 4; i++) {
            TextView value = row(xy, i).findViewById(R.id.tvXueYa);
            assertEquals(pressures[i], value.getText().toString());
            assertEquals(outside[i], red(value, 0));
            assertEquals(outside[i], red(value, pressures[i].length() - 1));
        }

        ListView td = list(activity, WarningDataTaiDongListFragment.class, 2);
        TextView below = row(td, 0).findViewById(R.id.tvWarningValue);
        TextView at = row(td, 1).findViewById(R.id.tvWarningValue);
        assertEquals("59", below.getText().toString());
        assertFalse(below.getCurrentTextColor() == Color.RED);
        // Only the second movement row is red; the 59 row is not.
        assertEquals(Color.RED, at.getCurrentTextColor());
    }

    @Test
    public void signingAFetalMonitoringWarningReloadsTheFirstPageWithoutItAndLoadsMoreAgain() throws Exception {
        WarningDataActivity activity = open();
        RefreshListView l = list(activity, WarningDataTaiJianListFragment.class, 10);
        loadMore(l);
        DoctorApi.await(() -> rows(l) > 10 ? l : null);
        loadMore(l);
        DoctorApi.await(() -> footer(l).equals("没有更多数据了") ? l : null);
        // The detection time serves as the row's identity, so the reloaded list can be checked for
        // it.
        String signed = text(row(l, 10), R.id.ac_report_detectiontime);
        row(l, 10).findViewById(R.id.rl_report_item).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Warning rows open the fetal screen with uiType 3 and pass the monitoring id as "fmonId".
        assertEquals(3, intent.getIntExtra("uiType", 0));

        FetalMonitoringActivity detail = Robolectric.buildActivity(FetalMonitoringActivity.class, intent).setup().get();
        assertEquals("刘芳", DoctorApi.await(() -> text(detail, R.id.tv_name).isEmpty() ? null : text(detail, R.id.tv_name)));
        assertEquals(intent.getStringExtra("fmonId"), text(detail, R.id.tv_jhh));
        assertEquals("20'", text(detail, R.id.tv_jh));
        detail.findViewById(R.id.ll_ck1).performClick();
        ((TextView) detail.findViewById(R.id.et_result_detail)).setText("胎心基线正常");
        detail.findViewById(R.id.btn_qianfa).performClick();
        // After signing, the detail screen finishes itself.
        assertNotNull(DoctorApi.await(() -> detail.isFinishing() ? detail : null));
        assertEquals("签发成功", ShadowToast.getTextOfLatestToast());

        // The list goes back to exactly one page of ten, and the next pages no longer contain the
        // signed row.
        assertNotNull(DoctorApi.await(() -> rows(l) == 10 ? l : null));
        loadMore(l);
        assertNotNull(DoctorApi.await(() -> rows(l) > 10 ? l : null));
        for (int i = 0; i < rows(l); i++) {
            assertFalse(text(row(l, i), R.id.ac_report_detectiontime).equals(signed));
        }
    }

    @Test
    public void aRecreatedScreenRefreshesAndAFailedLoadHidesItsLoadingOrIsAskedForAgain() throws Exception {
        // Recreating first checks that a rebuilt screen still reacts to the reload broadcast.
        ActivityController<WarningDataActivity> screen = screen().recreate();
        WarningDataActivity activity = screen.get();
        RefreshListView l = list(activity, WarningDataTaiJianListFragment.class, 10);
        View loading = tab(activity, WarningDataTaiJianListFragment.class).findViewById(R.id.ll_loading_blacknumbers);
        Intent signed = new Intent("solrelin.warning.data.taijina");
        String appId = PreferencesUtil.getString(activity, "appid");
        // The current appid is saved first so it can be put back before the retry.
        PreferencesUtil.putString(activity, "appid", "0"); // one the server refuses
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(signed);
        // The loading overlay shows synchronously while the broadcast is handled, and must hide
        // again once the refused reply arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(DoctorApi.await(() -> loading.getVisibility() == View.GONE ? loading : null));
        loadMore(l);
        // A refused page shows the failure footer text. After the appid is restored, loading more
        // again succeeds.
        assertNotNull(DoctorApi.await(() -> footer(l).equals("加载失败") ? l : null));
        PreferencesUtil.putString(activity, "appid", appId);
        loadMore(l);
        assertNotNull(DoctorApi.await(() -> rows(l) > 10 ? l : null));

        PreferencesUtil.putString(activity, "appid", "0");
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(signed);
        // The screen is destroyed while the failing request is still in flight; the overlay must
        // still end up hidden.
        screen.pause().stop().destroy(); // left before the failure arrives
        assertNotNull(DoctorApi.await(() -> loading.getVisibility() == View.GONE ? loading : null));
    }

    @Test
    public void aListGivenTheRowsItShowsAgainOrNoneKeepsThem() throws Exception {
        RefreshListView l = list(open(), WarningDataTaiXinListFragment.class, 4);
        WarningDataTaiXinListAdapter adapter = (WarningDataTaiXinListAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
        List<WarningData> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add((WarningData) adapter.getItem(i));
        }
        // The adapter is handed the list of rows it already shows, twice, then null, then the same
        // rows appended.
        adapter.setDatas(shown);
        adapter.setDatas(shown);
        adapter.setDatas(null);
        adapter.addDatas(shown);
        // The caller's list must still hold its 4 entries, so the adapter must not empty a list it
        // was given, and the screen still shows 4 rows.
        assertEquals(4, shown.size());
        assertEquals(4, rows(l));
    }

    /**
     * Same as the view overload, but looks the id up in the whole activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
