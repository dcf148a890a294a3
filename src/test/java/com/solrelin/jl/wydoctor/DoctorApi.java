package com.solrelin.jl.wydoctor;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solrelin.jl.wydoctor.activity.LoginActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.net.URI;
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

    /** Runs the main looper until the value is there, for at most 10 s. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }
}
