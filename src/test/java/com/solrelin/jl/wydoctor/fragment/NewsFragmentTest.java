package com.solrelin.jl.wydoctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.PicConsulChatActivity;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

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

    private static String shown(View row) {
        return AppStarter.texts(row, new StringBuilder()).toString();
    }

    @Test
    public void consultationTabPagesAndOpensChat() throws Exception {
        tenNewConsultations(API.server());
        DoctorApi.signIn("13800000001", "123456");
        Activity main = AppStarter.launch();
        main.findViewById(R.id.news_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RefreshListView list = main.findViewById(R.id.pic_listview_question);
        awaitRows(list, 10);
        String first = shown(row(list, "S100"));
        assertTrue(first, first.contains("刘芳") && first.contains("问题0"));
        assertEquals(View.VISIBLE, row(list, "S100").findViewById(R.id.redV).getVisibility());

        loadMore(list);
        awaitRows(list, 13);
        String waiting = shown(row(list, "S0001"));
        assertTrue(waiting, waiting.contains("张丽") && waiting.contains("量的血压是135/90，需要去医院吗？")
                && waiting.contains(LocalDate.now().minusDays(1) + " 09:31"));
        assertEquals(View.VISIBLE, row(list, "S0001").findViewById(R.id.redV).getVisibility());
        assertEquals(View.GONE, row(list, "S0002").findViewById(R.id.redV).getVisibility());
        row(list, "S0001").findViewById(R.id.mainRl).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PicConsulChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("S0001", chat.getStringExtra("id"));
        assertFalse(chat.getBooleanExtra("readOnly", true));
        assertEquals(View.GONE, row(list, "S0001").findViewById(R.id.redV).getVisibility());

        loadMore(list);
        assertNotNull(DoctorApi.await(() -> footer(list).equals("没有更多数据了") ? true : null));
        pullDown(list);
        awaitRows(list, 10);
    }
}
