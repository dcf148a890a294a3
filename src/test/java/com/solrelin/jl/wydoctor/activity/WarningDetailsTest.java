/*
 * Robolectric tests for the three warning detail screens: fetal heart, blood pressure and fetal
 * movement. Each test opens the warning list through the static helpers of
 * WarningDataActivityTest, takes one tab's list and clicks its first row. It then builds the
 * detail activity from the intent that click started. The screen is checked through its views, its
 * list adapters, the chart's recorded drawing, the media player shadow, toasts and the messages
 * the server kept. The API class rule gives all tests in the class one shared server, so anything
 * stored by one test is still there in the next.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiDongListFragment;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiXinListFragment;
import com.solrelin.jl.wydoctor.fragment.WarningDataXueYaListFragment;
import com.solrelin.jl.wydoctor.view.widget.XyTaixinChartView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import static com.solrelin.jl.wydoctor.activity.WarningDataActivityTest.list;
import static com.solrelin.jl.wydoctor.activity.WarningDataActivityTest.open;
import static com.solrelin.jl.wydoctor.activity.WarningDataActivityTest.row;
import static com.solrelin.jl.wydoctor.activity.WarningDataActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy graphics mode is what makes draw() able to extract a ShadowLegacyCanvas that records each
 * line and its paint.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WarningDetailsTest {
    /**
     * The server is shared by the whole class, so the message test reads the first kept message
     * and relies on no other test here sending one.
     */
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** Opens the first row of the tab and the detail screen it starts. */
    private static <T extends android.app.Activity> T detail(Class<T> screen, ListView list) {
        // The click goes to the row's rl_report_item view rather than the row.
        // getNextStartedActivity removes the intent it returns, so each detail call must follow
        // exactly one started activity.
        row(list, 0).findViewById(R.id.rl_report_item).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests are sent before the assertions run.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void fetalHeartWarningShowsItsValuesAndChartAndPlaysItsRecording() throws Exception {
        ListView tx = list(open(), WarningDataTaiXinListFragment.class, 4);
        // A ListView adapter counts header views first, so the first warning sits at index
        // getHeaderViewsCount() and not at 0.
        String url = ((WarningData) tx.getAdapter().getItem(tx.getHeaderViewsCount())).getTxyFullUrl();
        // ShadowMediaPlayer only accepts data sources it has media info for. Here the recording
        // has a 3000 ms duration and a 500 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 500));
        // A one-element array lets the create listener hand out the player that the app code
        // builds.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        long tapped = SystemClock.uptimeMillis();
        // Tapping the row's iv_txy icon is what creates the player for this warning's recording
        // URL.
        row(tx, 0).findViewById(R.id.iv_txy).performClick();
        assertEquals(tapped, SystemClock.uptimeMillis()); // the tap does not wait for the recording
        // Advancing the main looper by exactly the 500 ms preparation delay lets preparation
        // finish. The STARTED state then shows that playback begins once the player is prepared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());

        WarningTaixinDetailActivity detail = detail(WarningTaixinDetailActivity.class, tx);
        assertEquals("张丽", text(detail.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("119", text(detail.getWindow().getDecorView(), R.id.tv_txl));
        assertEquals("3'", text(detail.getWindow().getDecorView(), R.id.tv_jh));
        XyTaixinChartView chart = detail.findViewById(R.id.txview);
        // Only lines whose X and Y both change are counted, which leaves out horizontal and
        // vertical lines such as axes. More than 20 of them means a curve was drawn, and each must
        // end inside the chart's width.
        ShadowLegacyCanvas drawn = draw(chart);
        int sloped = 0;
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            if (line.startX != line.stopX && line.startY != line.stopY) {
                sloped++;
                assertTrue(line.stopX <= chart.getWidth()); // the curve ends within the chart
            }
        }
        assertTrue(sloped > 20);
        // A gap at the recording's end is marked on the last minute's line, the chart's right edge.
        chart.setTxlPoint(Arrays.asList(new XyTaixinChartView.Point(0.0, 140.0),
                new XyTaixinChartView.Point(1.0, (double) Integer.MIN_VALUE)));
        // The last line drawn is the gap mark. It is vertical (startX equals stopX) and sits 2 px
        // in from the chart's right edge.
        drawn = draw(chart);
        ShadowCanvas.LinePaintHistoryEvent mark = drawn.getDrawnLine(drawn.getLinePaintHistoryCount() - 1);
        assertEquals(chart.getWidth() - 2, mark.startX, 0.01);
        assertEquals(mark.startX, mark.stopX, 0);
        // after a gap the curve goes on in its own colour
        chart.setTxlPoint(Arrays.asList(new XyTaixinChartView.Point(0.0, 140.0), new XyTaixinChartView.Point(0.3,
                (double) Integer.MIN_VALUE), new XyTaixinChartView.Point(0.6, 140.0), new XyTaixinChartView.Point(1.0, 150.0)));
        // The last line drawn is the segment from 0.6 to 1.0 after the gap, and its paint must
        // have the curve's colour.
        drawn = draw(chart);
        assertEquals(Color.parseColor("#1bade6"), drawn.getDrawnLine(drawn.getLinePaintHistoryCount() - 1).paint.getColor());
    }

    /**
     * A new canvas is made on each call so its line history holds only this draw. The view draws
     * at its own laid-out size, not at the 320×240 size of the bitmap.
     */
    private static ShadowLegacyCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void bloodPressureWarningListsThePatientsReadings() throws Exception {
        WarningXueYaDeatilActivity detail = detail(WarningXueYaDeatilActivity.class,
                list(open(), WarningDataXueYaListFragment.class, 4));
        View screen = detail.getWindow().getDecorView();
        assertEquals("张丽", text(screen, R.id.tv_name));
        // The lambda returns null until the readings list's adapter holds both readings, and only
        // then returns the list.
        ListView readings = DoctorApi.await(() -> {
            ListView l = detail.findViewById(R.id.mList);
            return l.getAdapter().getCount() == 2 ? l : null;
        });
        // Passing a null convertView makes the adapter inflate a fresh row for each reading.
        assertEquals("89/59", text(readings.getAdapter().getView(0, null, readings), R.id.tvXueYa));
        assertEquals("141/91", text(readings.getAdapter().getView(1, null, readings), R.id.tvXueYa));
    }

    @Test
    public void fetalMovementWarningShowsThePatientsDailyCounts() throws Exception {
        WarningTaiDongDeatilActivity detail = detail(WarningTaiDongDeatilActivity.class,
                list(open(), WarningDataTaiDongListFragment.class, 2));
        View screen = detail.getWindow().getDecorView();
        // The daily counts arrive after the screen is built, so the lambda yields null until the
        // list has three days.
        ListView days = DoctorApi.await(() -> {
            ListView l = detail.findViewById(R.id.mList);
            return l.getAdapter().getCount() == 3 ? l : null;
        });
        assertEquals("张丽", text(screen, R.id.tv_name));
        assertEquals("28+4", text(screen, R.id.tv_yz));
        View today = days.getAdapter().getView(0, null, days);
        assertEquals("4", text(today, R.id.tvTime1));
        assertEquals("2", text(today, R.id.tvTime2));
        // The second count of the day is the one shown in red.
        assertEquals(Color.RED, ((TextView) today.findViewById(R.id.tvTime2)).getCurrentTextColor());
        assertEquals("/", text(today, R.id.tvTime3));
        // The total 6 is 4 + 2, with the "/" slot adding nothing.
        assertEquals("6", text(today, R.id.tvTotal));
    }

    @Test
    public void messageToThePatientIsKeptAndAnEmptyOneAsksForText() throws Exception {
        WarningXueYaDeatilActivity detail = detail(WarningXueYaDeatilActivity.class,
                list(open(), WarningDataXueYaListFragment.class, 4));
        TextView message = detail.findViewById(R.id.et_result_detail);
        // With the field empty, the send button only shows the "请输入内容" toast.
        detail.findViewById(R.id.btSendMsg).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        message.setText("请明天复测血压");
        detail.findViewById(R.id.btSendMsg).performClick();
        // The lambda yields null until the success toast is the latest one, since the reply comes
        // later.
        assertEquals("发送成功", DoctorApi.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()) ? "发送成功" : null));
        // A successful send clears the input field.
        assertEquals("", message.getText().toString());
        // The server keeps each sent message as a JSON object, and this one records the patient's
        // cusId with the exact text.
        JsonObject kept = API.server().list("smsMessages").get(0).getAsJsonObject();
        assertEquals("C0001", kept.get("cusId").getAsString());
        assertEquals("请明天复测血压", kept.get("text").getAsString());
    }
}
