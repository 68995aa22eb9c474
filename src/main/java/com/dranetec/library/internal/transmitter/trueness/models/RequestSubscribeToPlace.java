/*
 * Body for SubscribeToPlace, naming the caller by a string UserId, another user and a place by int
 * ids, and carrying two flags, Arrives and Leaves.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestSubscribeToPlace {
    private String UserId;
    private int SubscribeUserId;
    private int PlaceId;
    /**
     * The constructor requires both flags and gives them no default, so each request states them
     * explicitly; both false is accepted by this class and is sent as two false JSON booleans.
     */
    private boolean Arrives;
    private boolean Leaves;

    public RequestSubscribeToPlace(String userId, int subscribeUserId, int placeId, boolean arrives, boolean leaves) {
        UserId = userId;
        SubscribeUserId = subscribeUserId;
        PlaceId = placeId;
        Arrives = arrives;
        Leaves = leaves;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getSubscribeUserId() {
        return SubscribeUserId;
    }

    public void setSubscribeUserId(int subscribeUserId) {
        SubscribeUserId = subscribeUserId;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public void setPlaceId(int placeId) {
        PlaceId = placeId;
    }

    public boolean isArrives() {
        return Arrives;
    }

    public void setArrives(boolean arrives) {
        Arrives = arrives;
    }

    public boolean isLeaves() {
        return Leaves;
    }

    public void setLeaves(boolean leaves) {
        Leaves = leaves;
    }
}
