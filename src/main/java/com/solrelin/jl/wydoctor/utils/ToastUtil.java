/*
 * Shows a short toast at the platform's default position, unlike the centred makeCustomerToast.
 */
package com.solrelin.jl.wydoctor.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
