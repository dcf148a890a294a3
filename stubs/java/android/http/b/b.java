// Stand-in for the video-call SDK's HTTP response (android.http.b.b): the status and the body, a ByteBuffer of the
// bytes on success, else the text.
package android.http.b;

public class b {
    private final int status;
    private final Object body;

    public b(int status, Object body) {
        this.status = status;
        this.body = body;
    }

    /** True for a 2xx status. */
    public boolean d() {
        return status / 100 == 2;
    }

    public Object c() {
        return body;
    }

    @Override
    public String toString() {
        return "HTTP " + status + " " + (body instanceof String ? body : "");
    }
}
