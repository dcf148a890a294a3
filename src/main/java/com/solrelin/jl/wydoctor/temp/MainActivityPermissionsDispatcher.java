/*
 * Runs MainActivity's startup permission flow for seven permissions under one request code.
 * needPmnWithCheck calls needPmn directly when all are held, shows the rationale through showPmn,
 * or asks the system. onRequestPermissionsResult then maps the answer to needPmn, neverPmn or
 * deniedPmn.
 */
package com.solrelin.jl.wydoctor.temp;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
/**
 * Ties the system result back to this flow; onRequestPermissionsResult ignores any other code.
 */
private static final int REQUEST_NEEDPMN = 3;

private static final String[] PERMISSION_NEEDPMN = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivityPermissionsDispatcher() {
    }

    static void needPmnWithCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPMN)) {
            target.needPmn();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPMN)) {
            // The request object lets the rationale dialog either re-issue the system request or
            // report a denial.
            target.showPmn(new MainActivityPermissionsDispatcher.NeedPmnPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPMN, REQUEST_NEEDPMN);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPMN:
                // For apps targeting below API 23 the result array is not used; the permissions
                // held at this moment are checked again instead.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPMN)) {
                    target.deniedPmn();
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPmn();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPMN)) {
                    target.neverPmn();
                } else {
                    target.deniedPmn();
                }
            default:
                break;
        }
    }
    /**
     * Holds the activity weakly so an open dialog does not keep it alive; if it has been
     * collected, proceed and cancel do nothing.
     */
    private static final class NeedPmnPermissionRequest implements PermissionRequest {
        private final WeakReference<MainActivity> weakTarget;

        private NeedPmnPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDPMN, REQUEST_NEEDPMN);
            }

        }
        @Override
        public void cancel() {
            MainActivity target = this.weakTarget.get();
            if(target != null) {
                target.deniedPmn();
            }
        }
    }
}
