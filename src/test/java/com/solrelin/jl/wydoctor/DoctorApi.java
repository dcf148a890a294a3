package com.solrelin.jl.wydoctor;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.solrelin.jl.wydoctor.activity.LoginActivity;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.net.URI;
import java.time.Duration;
import java.util.function.Supplier;

import stub.doctorapi.DoctorApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the doctor-api stand-in the app's Constant.Server points at (as a class rule:
 * {@code @ClassRule public static final DoctorApi API = new DoctorApi();}), and waiting for replies.
 */
public class DoctorApi extends ExternalResource {
    private DoctorApiServer server;

    @Override
    protected void before() throws Exception {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The running stand-in (to read an SMS code or change its state). */
    public DoctorApiServer server() {
        return server;
    }

    /**
     * Starts the stand-in. Constant.Server reads -Ddoctor.api once, so the first start picks a free
     * port and sets it, and later starts reuse that port.
     */
    public static DoctorApiServer start() throws Exception {
        String root = System.getProperty("doctor.api");
        DoctorApiServer server = new DoctorApiServer(root == null ? 0 : URI.create(root).getPort()).start();
        System.setProperty("doctor.api", server.url());
        return server;
    }

    /** Signs in through the sign-in screen and returns the intent it starts (the main screen), or null. */
    public static Intent signIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phonenumber)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        Intent[] next = new Intent[1];
        return await(() -> next[0] != null ? next[0] : (next[0] = shadowOf(login).getNextStartedActivity()));
    }

    /** Scrolls the list to its end and stops there, then runs the page request the list posts 2 s later. */
    public static void loadMore(RefreshListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Pulls the list down from its top and lets go, then runs the refresh the list posts 2 s later. */
    public static void pullDown(RefreshListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 100; y <= 1000; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the main looper until the value is there, for at most 10 s. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }
}
