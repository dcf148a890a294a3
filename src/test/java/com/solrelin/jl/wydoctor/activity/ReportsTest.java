/*
 * Drives the report screens under Robolectric against the HTTP server run by the DoctorApi class
 * rule, then checks what the screens show and what they start. Each test signs in, opens a list
 * either from the main screen's tiles or directly, and then moves on to detail, fetal-monitoring,
 * full-screen chart or blood-pressure screens. Server state carries from one method to the next,
 * so the name-ascending order matters: a_ reads the seeded statuses before d_ signs R0001 and e_
 * advises R0002, e_ and f_ reopen what earlier steps saved, and j_ runs last because it replaces
 * the list handler. The helpers poll with DoctorApi.await until asynchronous replies reach the
 * views, and draw views onto a bitmap canvas whose shadow records the lines, circles and text that
 * the assertions count.
 */
package com.solrelin.jl.wydoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.domain.AnalysisLlist;
import com.solrelin.jl.wydoctor.temp.MainActivity;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.doctorapi.DoctorApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports, monitoring data, fetal-monitoring and blood-pressure reports against the doctor-api stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a_ reads the seed's statuses before the others sign
public class ReportsTest {
    /**
     * One rule instance serves the whole class, so signatures, saved records and replaced handlers
     * persist between test methods.
     */
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    @Test
    public void a_reportListShowsStatusesPagesAndOpensDetail() throws Exception {
        // Account 1's list, reached through the report tile on the main screen.
        RefreshListView list = fromMain("13800000001", "123456", R.id.ac_main_report);
        TextView name = rowView(list, "R0001").findViewById(R.id.ac_report_name);
        assertEquals("张丽", name.getText().toString());
        // Statuses are compared by the resource id each row's status drawable was created from.
        // R0001 still shows the pending icon here, and R0004 shows the read one.
        assertEquals(R.drawable.daijiedu_03, icon(list, "R0001"));
        assertEquals(R.drawable.yijiedu_06, icon(list, "R0004"));
        // Account 1 has pending reports, so no toast has appeared yet. Account 2 below does get
        // one.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Asking for the next page ends the list: the footer shows the end-of-list text, and the
        // count stays at 4, so nothing was added.
        DoctorApi.loadMore(list);
        assertNotNull(DoctorApi.await(() ->
                AppStarter.texts(list, new StringBuilder()).indexOf("没有更多数据了") >= 0 ? "" : null));
        assertEquals(4, items(list));

        // A row is clicked through its rl_report_item layout, not through the ListView's item
        // click.
        rowView(list, "R0004").findViewById(R.id.rl_report_item).performClick();
        Intent detail = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ReportDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("R0004", detail.getStringExtra("reportId"));

        // The second account's only report is already read, so opening its list toasts that no
        // reports await reading.
        fromMain("13800000002", "654321", R.id.ac_main_report); // R0005 only, read already
        assertEquals("暂无待解读的报告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void b_monitoringListOpensRecordInMode2() throws Exception {
        // The registration tile opens the same list screen, and for account 1 it holds two
        // monitoring records.
        RefreshListView list = fromMain("13800000001", "123456", R.id.llayout_registration);
        assertEquals(2, items(list));
        rowView(list, "M0001").findViewById(R.id.rl_report_item).performClick();
        Intent record = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(FetalMonitoringActivity.class.getName(), record.getComponent().getClassName());
        // A monitoring record opens FetalMonitoringActivity with uiType 2 and passes its id as
        // "tjId" rather than "reportId".
        assertEquals(2, record.getIntExtra("uiType", 0));
        assertEquals("M0001", record.getStringExtra("tjId"));
    }

    @Test
    public void c_reportDetailShowsReadingsPlaysHeartSoundAndOpensReports() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        // Built from today's date, e.g. "<today> 08:40:00". The same string must come back
        // unchanged in the blood-pressure intent further down.
        String jcsj = LocalDate.now() + " 08:40:00";
        ActivityController<ReportDetailActivity> screen = Robolectric.buildActivity(ReportDetailActivity.class, new Intent()
                .putExtra("reportId", "R0001").putExtra("jcsj", jcsj)).setup();
        Activity detail = screen.get();
        shown(detail, R.id.report_tv_name, "张丽");
        int[] fields = {R.id.report_tv_age, R.id.report_tv_yz, R.id.report_tv_tz, R.id.report_tv_xy,
                R.id.report_tv_tx, R.id.report_tv_td};
        // values[i] is the expected text of fields[i].
        String[] values = {"28", "32+1周", "60.5", "118/76", "140", "4"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], ((TextView) detail.findViewById(fields[i])).getText().toString());
        }

        // The heart-sound address the screen is expected to play, built from the doctor.api system
        // property.
        String txy = System.getProperty("doctor.api") + "/test/analysis/heart/R0001.wav";
        // Registering the source gives the shadow player a duration of 2000 ms and a preparation
        // delay of 0, so preparing finishes as soon as the main looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(txy), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the screen creates on its first click, so its state
        // can be read afterwards.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        detail.findViewById(R.id.iv_txy).performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, player[0].getState()); // not on the UI thread
        // Idling runs the posted prepare completion, and the screen starts playback from it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        detail.findViewById(R.id.iv_txy).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        detail.findViewById(R.id.iv_txy).performClick(); // left while it prepares, it plays on return
        // The screen is stopped while the player is still preparing; after idling, the player must
        // sit in PREPARED and not start until the screen resumes.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PREPARED, player[0].getState());
        screen.start().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        // The blood-pressure entry forwards jcsj. The fetal entry forwards the report id; its
        // target class is not checked.
        detail.findViewById(R.id.rl_xueya).performClick();
        Intent xueya = shadowOf(detail).getNextStartedActivity();
        assertEquals(XueYaMonitoringActivity.class.getName(), xueya.getComponent().getClassName());
        assertEquals(jcsj, xueya.getStringExtra("jcsj"));
        detail.findViewById(R.id.rl_taijian).performClick();
        assertEquals("R0001", shadowOf(detail).getNextStartedActivity().getStringExtra("reportId"));
    }

    @Test
    public void d_fetalReportShowsChartsAndPreviousReportAndSigns() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        // R0003 carries a previous monitoring result, so the previous-result text and its age line
        // must appear.
        Activity previous = fetal(new Intent().putExtra("reportId", "R0003"));
        shown(previous, R.id.tv_predetail, "变异减少，请重测");
        shown(previous, R.id.tv_prehour, "9600小时前的监护结果");
        // lines counts drawn lines whose paint colour matches exactly. The fetal-heart chart must
        // draw exactly 81; the other chart only needs at least one.
        assertEquals(81, lines(previous.findViewById(R.id.txview), Color.parseColor("#8b008b")));
        assertTrue(lines(previous.findViewById(R.id.gsview), Color.parseColor("#72D3F5")) > 0);

        Activity report = fetal(new Intent().putExtra("reportId", "R0001"));
        shown(report, R.id.yfmbTv, "13900000001");
        // Exactly one entry in R0001's grid.
        assertEquals(1, ((AbsListView) report.findViewById(R.id.gridview)).getAdapter().getCount());
        // Ticks a result option, then opens the popup of stock wordings.
        report.findViewById(R.id.ll_ck1).performClick();
        report.findViewById(R.id.rl_select).performClick();
        PopupWindow[] popup = new PopupWindow[1];
        // The popup appears asynchronously, so the application's latest popup window is polled
        // until one exists.
        DoctorApi.await(() -> popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ListView wordings = popup[0].getContentView().findViewById(R.id.lv_dutu);
        // Position 1 picks the second wording. After signing, e_ expects the result text to be
        // that wording, a newline, and the line typed below.
        wordings.performItemClick(null, 1, 1);
        ((EditText) report.findViewById(R.id.et_result_detail)).setText("请按时复诊");
        report.findViewById(R.id.btn_qianfa).performClick();
        // Signing returns to the list screen; started waits for that intent.
        Intent next = started(report);
        assertEquals("签发成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ReportInterpretationActivity.class.getName(), next.getComponent().getClassName());
        // A freshly opened report list (jc false) must now show R0001 with the read icon.
        assertEquals(R.drawable.yijiedu_06, icon(list(false), "R0001"));
    }

    @Test
    public void e_signedOrAdvisedReportOpensLocked() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        // R0002 is still open for action here, so advising it works.
        Activity report = fetal(new Intent().putExtra("reportId", "R0002"));
        report.findViewById(R.id.btn_advice_to_menzhen).performClick();
        assertNotNull(started(report));
        assertEquals("建议门诊解读成功", ShadowToast.getTextOfLatestToast());
        // Advising sets the row's status icon to icon_jianyimenzhen.
        assertEquals(R.drawable.icon_jianyimenzhen, icon(list(false), "R0002"));

        // This depends on d_ having signed R0001. It reopens with the saved text and option, and
        // the controls are disabled.
        Activity signed = fetal(new Intent().putExtra("reportId", "R0001"));
        shown(signed, R.id.et_result_detail, "CST阴性，正常\n请按时复诊");
        assertTrue(((CheckBox) signed.findViewById(R.id.ck_normal)).isChecked());
        assertFalse(signed.findViewById(R.id.btn_qianfa).isEnabled());
        assertFalse(signed.findViewById(R.id.btn_advice_to_menzhen).isEnabled());
        assertFalse(signed.findViewById(R.id.et_result_detail).isEnabled());
    }

    @Test
    public void f_monitoringRecordSavesThenOpensLocked() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        // The same intent is reused, so the second screen reloads the record that was just saved.
        Intent mode2 = new Intent().putExtra("uiType", 2).putExtra("tjId", "M0001");
        Activity record = fetal(mode2);
        shown(record, R.id.tv_yz, "33");
        // The second option; the reopened record shows it as ck_unnormal ticked.
        record.findViewById(R.id.ll_ck2).performClick();
        ((EditText) record.findViewById(R.id.et_result_detail)).setText("晚减，请立即就医");
        record.findViewById(R.id.btn_save).performClick();
        Intent next = started(record);
        // Saving a monitoring record returns to the list screen with jc true.
        assertTrue(next.getBooleanExtra("jc", false));

        Activity saved = fetal(mode2);
        shown(saved, R.id.et_result_detail, "晚减，请立即就医");
        assertTrue(((CheckBox) saved.findViewById(R.id.ck_unnormal)).isChecked());
        assertFalse(saved.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void g_doubleTapOpensFullScreenChart() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        Activity report = fetal(new Intent().putExtra("reportId", "R0003"));
        // Two clicks in a row count as a double tap and open ChartviewActivity.
        report.findViewById(R.id.linear_chartview).performClick();
        report.findViewById(R.id.linear_chartview).performClick();
        Intent chart = shadowOf(report).getNextStartedActivity();
        assertEquals(ChartviewActivity.class.getName(), chart.getComponent().getClassName());
        Activity full = Robolectric.buildActivity(ChartviewActivity.class, chart).setup().get();
        ViewGroup charts = full.findViewById(R.id.linear1);
        // The full-screen chart fills in asynchronously, so its first child is drawn repeatedly
        // until lines of the colour appear. There must then be the same 81 as on the small chart.
        assertEquals(81, (int) DoctorApi.await(() -> {
            int n = lines(charts.getChildAt(0), Color.parseColor("#8b008b"));
            return n > 0 ? n : null;
        }));
    }

    @Test
    public void h_bloodPressureReportByDayAndWeek() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        // R0002 with a check time of yesterday at 16:20.
        Activity xueya = Robolectric.buildActivity(XueYaMonitoringActivity.class, new Intent()
                .putExtra("reportId", "R0002").putExtra("jcsj", LocalDate.now().minusDays(1) + " 16:20:00"))
                .setup().get();
        shown(xueya, R.id.xueya_tv_name, "刘芳");
        shown(xueya, R.id.xueya_tv_status, "高压低压都不正常");
        shown(xueya, R.id.xueya_tv_data, "146/95");
        View chart = xueya.findViewById(R.id.chart);
        // Each reading is drawn as two circles, so halving the circle count gives the number of
        // readings: 2 in the day view, 4 in the week view.
        assertEquals(2, draw(chart).getCirclePaintHistoryCount() / 2);
        xueya.findViewById(R.id.tv_week).performClick();
        ShadowLegacyCanvas week = draw(chart);
        assertEquals(4, week.getCirclePaintHistoryCount() / 2);
        // R0002's readings, 1, 6, 50 and 160 hours before the check, each over its own day's label
        LocalDateTime check = LocalDate.now().minusDays(1).atTime(16, 20);
        // The i-th drawn circle is paired with hoursBefore[i]. For example, 50 hours before
        // yesterday 16:20 falls three days before today, and 160 hours falls seven days before
        // today at 00:20.
        int[] hoursBefore = {1, 6, 50, 160};
        for (int i = 0; i < hoursBefore.length; i++) {
            float x = week.getDrawnCircle(i).centerX;
            String label = null;
            // For each circle, the label kept is the last MM-dd text in drawing order whose x is
            // at or left of the circle's centre, i.e. the day label it sits over.
            for (int t = 0; t < week.getTextHistoryCount(); t++) {
                ShadowCanvas.TextHistoryEvent text = week.getDrawnTextEvent(t);
                if (text.text.matches("\\d\\d-\\d\\d") && text.x <= x) {
                    label = text.text;
                }
            }
            assertEquals(check.minusHours(hoursBefore[i]).format(DateTimeFormatter.ofPattern("MM-dd")), label);
        }
    }

    @Test
    public void i_expiredAppIdLeavesReportScreensOpen() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "appid", "expired"); // a plain, failed reply
        Intent report = new Intent().putExtra("reportId", "R0001");
        // Both screens must report the failed request with the request-failure toast.
        for (Class<? extends Activity> screen : Arrays.asList(FetalMonitoringActivity.class, ChartviewActivity.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(screen, report).setup();
            // ShadowToast.reset above ensures each toast checked here came from the screen just
            // built.
            assertEquals("请求失败", DoctorApi.await(ShadowToast::getTextOfLatestToast));
        }
        Activity detail = Robolectric.buildActivity(ReportDetailActivity.class, report).setup().get();
        // The detail screen shows no toast. Instead the test waits until OkHttp has no calls in
        // flight, then drains the main looper so the failed replies are handled before the click.
        DoctorApi.await(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0 ? "" : null);
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes as long as the click does not throw.
        detail.findViewById(R.id.iv_txy).performClick(); // no data, so nothing to play
    }

    @Test
    public void j_failedLoadMoreAsksForThatPageAgain() throws Exception { // last: the list path stays replaced
        DoctorApi.signIn("13800000001", "123456");
        RefreshListView list = list(false);
        List<Integer> pages = new CopyOnWriteArrayList<>();
        // From now on every list request records its pageNum and gets a failure reply. The handler
        // stays in place for the rest of the class.
        API.server().handle("/test/analysis/list", r -> {
            pages.add(r.json().get("pageNum").getAsInt());
            return DoctorApiServer.fail("SYS_000500", "服务器繁忙");
        });
        DoctorApi.loadMore(list);
        // The first failure shows the failure footer text.
        DoctorApi.await(() -> AppStarter.texts(list, new StringBuilder()).indexOf("加载失败") >= 0 ? "" : null);
        DoctorApi.loadMore(list);
        DoctorApi.await(() -> pages.size() == 2 ? "" : null);
        // Both requests asked for page 2: a failed page is not counted as loaded, so the retry
        // asks for the same page.
        assertEquals(Arrays.asList(2, 2), pages);
    }

    // ---- helpers ----

    /** Signs in, starts the app and opens the list from the main screen's tile. */
    private static RefreshListView fromMain(String phone, String password, int tile) throws Exception {
        DoctorApi.signIn(phone, password);
        // Whether launch lands on the main screen depends on the sign-in done just above.
        Activity main = AppStarter.launch(); // the app's start, signed in: the main screen
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(tile).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Both the report and registration tiles start ReportInterpretationActivity. The returned
        // list is built from that exact intent, so it carries the tile's extras.
        assertEquals(ReportInterpretationActivity.class.getName(), next.getComponent().getClassName());
        return list(next);
    }

    /**
     * With jc false, the list shows reports, as used by d_ and e_. Saving a monitoring record
     * returns with jc true.
     */
    private static RefreshListView list(boolean jc) throws InterruptedException {
        return list(new Intent().putExtra("jc", jc));
    }

    private static RefreshListView list(Intent intent) throws InterruptedException {
        // Clears earlier toasts, so any toast checked afterwards comes from this screen.
        ShadowToast.reset();
        Activity screen = Robolectric.buildActivity(ReportInterpretationActivity.class, intent).setup().get();
        RefreshListView list = screen.findViewById(R.id.report_listview);
        // The wait ends only when at least one data row exists. A list whose reply is empty never
        // satisfies it.
        DoctorApi.await(() -> list.getAdapter() != null && items(list) > 0 ? list : null);
        return list;
    }

    /** Waits for the activity the screen starts. */
    private static Intent started(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the first non-null one is
        // cached in the array and returned on later polls.
        return DoctorApi.await(() -> next[0] != null ? next[0] : (next[0] = shadowOf(screen).getNextStartedActivity()));
    }

    private static int items(ListView list) {
        // The adapter count includes the RefreshListView's header and footer views, which are
        // subtracted to leave only data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View rowView(ListView list, String id) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object row = a.getItem(i);
            // Header and footer positions do not hold a ReportBean and are skipped.
            if (row instanceof AnalysisLlist.ReportBean && id.equals(((AnalysisLlist.ReportBean) row).getId())) {
                // Builds a fresh, unattached row view with no view to recycle, so reading it does
                // not depend on what the list has laid out.
                return a.getView(i, null, list);
            }
        }
        // A missing id fails the test immediately, rather than returning null.
        throw new AssertionError("no row " + id);
    }

    private static int icon(ListView list, String id) {
        Drawable d = ((ImageView) rowView(list, id).findViewById(R.id.ac_report_status)).getDrawable();
        // Uses the Robolectric drawable shadow to recover the resource id, which the tests compare
        // with R.drawable constants.
        return shadowOf(d).getCreatedFromResId();
    }

    private static Activity fetal(Intent intent) throws InterruptedException {
        ShadowToast.reset();
        Activity screen = Robolectric.buildActivity(FetalMonitoringActivity.class, intent).setup().get();
        // Passing null waits only until tv_name shows any text, taken as the sign that the record
        // has loaded.
        shown(screen, R.id.tv_name, null);
        return screen;
    }

    /** Waits until the view shows the text (any text when null). */
    private static void shown(Activity screen, int id, String text) throws InterruptedException {
        TextView view = screen.findViewById(id);
        String seen = DoctorApi.await(() -> {
            String t = view.getText().toString();
            // Empty text never counts as shown. When text is given, only an exact match ends the
            // wait.
            return t.isEmpty() || text != null && !t.equals(text) ? null : t;
        });
        // When text is null, this compares the awaited text with the current text; otherwise with
        // the expected text.
        assertEquals(text == null ? view.getText().toString() : text, seen);
    }

    /** Draws the view and counts the lines of the colour. */
    private static int lines(View chart, int color) {
        ShadowLegacyCanvas canvas = draw(chart);
        int n = 0;
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
            // Compares full ARGB colour ints, so the alpha must match too. parseColor without
            // alpha gives an opaque colour.
            n += line.paint.getColor() == color ? 1 : 0;
        }
        return n;
    }

    private static ShadowLegacyCanvas draw(View chart) {
        // The bitmap takes the view's laid-out size. A view with zero width or height makes
        // createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // The legacy canvas shadow records every line, circle and text call that the tests count.
        return Shadow.extract(canvas);
    }
}
