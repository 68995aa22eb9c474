/*
 * Gson maps the response's "results" array to a list of tracked users. toString prints that list.
 */
package com.dranetec.library.internal.consumer.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackedUserListResponse {
    @SerializedName("results")
    private List<TrackedUser> trackedUsers;

    public List<TrackedUser> getTrackedUsers() {
        return trackedUsers;
    }

    @Override
    public String toString() {
        return "TrackedUserListResponse{" + "trackedUsers=" + trackedUsers;
    }
}
