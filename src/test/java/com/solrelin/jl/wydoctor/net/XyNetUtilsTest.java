package com.solrelin.jl.wydoctor.net;

import android.content.Context;

import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.AppIdInfo;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XyNetUtilsTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    @Test
    public void repliesReachOnResponseParsedIntoTheirType() throws Exception {
        Context ct = RuntimeEnvironment.getApplication();
        Map<String, Object> map = new HashMap<>();
        map.put("account", "13800000001");
        map.put("password", "123456");
        final AtomicReference<Object> got = new AtomicReference<>();
        XyNetUtils.postMap(ct, Constant.Server.URL_APPID, map, new XyCallback<BaseResponse<AppIdInfo>>(ct) {
            @Override
            public void onResponse(BaseResponse<AppIdInfo> response, int id) {
                got.set(response);
            }

            @Override
            public void mError(Call call, Exception e, int id) {
                got.set(e);
            }
        });
        BaseResponse<AppIdInfo> reply = (BaseResponse<AppIdInfo>) DoctorApi.await(got::get);
        assertEquals("000000", reply.code);
        assertFalse(reply.data.appId.isEmpty());

        // The empty POST carries the stored appId, which the server knows now.
        PreferencesUtil.putString(ct, "appid", reply.data.appId);
        got.set(null);
        XyNetUtils.postString(ct, Constant.Server.URL_ADVICE_CALL_NUMBER + "10086", new XyCallback<BaseResponse>(ct) {
            @Override
            public void onResponse(BaseResponse response, int id) {
                got.set(response);
            }

            @Override
            public void mError(Call call, Exception e, int id) {
                got.set(e);
            }
        });
        assertTrue(((BaseResponse) DoctorApi.await(got::get)).isSuccess());
    }

    @Test
    public void aRefusedPortReachesMError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Context ct = RuntimeEnvironment.getApplication();
        final AtomicReference<Object> got = new AtomicReference<>();
        XyNetUtils.postString(ct, "http://127.0.0.1:" + port + "/doctor-api/homepage/count/get", "{}",
                new XyCallback<BaseResponse>(ct) {
                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        got.set(response);
                    }

                    @Override
                    public void mError(Call call, Exception e, int id) {
                        got.set(e);
                    }
                });
        assertTrue(DoctorApi.await(got::get) instanceof java.net.ConnectException);
    }
}
