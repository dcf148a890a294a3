/*
 * After sign-in and launch, waits until WYApp reports the video link as signed in. It then checks
 * that the server holds an eight-digit callNumber for doctor D0001.
 */
package com.solrelin.jl.wydoctor.temp;

import com.solrelin.jl.wydoctor.AppStarter;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.api.WYApp;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.doctorapi.DoctorApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    @Test
    public void mainScreenSignsInToTheVideoSdkAndSavesTheCallNumber() throws Exception {
        DoctorApi.signIn("13800000001", "123456");
        AppStarter.launch();
        assertNotNull(DoctorApi.await(() -> WYApp.getInstance().isXyLinkStatus() ? true : null));
        // The server data is read under its lock, because it changes on other threads.
        synchronized (API.server()) {
            assertTrue(DoctorApiServer.str(API.server().find("doctors", "docId", "D0001"), "callNumber").matches("\\d{8}"));
        }
    }
}
