// Stand-in for Amazon's in-app purchasing UserDataResponse (the surface this app calls). Not the
// real SDK.
package com.amazon.device.iap.model;

/**
 * Unlike Amazon's class, this stub has no getRequestId; only toString shows the id.
 */
public final class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(RequestId requestId, RequestStatus requestStatus, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + requestId + ", " + requestStatus + ")";
    }
}
