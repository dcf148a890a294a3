// Stand-in for the video-call SDK's login result (com.valvirex.sdk.otf.LoginResponseData): the call number the service gave the account.
package com.valvirex.sdk.otf;

public class LoginResponseData {
    private final String displayName;
    private final String externalUserId;
    private final String callNumber;

    LoginResponseData(String displayName, String externalUserId, String callNumber) {
        this.displayName = displayName;
        this.externalUserId = externalUserId;
        this.callNumber = callNumber;
    }

    public String getCallNumber() {
        return callNumber;
    }

    @Override
    public String toString() {
        return callNumber + " (" + displayName + ", " + externalUserId + ")";
    }
}
