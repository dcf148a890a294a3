// Stand-in for the video-call SDK's login callback (com.valvirex.sdk.otf.ConnectNemoCallback).
package com.valvirex.sdk.otf;

public interface ConnectNemoCallback {
    /** 1: invalid parameter, 2: network failure, 6: service error. */
    void onFailed(int errorCode);

    void onSuccess(LoginResponseData data, boolean isDetectingNetworkTopology);

    void onNetworkTopologyDetectionFinished(LoginResponseData data);
}
