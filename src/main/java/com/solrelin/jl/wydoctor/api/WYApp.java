/*
 * Registers itself with WYSp as a preference-change listener and binds ChatService at startup.
 * Each preference change reloads cusId and cusZp into WYCache. A change of SP_PWD also starts or
 * stops the chat service once it is bound. Because binding completes later, onServiceConnected
 * replays an SP_PWD change, so the polling state matches a login made before the connection
 * existed. exitApp and returnToMain work over PWYApp's listActivity.
 */
package com.solrelin.jl.wydoctor.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.bridarix.PWYApp;
import com.solrelin.jl.wydoctor.cache.WYCache;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.service.ChatService;
import com.solrelin.jl.wydoctor.temp.MainActivity;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.utils.PubConstant;

/**
 * The application. It keeps WYCache's doctor (cusId, cusZp) in step with the stored login, and
 * binds ChatService, whose message polling runs while a password is stored (signed in).
 */
public class WYApp extends PWYApp implements SharedPreferences.OnSharedPreferenceChangeListener, ServiceConnection {

    /** Whether the video-call (NemoSDK) login has succeeded. */
    private boolean xyLinkStatus;

    @Override
    public void onCreate() {
        super.onCreate();
        WYSp.listen(this);
        // The direct call fills the cache at once instead of waiting for the first change; its
        // null key touches only the cache.
        onSharedPreferenceChanged(null, null);
        // BIND_AUTO_CREATE creates the service if needed; the application context keeps it bound
        // for the life of the process.
        bindService(new Intent(this, ChatService.class), this, BIND_AUTO_CREATE);
    }

    public static WYApp getInstance() {
        return (WYApp) INSTANCE;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        WYCache cache = WYCache.getInstance();
        cache.cusId = PreferencesUtil.getString(this, Constant.DOCID);
        cache.cusZp = PreferencesUtil.getString(this, Constant.HEADIMG);
        // Before binding, chatService is null and the password branch waits for
        // onServiceConnected.
        if (cache.chatService != null && PubConstant.SP_PWD.equals(key)) {
            // An empty stored password stops the service, for example after sign-out; any other
            // value starts it.
            if ("".equals(WYSp.getString(PubConstant.SP_PWD, ""))) {
                cache.chatService.stop();
            } else {
                cache.chatService.start();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of any other type is ignored, leaving chatService null.
        if (service instanceof ChatService.ChatBinder) {
            WYCache.getInstance().chatService = ((ChatService.ChatBinder) service).getService();
            onSharedPreferenceChanged(null, PubConstant.SP_PWD);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared, so later password changes skip the service until it reconnects.
        WYCache.getInstance().chatService = null;
    }

    /**
     * Finishes every tracked activity; the process ends only when killProcess is true.
     */
    public void exitApp(boolean killProcess) {
        if (killProcess) {
            exitApp();
            return;
        }
        for (Activity activity : listActivity) {
            activity.finish();
        }
    }

    /**
     * Finishes the tracked screens opened above the main screen.
     */
    public void returnToMain() {
        // Walks backwards from the end of listActivity and stops at the first MainActivity. With
        // [MainActivity, A, B] it finishes B and then A; if no MainActivity is tracked, every
        // entry is finished.
        for (int i = listActivity.size() - 1; i >= 0; i--) {
            Activity activity = listActivity.get(i);
            if (activity instanceof MainActivity) {
                break;
            }
            activity.finish();
        }
    }

    public boolean isXyLinkStatus() {
        return xyLinkStatus;
    }

    public void setXyLinkStatus(boolean xyLinkStatus) {
        this.xyLinkStatus = xyLinkStatus;
    }
}
