/*
 * A user id and a latitude/longitude pair made Parcelable so they can travel inside an Intent. The
 * Parcel constructor and writeToParcel mirror each other field by field.
 */
package com.dranetec.library.internal.consumer.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payload of the FORCE_PUSH_ACTION broadcast: a fresh position of one user.
 */
public class ForselastLocation implements Parcelable {
    private String userId;
    private double latitude;
    private double longitude;

    public ForselastLocation(String userId, double latitude, double longitude) {
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Fields are read in the order writeToParcel writes them: id, latitude, longitude. Changing
     * one order without the other mixes up the values.
     */
    protected ForselastLocation(Parcel in) {
        this.userId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public String getUserId() {
        return userId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Android rebuilds instances from a Parcel through this public static field, which must be
     * named CREATOR.
     */
    public static final Creator<ForselastLocation> CREATOR = new Creator<ForselastLocation>() {
        @Override
        public ForselastLocation createFromParcel(Parcel source) {
            return new ForselastLocation(source);
        }

        @Override
        public ForselastLocation[] newArray(int size) {
            return new ForselastLocation[size];
        }
    };
}
