/*
 * Body for GetStatistics: the caller's string UserId, the target user as an int DstUserId and a
 * StartTime string.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestStatistics {
    private String UserId;
    /**
     * DstUserId is an int here but a string in RequestPopularPlaces, so the same name carries a
     * different JSON type in each request.
     */
    private int DstUserId;
    private String StartTime;

    public RequestStatistics(String userId, int dstUserId, String startTime) {
        UserId = userId;
        DstUserId = dstUserId;
        StartTime = startTime;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getDstUserId() {
        return DstUserId;
    }

    public void setDstUserId(int dstUserId) {
        DstUserId = dstUserId;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }
}
