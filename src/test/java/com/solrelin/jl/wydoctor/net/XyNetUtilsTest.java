/*
 * Checks that XyNetUtils.postString reports a connection failure through XyCallback.onFailure. It
 * posts to a local port where nothing listens and expects a java.net.ConnectException.
 */
package com.solrelin.jl.wydoctor.net;

import android.content.Context;

import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.base.BaseResponse;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XyNetUtilsTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    @Test
    public void aRefusedPortReachesMError() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Context ct = RuntimeEnvironment.getApplication();
        // Receives either the parsed response or the exception, whichever callback fires; await
        // polls it until it is non-null.
        final AtomicReference<Object> got = new AtomicReference<>();
        XyNetUtils.postString(ct, "http://127.0.0.1:" + port + "/doctor-api/homepage/count/get", "{}",
                new XyCallback<BaseResponse>(ct) {
                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        got.set(response);
                    }

                    @Override
                    public void onFailure(Call call, Exception e, int id) {
                        got.set(e);
                    }
                });
        // A refused connection must arrive as the exception, not as a response.
        assertTrue(DoctorApi.await(got::get) instanceof java.net.ConnectException);
    }
}
