/*
 * Tests for the glucose chart screen. openChart first opens a user's detail, which caches the
 * readings, and then opens the chart through the detail's action bar item. For each ViewPager
 * page, the fragment's mXtcv view is laid out and drawn on a shadow canvas. drawn() reads back two
 * things: the control band, turned into mmol/L using the y-axis line, and the number of circles,
 * one per reading. Span buttons change how many readings are drawn, and each page shows its own
 * stored range or the default range.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.graphics.Canvas;
import android.widget.ListView;

import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.fragment.NewBaseFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // keeps what the chart draws readable
public class XuetangCharViewActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** Opens a user's detail (which caches the readings), then its chart. */
    private static XuetangCharViewActivity openChart(String cusId) throws InterruptedException {
        // The detail screen reads the user from the shared preferences entry cusId, not from an
        // intent, so that entry is set before the screen is built.
        DoctorApi.signIn("13800000001", "123456");
        WYSp.putString("cusId", cusId);
        XuetangUserDetailActivity detail = Robolectric.buildActivity(XuetangUserDetailActivity.class).setup().get();
        // The adapter reference is null until the table is filled, which is when the readings have
        // been cached.
        DoctorApi.await(detail.<ListView>findViewById(R.id.lv_xt_form)::getAdapter);
        detail.findViewById(R.id.action_bar_layout_right).performClick();
        return Robolectric.buildActivity(XuetangCharViewActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** What a page's chart draws: its band "start-end" in mmol/L and the number of readings. */
    private static String drawn(XuetangCharViewActivity chart, int page) {
        NewBaseFragment f = (NewBaseFragment) chart.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page);
        // Laying the view out at 600×400 gives it a size without the activity measuring it.
        f.mXtcv.layout(0, 0, 600, 400);
        Canvas canvas = new Canvas();
        f.mXtcv.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The second line drawn is taken as the y-axis, and its length spans 16 mmol/L.
        ShadowCanvas.LinePaintHistoryEvent yAxis = drawn.getDrawnLine(1);
        float perUnit = (yAxis.stopY - yAxis.startY) / 16;
        ShadowCanvas.RectPaintHistoryEvent band = drawn.getRectPaintHistoryCount() < 2 ? null : drawn.getDrawnRect(1);
        // Band edges are measured up from the axis bottom. For example, an axis from y=40 to y=360
        // gives 20 px per unit, so a bottom edge at 290 reads 3.5 and a top edge at 250 reads 5.5.
        // With fewer than two rectangles there is no band.
        return (band == null ? "no band" : String.format("%.1f-%.1f", (yAxis.stopY - band.bottom) / perUnit,
                (yAxis.stopY - band.top) / perUnit)) + " " + drawn.getCirclePaintHistoryCount();
    }

    private static String await(XuetangCharViewActivity chart, int page, String expected) throws InterruptedException {
        // The lambda redraws until the result matches, and the result is then drawn once more to
        // be returned.
        DoctorApi.await(() -> drawn(chart, page).equals(expected) ? expected : null);
        return drawn(chart, page);
    }

    @Test
    public void eachPageDrawsItsSlotOverItsStoredRangeForEachSpan() throws Exception {
        XuetangCharViewActivity chart = openChart("C0001");
        assertEquals("3.5-5.5 2", await(chart, 0, "3.5-5.5 2"));
        chart.findViewById(R.id.tv_one_month).performClick();
        assertEquals("3.5-5.5 3", await(chart, 0, "3.5-5.5 3"));
        chart.findViewById(R.id.tv_three_month).performClick();
        assertEquals("3.5-5.5 4", await(chart, 0, "3.5-5.5 4"));
        chart.findViewById(R.id.tv_one_week).performClick();

        // These expected values alternate between the ranges of slot pairs stored for this user.
        // Tapping iv_2 after each check moves on to the following page.
        String[] pages = {"3.5-5.5 2", "4.0-7.0 1", "3.5-5.5 1", "4.0-7.0 1", "3.5-5.5 1", "4.0-7.0 1", "3.6-5.6 1", "3.4-5.4 1"};
        for (int page = 0; page < pages.length; page++) {
            assertEquals(pages[page], await(chart, page, pages[page]));
            chart.findViewById(R.id.iv_2).performClick();
        }
    }

    @Test
    public void pagesDrawTheDefaultRangeWhenNoneIsStored() throws Exception {
        XuetangCharViewActivity chart = openChart("C0002");
        // With no stored range, the first two pages show the defaults 3.3–5.3 and 3.3–6.7.
        assertEquals("3.3-5.3 1", await(chart, 0, "3.3-5.3 1"));
        assertEquals("3.3-6.7 1", await(chart, 1, "3.3-6.7 1"));
    }
}
