/*
 * Body for DeleteFriend: the caller's string UserId and the friend's int id, read only by
 * serialization.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

@SuppressWarnings("unused")
public class RequestDeleteFriend {
    String UserId;
    int FriendId;

    public RequestDeleteFriend(String userId, int friendId) {
        UserId = userId;
        FriendId = friendId;
    }
}
