package com.dranetec.library.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tracked user, as TrackedUser reads it from JSON.
 */
public class ExpandedUser implements Serializable {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
