/*
 * Runs PicConsulChatActivity's permission flows for two sets: camera alone, and camera with audio
 * recording and storage read and write. Each WithCheck method calls the activity's action at once
 * if every permission in its set is held. Otherwise it either shows the activity's rationale with
 * a PermissionRequest, whose proceed asks the system and whose cancel reports a denial, or asks
 * the system directly. onRequestPermissionsResult maps the system's answer back to the granted,
 * denied or never-ask handlers of the activity.
 */
package com.solrelin.jl.wydoctor.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PicConsulChatActivityPermissionsDispatcher {
    /**
     * Request codes that onRequestPermissionsResult switches on. The two must stay distinct or
     * results would reach the wrong handlers.
     */
    private static final int REQUEST_CAMERANEED = 0;

    private static final int REQUEST_NEEDSPMN = 1;

    private static final String[] PERMISSION_CAMERANEED = new String[] {"android.permission.CAMERA"};

    /**
     * hasSelfPermissions checks the whole array, so needsPmn runs only when all four are granted.
     */
    private static final String[] PERMISSION_NEEDSPMN = new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private PicConsulChatActivityPermissionsDispatcher() {
    }

    /**
     * Entry point for camera actions. A rationale is shown only when the system reports one is
     * due; otherwise the dialog is requested right away.
     */
    static void cameraNeedWithCheck(PicConsulChatActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERANEED)) {
            target.cameraNeed();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERANEED)) {
                target.cameraShow(new CameraNeedPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_CAMERANEED, REQUEST_CAMERANEED);
            }
        }
    }

    static void needsPmnWithCheck(PicConsulChatActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPMN)) {
            target.needsPmn();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPMN)) {
                target.showPmn(new NeedsPmnPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPMN, REQUEST_NEEDSPMN);
            }
        }
    }

    /**
     * The activity has to forward its own permission-result callback here; results reach these
     * handlers no other way.
     */
    static void onRequestPermissionsResult(PicConsulChatActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERANEED:
                // For apps targeting below API 23, the result array is not consulted. The current
                // grant state decides, and a missing permission counts as denied.
                if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CAMERANEED))) {
                    target.cameraDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.cameraNeed();
                } else {
                    // After a refusal, having no rationale to show means the user chose not to be
                    // asked again, so cameraNever runs instead of cameraDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CAMERANEED)) {
                        target.cameraNever();
                    } else {
                        target.cameraDenied();
                    }
                }
                break;
            case REQUEST_NEEDSPMN:
                // Same pre-23 rule as the camera case, checked against all four permissions.
                if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPMN))) {
                    target.deniedPmn();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPmn();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPMN)) {
                        target.neverPmn();
                    } else {
                        target.deniedPmn();
                    }
                }
                break;
            // Codes from other requests are ignored here.
            default:
                break;
        }
    }

    /**
     * Handed to cameraShow so the activity's rationale UI can resume or abort the flow. The weak
     * reference keeps a pending rationale from holding on to a destroyed activity; once it has
     * been collected, both actions do nothing.
     */
    private static final class CameraNeedPermissionRequest implements PermissionRequest {
        private final WeakReference<PicConsulChatActivity> weakTarget;

        private CameraNeedPermissionRequest(PicConsulChatActivity target) {
            this.weakTarget = new WeakReference<PicConsulChatActivity>(target);
        }

        @Override
        public void proceed() {
            PicConsulChatActivity target = weakTarget.get();
            if (target == null) return;
            // Reuses REQUEST_CAMERANEED so the answer goes through the same camera branch as a
            // direct request.
            ActivityCompat.requestPermissions(target, PERMISSION_CAMERANEED, REQUEST_CAMERANEED);
        }

        @Override
        public void cancel() {
            PicConsulChatActivity target = weakTarget.get();
            if (target == null) return;
            target.cameraDenied();
        }
    }

    /**
     * Counterpart for the four-permission set, given to showPmn. Proceeding asks for the whole set
     * again, and cancelling calls deniedPmn.
     */
    private static final class NeedsPmnPermissionRequest implements PermissionRequest {
        private final WeakReference<PicConsulChatActivity> weakTarget;

        private NeedsPmnPermissionRequest(PicConsulChatActivity target) {
            this.weakTarget = new WeakReference<PicConsulChatActivity>(target);
        }

        @Override
        public void proceed() {
            PicConsulChatActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPMN, REQUEST_NEEDSPMN);
        }

        @Override
        public void cancel() {
            PicConsulChatActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPmn();
        }
    }
}
