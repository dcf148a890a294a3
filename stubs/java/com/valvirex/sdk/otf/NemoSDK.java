// Stand-in for the video-call SDK facade (com.valvirex.sdk.otf.NemoSDK): a local video-call service whose login and calls answer
// asynchronously on the main thread; a login gets a call number derived from the external account.
package com.valvirex.sdk.otf;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class NemoSDK {
    private static final String TAG = "NemoSDK";
    private static NemoSDK instance;
    private LoginResponseData login;
    private CallListener call;

    public static final int CALL_CONNECTED = 1;
    public static final int CALL_DISCONNECTED = 2;

    /** Call states arrive on the main thread. */
    public interface CallListener {
        void onCallStateChanged(int state);
    }

    public static synchronized NemoSDK getInstance() {
        if (instance == null) {
            instance = new NemoSDK();
        }
        return instance;
    }

    public void loginExternalAccount(final String displayName, final String externalUserId, final ConnectNemoCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (displayName == null || displayName.isEmpty() || externalUserId == null || externalUserId.isEmpty()) {
                    callback.onFailed(1);
                    return;
                }
                LoginResponseData data = new LoginResponseData(displayName, externalUserId, callNumberOf(externalUserId));
                synchronized (NemoSDK.this) {
                    login = data;
                }
                Log.i(TAG, "login " + data);
                callback.onSuccess(data, false);
            }
        });
    }

    public synchronized void logout() {
        Log.i(TAG, "logout " + login);
        login = null;
    }

    /** Dials number; the call connects once an account is logged in, else it ends at once. */
    public synchronized void makeCall(final String number, final CallListener listener) {
        call = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean connected;
                synchronized (NemoSDK.this) {
                    if (call != listener) {
                        return;
                    }
                    connected = login != null;
                    if (!connected) {
                        call = null;
                    }
                }
                Log.i(TAG, "call " + number + (connected ? " connected" : " failed: not logged in"));
                listener.onCallStateChanged(connected ? CALL_CONNECTED : CALL_DISCONNECTED);
            }
        });
    }

    /** Ends the current call; its listener hears nothing more. */
    public synchronized void hangup() {
        Log.i(TAG, "hangup");
        call = null;
    }

    /** The same account always gets the same 8-digit number. */
    private static String callNumberOf(String externalUserId) {
        return String.valueOf(10000000 + (externalUserId.hashCode() & 0x7fffffff) % 90000000);
    }
}
