/*
 * Tests for a user's glucose detail screen. open() signs in and puts the cusId into shared
 * preferences, which is where the screen takes its user from. It then waits until the screen's
 * table has an adapter. The checks cover the header figures, the table's day rows (newest first)
 * with their value colours, and the readings and totals cached in SQLite. They also cover the
 * screen opened from a filled cell, the control range intent, and the message dialog. The server
 * is shared by the whole class.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.cache.WYDbHelper;
import com.solrelin.jl.wydoctor.cache.WYSp;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XuetangUserDetailActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** Opens the detail of a user as the list's row does, once its table is filled. */
    static XuetangUserDetailActivity open(String cusId) throws InterruptedException {
        DoctorApi.signIn("13800000001", "123456");
        WYSp.putString("cusId", cusId);
        XuetangUserDetailActivity detail = Robolectric.buildActivity(XuetangUserDetailActivity.class).setup().get();
        ListView form = detail.findViewById(R.id.lv_xt_form);
        // The adapter is set only once the table has been filled, so its non-null return ends the
        // wait.
        DoctorApi.await(form::getAdapter);
        return detail;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The table row of the given day, newest first. */
    private static View row(XuetangUserDetailActivity detail, int day) {
        ListView form = detail.findViewById(R.id.lv_xt_form);
        return form.getAdapter().getView(day, null, form);
    }

    private static int count(SQLiteDatabase db, String sql) {
        // The single "?" in each query is bound to C0001. try-with-resources closes the cursor.
        // moveToFirst is needed before column 0 of the one result row can be read.
        try (Cursor c = db.rawQuery(sql, new String[]{"C0001"})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void showsFiguresAndDaysBySlotAndCachesReadings() throws Exception {
        XuetangUserDetailActivity detail = open("C0001");
        View screen = detail.getWindow().getDecorView();
        // The counts add up: 1 low, 2 high and 8 normal make 11 checks. 8/11 is 72.7%, which is
        // shown as 72%.
        assertEquals("张丽 28岁 孕28周+4天 检测次数：11 达标率：72% 偏低：1次 偏高：2次 正常：8次",
                String.join(" ", text(screen, R.id.tv_name), text(screen, R.id.tv_age), text(screen, R.id.tv_yun_zhou),
                        text(screen, R.id.tv_check_times), text(screen, R.id.tv_srrate), text(screen, R.id.tv_di),
                        text(screen, R.id.tv_gao), text(screen, R.id.tv_normal)));

        // The table has one row per day, five in all, and row 0 is today.
        assertEquals(5, detail.<ListView>findViewById(R.id.lv_xt_form).getAdapter().getCount());
        View today = row(detail, 0);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(today, R.id.tv_date));
        assertEquals("5.1 8.9", text(today, R.id.tv_1) + " " + text(today, R.id.tv_2));
        assertEquals(Color.parseColor("#767676"), ((TextView) today.findViewById(R.id.tv_1)).getCurrentTextColor());
        // The table shows today's 5.1 in grey and today's 8.9 in red.
        assertEquals(Color.parseColor("#FF0000"), ((TextView) today.findViewById(R.id.tv_2)).getCurrentTextColor());
        View yesterday = row(detail, 1);
        // Yesterday has no second value, so its empty tv_2 leaves two spaces in the joined string.
        assertEquals("3.0  5.0 4.2", text(yesterday, R.id.tv_1) + " " + text(yesterday, R.id.tv_2) + " "
                + text(yesterday, R.id.tv_7) + " " + text(yesterday, R.id.tv_8));
        assertEquals(Color.parseColor("#FFCC00"), ((TextView) yesterday.findViewById(R.id.tv_1)).getCurrentTextColor());

        SQLiteDatabase db = WYDbHelper.getInstance(detail).getReadableDatabase();
        // The cache holds one row per reading, 11 in all, and its stored control rate matches the
        // 72% on screen.
        assertEquals(11, count(db, "select count(*) from xuetang where user = ?"));
        assertEquals(72, count(db, "select controlRate from xuetang_total where user = ?"));
        db.close();
    }

    @Test
    public void filledCellOpensItsReadingAndControlOpensTheUsersRanges() throws Exception {
        XuetangUserDetailActivity detail = open("C0001");
        // The filled tv_2 cell of today's row opens that 8.9 reading's own screen, with its type,
        // time and note.
        row(detail, 0).findViewById(R.id.tv_2).performClick();
        XuetangDataDetailActivity reading = Robolectric.buildActivity(XuetangDataDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View screen = reading.getWindow().getDecorView();
        assertEquals("8.9 餐后血糖 09:30 早餐吃了两个包子", String.join(" ", text(screen, R.id.tv_shuzhi),
                text(screen, R.id.tv_type), text(screen, R.id.tv_time), text(screen, R.id.tv_beizhu)));

        detail.findViewById(R.id.btn_control_xt).performClick();
        Intent ranges = shadowOf(detail).getNextStartedActivity();
        // The control button passes both the user's cusId and name to the ranges screen.
        assertEquals("C0001 张丽", ranges.getStringExtra("cusId") + " " + ranges.getStringExtra("name"));
    }

    @Test
    public void messageToThePatientIsSentAndEmptyTextKeepsTheDialog() throws Exception {
        XuetangUserDetailActivity detail = open("C0002");
        detail.findViewById(R.id.btn_send_msg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with no text shows the length hint toast and leaves the dialog open.
        dialog.findViewById(R.id.sendBt).performClick();
        assertEquals("请输入消息内容（不可超过100字）", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editEt)).setText("请明天早餐后复测血糖");
        dialog.findViewById(R.id.sendBt).performClick();
        // A send with text closes the dialog at once, and the success toast comes later, so the
        // test waits for it.
        assertFalse(dialog.isShowing());
        assertEquals("发送成功", DoctorApi.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()) ? "发送成功" : null));
    }
}
