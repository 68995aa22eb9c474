/*
 * Body for DeletePlace, naming the caller by a string UserId and the place by an int PlaceId, as
 * RequestSubscribeToPlace also does.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestDeletePlace {
    private String UserId;
    private int PlaceId;

    public RequestDeletePlace(String userId, int placeId) {
        UserId = userId;
        PlaceId = placeId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public void setPlaceId(int placeId) {
        PlaceId = placeId;
    }
}
