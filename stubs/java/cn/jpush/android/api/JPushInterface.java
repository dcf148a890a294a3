// Stand-in for the push client (cn.jpush.android.api.JPushInterface): records the alias and confirms each alias change
// asynchronously on the main thread to the listener the caller registered.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static String alias = "";
    private static AliasListener listener;

    /** Told of the result of each setAlias/deleteAlias, on the main thread. */
    public interface AliasListener {
        void onAliasResult(int sequence, String alias, boolean ok);
    }

    public static synchronized void setAliasListener(AliasListener l) {
        listener = l;
    }

    /** The alias the service holds for this device, "" when none. */
    public static synchronized String getAlias() {
        return alias;
    }

    /** An empty alias is refused (ok=false); use deleteAlias to clear it. */
    public static void setAlias(Context context, int sequence, String alias) {
        boolean ok = alias != null && !alias.isEmpty();
        if (ok) {
            record(alias);
        }
        confirm(sequence, alias, ok);
    }

    public static void deleteAlias(Context context, int sequence) {
        record("");
        confirm(sequence, "", true);
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        Log.i(TAG, "notification opened: " + msgId);
    }

    private static synchronized void record(String newAlias) {
        alias = newAlias;
    }

    private static void confirm(final int sequence, final String newAlias, final boolean ok) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AliasListener l;
                synchronized (JPushInterface.class) {
                    l = listener;
                }
                if (l != null) {
                    l.onAliasResult(sequence, newAlias, ok);
                }
            }
        });
    }
}
