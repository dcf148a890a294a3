package com.solrelin.jl.wydoctor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stub.doctorapi.DoctorApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the doctor-api stand-in, then the manifest's launcher activity under Robolectric,
 * answering the permission request as a user who taps Allow, and prints the screen that opens.
 * Kept out of the test run by its name; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {

    /** Launches the launcher activity and follows the screens it opens; returns the last one. */
    public static Activity launch() throws Exception {
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        next.setClassName(next.getPackage(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        Activity activity = null;
        while (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            shadowOf(Looper.getMainLooper()).idle();
            do { // skips the permission controller's screen, which the answer above stands for
                next = shadowOf(activity).getNextStartedActivity();
            } while (next != null && next.getComponent() == null);
        }
        return activity;
    }

    /** The texts shown on the screen, in layout order. */
    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        DoctorApiServer server = DoctorApi.start();
        System.out.println("doctor-api stand-in at " + server.url());
        Activity screen = launch();
        DoctorApi.await(() -> null);
        System.out.println("Screen: " + screen.getClass().getName() + "\n"
                + texts(screen.getWindow().getDecorView(), new StringBuilder()));
        server.stop();
    }
}
