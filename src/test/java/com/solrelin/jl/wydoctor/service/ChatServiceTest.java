/*
 * Robolectric test of ChatService's message polling against the DoctorApi server. The service is
 * created, and WYApp is handed its binder as if bindService had connected. The test then expects
 * one "solrelin.new.msg" broadcast per unread message, and each message marked "loaded" on the
 * server. A message added later must arrive after service.start.
 */
package com.solrelin.jl.wydoctor.service;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrelin.jl.wydoctor.DoctorApi;
import com.solrelin.jl.wydoctor.api.WYApp;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.doctorapi.DoctorApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    @ClassRule
    public static final DoctorApi API = new DoctorApi();

    /** The ids of the "solrelin.new.msg" broadcasts sent so far. */
    private static String broadcastIds() {
        // Takes the "id" of each app broadcast with that action, in the order they were sent, and
        // returns the list's toString, for example "[T0002, T0001]". It returns "[]" when there is
        // none.
        List<String> ids = new ArrayList<>();
        for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("solrelin.new.msg".equals(it.getAction())) {
                ids.add(JsonParser.parseString(it.getStringExtra("message")).getAsJsonObject().get("id").getAsString());
            }
        }
        return ids.toString();
    }

    @Test
    public void pollsTheDoctorsMessagesOnceAndAcknowledgesThem() throws Exception {
        DoctorApiServer server = API.server();
        DoctorApi.signIn("13800000001", "123456");
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        // what bindService hands WYApp once the service runs; WYApp then starts polling (a password is stored)
        WYApp.getInstance().onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class),
                service.onBind(new Intent()));
        // Waits until the first broadcast arrives. T0002 comes before T0001, which is the order
        // the service broadcast them.
        assertEquals("[T0002, T0001]", DoctorApi.await(() -> "[]".equals(broadcastIds()) ? null : broadcastIds()));
        assertNotNull(DoctorApi.await(() -> {
            // The server object is locked while reading its data, as when the reply is added
            // below, because it answers requests on other threads.
            synchronized (server) {
                // A "loaded" field on a message shows that the service acknowledged it.
                return server.find("textMsgs", "id", "T0001").has("loaded") && server.find("textMsgs", "id", "T0002").has("loaded") ? true : null;
            }
        }));

        JsonObject reply = new JsonObject(); // a patient of D0001 writes again
        reply.addProperty("id", "T0004");
        reply.addProperty("from", "C0002");
        reply.addProperty("msg", "好的，谢谢医生");
        synchronized (server) {
            server.list("textMsgs").add(reply);
        }
        // A second start must poll again and deliver only the new message. The earlier ids appear
        // once each, so nothing is broadcast twice.
        service.start();
        assertEquals("[T0002, T0001, T0004]", DoctorApi.await(() -> broadcastIds().contains("T0004") ? broadcastIds() : null));
        service.stop();
    }
}
