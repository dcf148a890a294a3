// Stand-in for the video-call SDK's HTTP client (android.http.HttpConnector): runs a request on a background thread
// with java.net and answers its callback exactly once, with the response or the exception.
package android.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpConnector {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpConnector");
        t.setDaemon(true);
        return t;
    });

    public interface a {
        void a(android.http.b.b response);

        void a(Exception e);
    }

    /** GETs the request's address, with the auth key as the Authorization header. */
    public static void postExecute(final android.http.a.b request, final a callback, final String authKey) {
        POOL.execute(() -> {
            android.http.b.b response;
            try {
                HttpURLConnection c = (HttpURLConnection) request.uri().toURL().openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                String key = request.authKey() != null ? request.authKey() : authKey;
                if (key != null) {
                    c.setRequestProperty("Authorization", key);
                }
                int status = c.getResponseCode();
                InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                byte[] body = in == null ? new byte[0] : readAll(in);
                c.disconnect();
                response = new android.http.b.b(status, status / 100 == 2 ? ByteBuffer.wrap(body)
                        : new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                callback.a(e);
                return;
            }
            callback.a(response);
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
