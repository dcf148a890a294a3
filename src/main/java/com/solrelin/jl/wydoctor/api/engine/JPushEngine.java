package com.solrelin.jl.wydoctor.api.engine;

import android.content.Context;

import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import cn.jpush.android.api.JPushInterface;

/**
 * The push client as the app uses it. The alias is the doctor's phone; once the push service
 * confirms a change, "jpush.successed" tells whether an alias is now set.
 */
public class JPushEngine implements JPushInterface.AliasListener {
    private static JPushEngine instance;
    private int sequence;

    private JPushEngine() {
        JPushInterface.setAliasListener(this);
    }

    public static synchronized JPushEngine getInstance() {
        if (instance == null) {
            instance = new JPushEngine();
        }
        return instance;
    }

    /**
     * An empty alias clears it.
     */
    public void setAlias(Context context, String alias) {
        sequence++;
        if (alias == null || alias.isEmpty()) {
            JPushInterface.deleteAlias(context, sequence);
        } else {
            JPushInterface.setAlias(context, sequence, alias);
        }
    }

    public void reportNotificationOpened(Context context, String msgId) {
        JPushInterface.reportNotificationOpened(context, msgId);
    }

    @Override
    public void onAliasResult(int sequence, String alias, boolean ok) {
        if (ok) {
            WYSp.putBoolean(PubConstant.IS_ALIAS_SUCCESSED, !alias.isEmpty());
        }
    }
}
