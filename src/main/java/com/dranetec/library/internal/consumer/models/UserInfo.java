/*
 * Holds a user record with four string fields that Gson reads and writes under the names "Name",
 * "Icon", "UserId" and "Phone". The same four strings travel through Android Parcels via
 * writeToParcel and the Parcel constructor, which must use the same field order. Identity, in
 * equals and hashCode, rests on the user id alone. An in-memory Bitmap rides along without being
 * parcelled.
 */
package com.dranetec.library.internal.consumer.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {
    @Expose
    @SerializedName("Name")
    private String Name;
    @Expose
    @SerializedName("Icon")
    private String Icon;
    @Expose
    @SerializedName("UserId")
    private String UserId;
    @Expose
    @SerializedName("Phone")
    private String Phone;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIcon() {
        return Icon;
    }

    /**
     * Not written by writeToParcel, so a parcelled copy has a null bitmap.
     */
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public UserInfo() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel content holds no file descriptors.
        return 0;
    }

    /**
     * The write order, UserId, Name, Icon, Phone, must match the read order in the Parcel
     * constructor, or the fields come back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.UserId);
        dest.writeString(this.Name);
        dest.writeString(this.Icon);
        dest.writeString(this.Phone);
    }

    protected UserInfo(Parcel in) {
        this.UserId = in.readString();
        this.Name = in.readString();
        this.Icon = in.readString();
        this.Phone = in.readString();
    }

    /**
     * Android uses this CREATOR field to rebuild UserInfo objects and arrays from a Parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public UserInfo(String userId, String name) {
        UserId = userId;
        Name = name;
    }


    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    /**
     * Users are the same when they have the same user id; a user without an id equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        // && binds tighter than ||, so two distinct objects are equal only when both ids match and
        // this one's id is non-null. For example, two users whose ids are both null are not equal.
        return this == o || o instanceof UserInfo && UserId != null && UserId.equals(((UserInfo) o).UserId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal users share a non-null id and so the same hash, and users
        // with a null id all hash to 0.
        return UserId != null ? UserId.hashCode() : 0;
    }
}
