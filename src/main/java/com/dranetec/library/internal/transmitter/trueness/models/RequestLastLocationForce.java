/*
 * Body for GetLastLocationForce, pairing the caller's UserId with a second string id,
 * ReqLocUserId; both are strings, unlike the int ids of the unfollow and delete requests.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestLastLocationForce {
    private String UserId;
    private String ReqLocUserId;

    public RequestLastLocationForce(String userId, String reqLocUserId) {
        UserId = userId;
        ReqLocUserId = reqLocUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getReqLocUserId() {
        return ReqLocUserId;
    }

    public void setReqLocUserId(String reqLocUserId) {
        ReqLocUserId = reqLocUserId;
    }
}
