/*
 * Asks for seven runtime permissions through PermissionsDispatcher. The generated
 * WelcomeActivityPermissionsDispatcher calls needPmn at once if all seven are already granted.
 * Otherwise it shows showPmn's explanation or asks the system directly. onRequestPermissionsResult
 * hands the system's answer back to the dispatcher, which then calls needPmn, deniedPmn or
 * neverPmn. Each of those ends in toNext, which replaces this screen with MainActivity.
 */
package com.solrelin.jl.wydoctor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.bridarix.view.activity.BaseActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.temp.MainActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Launcher splash: asks for the permissions, then every outcome opens MainActivity, which decides
 * between sign-in and the main screen. The permission lists must match PERMISSION_NEEDPMN in the
 * dispatcher.
 */
@RuntimePermissions
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Also runs after a recreation; permissions that are already granted go straight to
        // needPmn.
        WelcomeActivityPermissionsDispatcher.needPmnWithCheck(this);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPmn() {
        // Reached only when all seven permissions are granted.
        toNext();
    }

    private void toNext() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash, so going back from MainActivity doesn't return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the dispatcher never sees the answer, and none of the callbacks
        // that follow the system dialog would run.
        WelcomeActivityPermissionsDispatcher.onRequestPermissionsResult(WelcomeActivity.this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPmn(final PermissionRequest request) {
        // proceed shows the system permission dialog; cancel leads the dispatcher to deniedPmn.
        new AlertDialog.Builder(this).setMessage("正常使用此软件功能需要获取部分权限，下一步将继续请求权限").setPositiveButton("下一步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
            }
        }).show();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPmn() {
        // Runs when any one permission is refused, even if the others were granted.
        Toast.makeText(this, "已拒绝一个或以上权限,部分功能将无法正常使用.", Toast.LENGTH_SHORT).show();
        toNext();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void neverPmn() {
        // Reached when "don't ask again" was chosen for a refused permission; it moves on without
        // a message.
        toNext();
    }
}
