/*
 * Checks the video consultation list and its detail screen against the doctor API's seeded data,
 * with the server started once for the class. openList signs in and waits for the list to fill.
 * text builds a row through the adapter, so tests can read rows that are not laid out. The tests
 * check each row's time range, patient fields, state label and colours, then the detail screen's
 * fields, its picture pager intent, and the notices for rows missing an id.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bridarix.view.activity.ImageViewPagerActivity;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.InterviewListAdapter;
import com.solrelin.jl.wydoctor.domain.VideoItem;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterViewListActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** Signs in as the seed doctor D0001 and opens the video consultation list; returns it once it has its 4 rows. */
    public static ListView openList() throws Exception {
        // The result is not checked here; a failed sign-in would show up as the list never
        // reaching four rows.
        DoctorApi.signIn("13800000001", "123456");
        InterViewListActivity screen = Robolectric.buildActivity(InterViewListActivity.class).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.mList);
        // Returns null if the list has fewer than four rows after about 10 s.
        return DoctorApi.await(() -> rows.getCount() >= 4 ? rows : null);
    }

    /** A view of the row as the list builds it (the screen is too short to lay out every row). */
    public static TextView text(ListView rows, int row, int id) {
        // No view is passed for reuse, so the adapter binds the row for this position even when it
        // is off screen.
        return (TextView) rows.getAdapter().getView(row, null, rows).findViewById(id);
    }

    @Test
    public void listShowsEachConsultationWithItsState() throws Exception {
        ListView rows = openList();
        assertEquals(4, rows.getCount());
        String time = text(rows, 0, R.id.timeTv).getText().toString();
        // The pattern checks the prefix and two date-times joined by a separator.
        assertTrue(time, time.matches("预约时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 至 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The five-character prefix ends at index 5; the 16-character start ends at 21, and the
        // three-character separator ends at 24. Plain string order on this fixed format is time
        // order, so the start must come before the end.
        assertTrue(time, time.substring(5, 21).compareTo(time.substring(24)) < 0);
        assertEquals("张丽", text(rows, 0, R.id.userNameTv).getText().toString());
        assertEquals("28岁", text(rows, 0, R.id.userAgeTv).getText().toString());
        assertEquals("孕28周+4天", text(rows, 0, R.id.gestationalTv).getText().toString());
        assertEquals("问题描述：最近头晕，血压偏高", text(rows, 0, R.id.problemmsTv).getText().toString());
        // In the seed order only the first row, the one awaiting a call, is red and has a blue
        // video link; the others use black shades.
        String[] states = {"待接通", "未开始", "已过期", "已结束"};
        int[] colours = {R.color.red1, R.color.black6, R.color.black6, R.color.black6};
        for (int i = 0; i < 4; i++) {
            assertEquals(states[i], text(rows, i, R.id.stateTv).getText().toString());
            assertEquals(rows.getContext().getColor(colours[i]), text(rows, i, R.id.stateTv).getCurrentTextColor());
            assertEquals(rows.getContext().getColor(i == 0 ? R.color.blue1 : R.color.black9),
                    text(rows, i, R.id.turnOnTheVideoTv).getCurrentTextColor());
        }
    }

    @Test
    public void detailShowsPatientAndOpensPictures() throws Exception {
        ListView rows = openList();
        text(rows, 0, R.id.checkTheDetailsTv).performClick();
        // Clicking details on row 0 started the detail screen; its intent is taken here and used
        // to build it.
        Intent open = shadowOf((InterViewListActivity) rows.getContext()).getNextStartedActivity();
        InterviewDetailActivity detail = Robolectric.buildActivity(InterviewDetailActivity.class, open).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.userNameTv);
        // Detail data arrives by a request, so the test waits until the name is filled.
        assertEquals("张丽", DoctorApi.await(() -> name.getText().length() > 0 ? name.getText().toString() : null));
        assertEquals("28", ((TextView) detail.findViewById(R.id.userAgeTv)).getText().toString());
        assertEquals("28周+4天", ((TextView) detail.findViewById(R.id.gestationalTv)).getText().toString());
        // Several values are shown joined by four spaces.
        assertEquals("妊娠高血压    贫血", ((TextView) detail.findViewById(R.id.yqhbzTv)).getText().toString());
        assertEquals("高龄    瘢痕子宫", ((TextView) detail.findViewById(R.id.gwxxTv)).getText().toString());
        assertEquals("产检咨询    用药咨询", ((TextView) detail.findViewById(R.id.zxlxTv)).getText().toString());
        assertEquals("最近头晕，血压偏高", ((TextView) detail.findViewById(R.id.problemmsTv)).getText().toString());

        // Tapping the second picture opens the pager at index 1 over all three picture paths.
        detail.findViewById(R.id.img2Iv).performClick();
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("cur", -1));
        List<String> paths = pager.getStringArrayListExtra("path");
        assertEquals(3, paths.size());
        assertTrue(paths.get(1), paths.get(1).endsWith("/doctor-api/files/scan2.png"));

        // rows without cusId or svId give their notice and open nothing
        VideoItem noCusId = new VideoItem(), noSvId = new VideoItem();
        // Each row has only one of the two ids set.
        noCusId.svId = "V0001";
        noSvId.cusId = "C0001";
        ((InterviewListAdapter) rows.getAdapter()).setDatas(new ArrayList<>(Arrays.asList(noCusId, noSvId)));
        // The notices follow row order: the first is for the missing customer id, the second for
        // the missing order id.
        String[] notices = {"客户Id为空", "订单Id为空"};
        for (int i = 0; i < 2; i++) {
            text(rows, i, R.id.checkTheDetailsTv).performClick();
            assertEquals(notices[i], ShadowToast.getTextOfLatestToast());
        }
        // The detail intent was taken earlier, so null means neither tap started anything.
        assertEquals(null, shadowOf((InterViewListActivity) rows.getContext()).getNextStartedActivity());
    }
}
