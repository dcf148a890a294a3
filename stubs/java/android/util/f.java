// Stand-in for the video-call SDK's handler helper android.util.f: a Handler on a HandlerThread of its own.
package android.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class f extends Handler {

    private f(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    /** Starts a HandlerThread of this name and priority (android.os.Process) and handles its messages with callback. */
    public static f a(String threadName, int priority, Handler.Callback callback) {
        HandlerThread thread = new HandlerThread(threadName, priority);
        thread.start();
        return new f(thread.getLooper(), callback);
    }
}
