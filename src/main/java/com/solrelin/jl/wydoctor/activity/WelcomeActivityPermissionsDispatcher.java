/*
 * Runs the runtime-permission flow for WelcomeActivity, covering seven permissions as one group.
 * needPmnWithCheck either calls needPmn at once, offers a rationale through showPmn, or asks the
 * system directly. The activity must pass its permission result to onRequestPermissionsResult,
 * which turns the answer into needPmn, deniedPmn or neverPmn.
 */
package com.solrelin.jl.wydoctor.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WelcomeActivityPermissionsDispatcher {

  /**
   * This request code is sent with every request here and is the only code
   * onRequestPermissionsResult acts on; other codes fall through.
   */
  private static final int REQUEST_NEEDPMN = 2;

  private static final String[] PERMISSION_NEEDPMN = new String[]{Manifest.permission.CAMERA, Manifest.permission
          .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission
          .READ_EXTERNAL_STORAGE, Manifest.permission
          .WRITE_EXTERNAL_STORAGE};

  private WelcomeActivityPermissionsDispatcher() {
  }

  /**
   * If every permission is already held, needPmn runs. If a rationale is due, showPmn receives a
   * request object: its proceed asks the system, and its cancel reports a denial. Otherwise the
   * system dialog is opened directly.
   */
  static void needPmnWithCheck(WelcomeActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPMN)) {
      target.needPmn();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPMN)) {
      target.showPmn(new NeedPmnPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPMN, REQUEST_NEEDPMN);
    }
  }

  static void onRequestPermissionsResult(WelcomeActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPMN:
        // For apps targeting below API 23, the grant array is not consulted. The current
        // permission state decides, and any missing permission counts as a denial.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target,
                PERMISSION_NEEDPMN)) {
          target.deniedPmn();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needPmn();
        } else {
          // After a refusal, the absence of a rationale flag means further prompts are blocked,
          // which is reported as neverPmn. Otherwise the result is a plain deniedPmn.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPMN)) {
            target.neverPmn();
          } else {
            target.deniedPmn();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class NeedPmnPermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps this pending request from holding the activity in memory. proceed and
     * cancel do nothing once it has been collected.
     */
    private final WeakReference<WelcomeActivity> weakTarget;

    private NeedPmnPermissionRequest(WelcomeActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      WelcomeActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPMN, REQUEST_NEEDPMN);
    }

    @Override
    public void cancel() {
      WelcomeActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPmn();
    }
  }
}
