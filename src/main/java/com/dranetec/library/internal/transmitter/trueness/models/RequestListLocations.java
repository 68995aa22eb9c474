/*
 * Body for getlocationssort: two user ids plus start and end strings, all set by the constructor.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestListLocations {

    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("ReqLocUserId")
    @Expose
    private String ReqLocUserId;
    /**
     * The start and end keys are lowercase, unlike the id keys, and the code neither parses nor
     * orders the two strings.
     */
    @SerializedName("start")
    @Expose
    private String start;
    @SerializedName("end")
    @Expose
    private String end;

    /**
     * The Src and Dst accessors read and write UserId and ReqLocUserId; JSON keys come from the
     * field annotations, not from accessor names.
     */
    public String getSrcUserId() {
        return UserId;
    }

    public void setSrcUserId(String userId) {
        this.UserId = userId;
    }

    public String getDstUserId() {
        return ReqLocUserId;
    }

    public void setDstUserId(String dstUserId) {
        this.ReqLocUserId = dstUserId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public RequestListLocations(String srcUserId, String dstUserId, String startTime, String endTime) {
        this.UserId = srcUserId;
        this.ReqLocUserId = dstUserId;
        this.start = startTime;
        this.end = endTime;
    }
}
