/*
 * Checks where launching the app ends up. With nothing stored it ends at the sign-in screen; with
 * a stored password, doctor id and name it ends at the main screen, which stays open.
 */
package com.solrelin.jl.wydoctor.activity;

import android.app.Activity;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.temp.MainActivity;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    @Test
    public void newInstallGoesFromLauncherThroughPermissionsToSignIn() throws Exception {
        // Nothing is stored yet, so the launch must end on LoginActivity.
        Activity screen = AppStarter.launch();
        assertEquals(LoginActivity.class, screen.getClass());
        assertNotNull(screen.findViewById(R.id.login_btn));
    }

    @Test
    public void storedPasswordReachesMainScreen() throws Exception {
        // The WYSp password plus the docId and name preferences are all this test stores to reach
        // the main screen without signing in.
        WYSp.putString("sp.pwd", "123456");
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "docId", "D0001");
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), "name", "王医生");
        Activity screen = AppStarter.launch();
        assertEquals(MainActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.tv_yunfu));
    }
}
