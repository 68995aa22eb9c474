/*
 * Body for Unfollow: the caller's string UserId and an int UnfollowUserId, the same pairing of
 * string caller and int target used by RequestDeleteFriend and RequestUnsubscribe.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestUnfollow {
    private String UserId;
    private int UnfollowUserId;

    public RequestUnfollow(String userId, int unfollowUserId) {
        UserId = userId;
        UnfollowUserId = unfollowUserId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getUnfollowUserId() {
        return UnfollowUserId;
    }

    public void setUnfollowUserId(int unfollowUserId) {
        UnfollowUserId = unfollowUserId;
    }

}
