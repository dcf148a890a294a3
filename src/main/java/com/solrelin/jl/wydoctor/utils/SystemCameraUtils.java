package com.solrelin.jl.wydoctor.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class SystemCameraUtils {

    /**
     * The uri the camera writes the photo to: from 7.0 on a file:// uri may not leave the app, so
     * it goes through the manifest's FileProvider ("<package>.fileprovider").
     */
    public static Uri getCameraUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
