// Stand-in for the video-call SDK's logger android.log.L: hands on to android.util.Log.
package android.log;

import android.util.Log;

public final class L {
    private static final String TAG = "L";

    private L() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
