package net.obnovel.tracker.view.places.model;

/**
 * Tag of a place marker on the friends map: the text after the place token (value) and the token
 * itself (home or office).
 */
public class PlaceType {
    private final String value;
    private final String token;

    public PlaceType(String value, String token) {
        this.value = value;
        this.token = token;
    }
}
