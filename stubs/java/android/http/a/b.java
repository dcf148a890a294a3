// Stand-in for the video-call SDK's HTTP request (android.http.a.b): the address to fetch and the auth key it carries.
package android.http.a;

import java.net.URI;

public class b {
    private final URI uri;
    private String authKey;

    public b(URI uri) {
        this.uri = uri;
    }

    /** Attaches the auth key, sent as the request's Authorization header. */
    public void b(String authKey) {
        this.authKey = authKey;
    }

    public URI uri() {
        return uri;
    }

    public String authKey() {
        return authKey;
    }
}
