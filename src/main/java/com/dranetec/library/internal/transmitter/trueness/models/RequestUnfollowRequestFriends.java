/*
 * Same UserId and Phone pair as RequestUnfollowRequest, but package-private with no accessors, and
 * posted to UnfollowRequestFriends.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

@SuppressWarnings("unused")
public class RequestUnfollowRequestFriends {
    String UserId;
    String Phone;

    public RequestUnfollowRequestFriends(String userId, String phone) {
        UserId = userId;
        Phone = phone;
    }
}
