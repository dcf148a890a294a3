/*
 * Tests for the screen that edits a user's ten glucose control values, held in slots tv_n1 to
 * tv_n10. The values come in start/end pairs: n1 with n2, n3 with n4, and so on. Tapping a row
 * opens a picker dialog with a whole-number wheel and a decimal wheel, and confirming it sets that
 * slot. The restore icon resets the values to the defaults, and the action bar's right item saves
 * and closes the screen. The server is shared by the whole class, so what the first test saves for
 * its user is read back when the screen is opened again. Each test first signs in.
 */
package com.solrelin.jl.wydoctor.activity.xuetang;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bridarix.view.widget.AlertDialogEx;
import com.bridarix.view.widget.wheelview.WheelView;
import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XueTangControlArrangeActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /**
     * The order of this array fixes the order of the values in the string that values() builds.
     */
    private static final int[] SLOTS = {R.id.tv_n1, R.id.tv_n2, R.id.tv_n3, R.id.tv_n4, R.id.tv_n5,
            R.id.tv_n6, R.id.tv_n7, R.id.tv_n8, R.id.tv_n9, R.id.tv_n10};

    /** The ten values shown, in slot order. */
    private static String values(XueTangControlArrangeActivity screen) {
        // Each value is followed by a space, and trim() drops the one after the last slot.
        StringBuilder out = new StringBuilder();
        for (int id : SLOTS) {
            out.append(((TextView) screen.findViewById(id)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Before
    public void signIn() throws InterruptedException {
        DoctorApi.signIn("13800000001", "123456");
    }

    /** Opens a user's ranges as the detail's "控制范围" does, once they show these values. */
    private static XueTangControlArrangeActivity open(String cusId, String shown) throws InterruptedException {
        // The user is passed only as the cusId extra. The lambda waits until the loaded values
        // show exactly as expected.
        XueTangControlArrangeActivity screen = Robolectric.buildActivity(XueTangControlArrangeActivity.class,
                new Intent().putExtra("cusId", cusId)).setup().get();
        DoctorApi.await(() -> values(screen).equals(shown) ? screen : null);
        assertEquals(shown, values(screen));
        return screen;
    }

    /** Opens the picker on a row, turns the wheels to the value and confirms. */
    private static void pick(XueTangControlArrangeActivity screen, int row, int round, int decimal) {
        screen.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(com.bridarix.R.id.round_number)).setCurrentItem(round - 3);
        ((WheelView) picker.findViewById(com.bridarix.R.id.decimal_number)).setCurrentItem(decimal);
        picker.findViewById(com.bridarix.R.id.btn_datetime_sure).performClick();
    }

    /** Opens the picker on a row and confirms the value it opened at. */
    private static void confirmAsOpened(XueTangControlArrangeActivity screen, int row) {
        screen.findViewById(row).performClick();
        // Confirming without turning the wheels leaves the values unchanged, as the first test
        // checks.
        ShadowDialog.getLatestDialog().findViewById(com.bridarix.R.id.btn_datetime_sure).performClick();
    }

    @Test
    public void loadsEditsRestoresAndSavesRanges() throws Exception {
        XueTangControlArrangeActivity screen = open("C0001", "3.5 5.5 4.0 7.0 3.6 5.6 3.8 6.0 3.4 5.4");
        confirmAsOpened(screen, R.id.rl_n2);
        assertEquals("3.5 5.5 4.0 7.0 3.6 5.6 3.8 6.0 3.4 5.4", values(screen));
        pick(screen, R.id.rl_n2, 6, 2);
        assertEquals("3.5 6.2 4.0 7.0 3.6 5.6 3.8 6.0 3.4 5.4", values(screen));

        screen.findViewById(R.id.iv_alter).performClick();
        assertEquals("已恢复", ShadowToast.getTextOfLatestToast());
        confirmAsOpened(screen, R.id.rl_n2);
        assertEquals("3.3 5.3 3.3 6.7 3.3 5.3 3.3 5.3 3.3 5.3", values(screen));
        // Sets n4 to 7.5. The reopened screen later shows the saved set: the defaults with 7.5 in
        // slot four.
        pick(screen, R.id.rl_n4, 7, 5);
        screen.findViewById(R.id.action_bar_tv_right).performClick();
        // The screen only finishes once the save has been answered, so the lambda waits for
        // isFinishing.
        assertNotNull(DoctorApi.await(() -> screen.isFinishing() ? screen : null)); // once saved

        open("C0001", "3.3 5.3 3.3 7.5 3.3 5.3 3.3 5.3 3.3 5.3");
    }

    @Test
    public void pickerKeepsValuesWithinBoundsAndStartBelowEnd() throws Exception {
        String defaults = "3.3 5.3 3.3 6.7 3.3 5.3 3.3 5.3 3.3 5.3";
        XueTangControlArrangeActivity screen = open("C0002", defaults);
        // Each rejected pick shows a toast and leaves the slot as it was. 3.2 is below the 3.3
        // minimum, and 25.1 is above the 25.0 maximum.
        pick(screen, R.id.rl_n1, 3, 2);
        assertEquals("血糖控制范围值最低值不能小于3.3", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.rl_n2, 25, 1);
        assertEquals("血糖控制范围值最大值不能大于25.0", ShadowToast.getTextOfLatestToast());
        // A start of 5.3 is refused because it is not below its end of 5.3. An end of 3.3 is
        // refused because it is not above its start of 3.3.
        pick(screen, R.id.rl_n1, 5, 3);
        assertEquals("你选的值应小于5.3", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.rl_n2, 3, 3);
        assertEquals("你选的值应大于3.3", ShadowToast.getTextOfLatestToast());
        assertEquals(defaults, values(screen));

        // Order matters here. Raising n2 to 25.0 first is what lets n1 become 4.0, and 3.3 and
        // 25.0 themselves are accepted as bounds.
        pick(screen, R.id.rl_n2, 25, 0);
        pick(screen, R.id.rl_n1, 4, 0);
        assertEquals("4.0 25.0 3.3 6.7 3.3 5.3 3.3 5.3 3.3 5.3", values(screen));
        pick(screen, R.id.rl_n1, 3, 3);
        assertEquals("3.3 25.0 3.3 6.7 3.3 5.3 3.3 5.3 3.3 5.3", values(screen));
    }

    @Test
    public void refusedSaveKeepsTheScreenWithItsEditsAndSaysWhy() throws Exception {
        // The server refuses a save for this cusId. The refusal arrives as an AlertDialogEx whose
        // text contains "用户不存在", and the screen stays open with its edit.
        XueTangControlArrangeActivity screen = open("C9999", "3.3 5.3 3.3 6.7 3.3 5.3 3.3 5.3 3.3 5.3");
        pick(screen, R.id.rl_n2, 6, 0);
        screen.findViewById(R.id.action_bar_tv_right).performClick();
        Dialog refused = DoctorApi.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogEx ? ShadowDialog.getLatestDialog() : null);
        assertTrue(AppStarter.texts(refused.getWindow().getDecorView(), new StringBuilder()).toString().contains("用户不存在"));
        assertFalse(screen.isFinishing());
        assertEquals("3.3 6.0 3.3 6.7 3.3 5.3 3.3 5.3 3.3 5.3", values(screen));
    }
}
