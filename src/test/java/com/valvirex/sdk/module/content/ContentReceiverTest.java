/*
 * Robolectric tests of ContentReceiver, which polls a content server once its state info says
 * receiving. A local HttpServer serves the zip in answer to authorized requests and records their
 * queries. The listener stores the frame's origin seq and bitmaps, or an error flag. The tests
 * move Robolectric's clock forward with real sleeps so the receiver's timed polls fire. They check
 * that a frame becomes a bitmap grid, that the next request carries its seq, and that an idle
 * state or an unsupported type stops polling.
 */
package com.valvirex.sdk.module.content;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.valvirex.module.call.data.ContentStateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentReceiverTest {
    private HttpServer contentServer;
    /** The query of every request that carried the auth key. */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * The fields below are volatile because the receiver's threads write them and the test thread
     * reads them.
     */
    private volatile byte[] answer;
    private volatile Bitmap[][] slices;
    /**
     * Stays -1 until a frame arrives.
     */
    private volatile long frameSeq = -1;
    private volatile boolean error;
    private ContentReceiver receiver;

    @Before
    public void startContentServer() throws Exception {
        // Port 0 lets the system pick a free port; state() reads it back.
        contentServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        contentServer.createContext("/content_server/v1/getcontent", ex -> {
            // Only requests with Authorization key1 are recorded and served. Any other request
            // gets 401 and an empty body.
            boolean authorized = "key1".equals(ex.getRequestHeaders().getFirst("Authorization"));
            if (authorized) {
                queries.add(ex.getRequestURI().getQuery());
            }
            byte[] body = authorized ? answer : new byte[0];
            ex.sendResponseHeaders(authorized ? 200 : 401, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        contentServer.start();
        receiver = new ContentReceiver(new ContentReceiver.FrameListener() {
            @Override
            public void onFrameReady(ContentFrame frame, Bitmap[][] bitmaps) {
                frameSeq = frame.getMetadata().getOriginSeq();
                slices = bitmaps;
            }

            @Override
            public void onError() {
                error = true;
            }
        });
        // This id reaches the server as user_id=42 in every query.
        receiver.setUserId(42);
    }

    @After
    public void stopContentServer() {
        contentServer.stop(0);
    }

    @Test
    public void receivesFrameAsBitmapGridUntilIdle() throws Exception {
        // Two slices, 40 and 20 pixels wide, placed in one row at columns 0 and 1. The grid is
        // therefore 1 by 2, and the widths show each bitmap landed in its own cell.
        answer = zip("frames", "{\"originSeq\":7,\"rows\":1,\"cols\":2,\"slices\":[{\"name\":\"0_0.jpg\",\"row\":0,\"col\":0},"
                + "{\"name\":\"0_1.jpg\",\"row\":0,\"col\":1}]}", 40, 20);
        receiver.postStateInfo(state("CONTENT_STATE_RECEIVING"));
        assertTrue(waitFor(() -> slices != null));
        assertEquals(7, frameSeq);
        assertEquals(1, slices.length);
        assertEquals(40, slices[0][0].getWidth());
        assertEquals(20, slices[0][1].getWidth());
        // The first request carries origin_seq=-1. Once frame 7 has been handled, a later request
        // must carry origin_seq=7.
        assertEquals("res_id=r1&user_id=42&platform=android&origin_seq=-1", queries.get(0));
        assertTrue(waitFor(() -> queries.contains("res_id=r1&user_id=42&platform=android&origin_seq=7")));

        receiver.postStateInfo(state("CONTENT_STATE_IDLE"));
        assertStopsPolling();
    }

    @Test
    public void unsupportedTypeReachesOnErrorAndStops() throws Exception {
        // Only the metadata type differs from a frame. The slice is still present, so the error
        // comes from the type.
        answer = zip("whiteboard", "{}", 40);
        receiver.postStateInfo(state("CONTENT_STATE_RECEIVING"));
        assertTrue(waitFor(() -> error));
        assertStopsPolling();
        assertEquals(null, slices);
    }

    private ContentStateInfo state(String state) {
        // Builds the receiver's input with the state, the auth key, the resource id and the local
        // server's base URL.
        return new ContentStateInfo(state, "key1", "r1", "http://127.0.0.1:" + contentServer.getAddress().getPort());
    }

    /** The content zip: metadata.txt with this envelope, then one JPEG slice per width, named 0_0.jpg, 0_1.jpg, ... */
    private static byte[] zip(String type, String content, int... widths) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("metadata.txt"));
            // The content is spliced in as raw JSON, so the caller must pass a valid JSON value.
            zip.write(("{\"type\":\"" + type + "\",\"content\":" + content + "}").getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < widths.length; i++) {
                zip.putNextEntry(new ZipEntry("0_" + i + ".jpg"));
                // Each image is 30 pixels high and written straight into the open zip entry; the
                // next putNextEntry closes it.
                ImageIO.write(new BufferedImage(widths[i], 30, BufferedImage.TYPE_INT_RGB), "jpg", zip);
            }
        }
        return out.toByteArray();
    }

    /** Lets the receiver's clock run until the condition holds, for at most 10 s. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each step advances the clock by 100 ms and sleeps 50 ms, so 200 steps give up to 20 s of
        // clock time and 10 s of real time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            step();
        }
        return condition.getAsBoolean();
    }

    private static void step() throws InterruptedException {
        // Moving the clock lets the receiver's delayed polls fall due. The real sleep gives its
        // background threads time to send and handle them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Thread.sleep(50);
    }

    /** After a request that may still be under way, no further request comes in 3 s of the receiver's time. */
    private void assertStopsPolling() throws InterruptedException {
        // Ten steps, 1 s of clock time, let a poll already under way finish. The next 30 steps, 3
        // s, must add no recorded query.
        for (int i = 0; i < 10; i++) {
            step();
        }
        int seen = queries.size();
        for (int i = 0; i < 30; i++) {
            step();
        }
        assertEquals(seen, queries.size());
    }
}
