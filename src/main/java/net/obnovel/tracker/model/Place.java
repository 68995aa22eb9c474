package net.obnovel.tracker.model;

import com.dranetec.library.internal.transmitter.trueness.models.PopularPlace;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved place of the user (GetPlaces), or a suggestion built from a popular place. Radius is in
 * metres; Arrives and Leaves hold the ids of the followed users whose arrival or leaving is
 * reported.
 */
public class Place {

    public enum TypePlace {Place, PopularPlace}

    @SerializedName("PlaceId")
    @Expose
    private int PlaceId;
    @SerializedName("UserId")
    @Expose
    private String UserId;
    @SerializedName("Name")
    @Expose
    private String Name;
    @SerializedName("Latitude")
    @Expose
    private double Latitude;
    @SerializedName("Longitude")
    @Expose
    private double Longitude;
    @SerializedName("Radius")
    @Expose
    private double Radius;
    @SerializedName("Arrives")
    @Expose
    private List<Integer> Arrives;
    @SerializedName("Leaves")
    @Expose
    private List<Integer> Leaves;

    private TypePlace type;

    public Place(String userId, PopularPlace popularPlace, String name) {
        UserId = userId;
        Name = name;
        Latitude = popularPlace.getLatitude();
        Longitude = popularPlace.getLongitude();
        Radius = popularPlace.getRadius();
        PlaceId = 0;
        type = TypePlace.PopularPlace;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public double getRadius() {
        return Radius;
    }

    public TypePlace getType() {
        return type;
    }

    public void setType(TypePlace type) {
        this.type = type;
    }

    public boolean arrivesInclude(int userId) {
        return Arrives != null && Arrives.contains(userId);
    }

    public boolean leavesInclude(int userId) {
        return Leaves != null && Leaves.contains(userId);
    }

    /** Keeps a confirmed arrival switch of userId, so that a re-bound row shows it. */
    public void setArrives(int userId, boolean arrives) {
        if (Arrives == null) Arrives = new ArrayList<>();
        Arrives.remove(Integer.valueOf(userId));
        if (arrives) Arrives.add(userId);
    }

    /** Keeps a confirmed leave switch of userId, so that a re-bound row shows it. */
    public void setLeaves(int userId, boolean leaves) {
        if (Leaves == null) Leaves = new ArrayList<>();
        Leaves.remove(Integer.valueOf(userId));
        if (leaves) Leaves.add(userId);
    }
}
