package com.dranetec.library.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An action assigned to a tracked user, as TrackedUser reads it from JSON.
 */
public class Action implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("display")
    private ActionDisplay actionDisplay;

    public String getId() {
        return id;
    }

    public ActionDisplay getActionDisplay() {
        return actionDisplay;
    }

    /**
     * showSummary is true once the action is completed and its summary is shown.
     */
    public static class ActionDisplay implements Serializable {
        @SerializedName("show_summary")
        private boolean showSummary;

        public boolean isShowSummary() {
            return showSummary;
        }
    }
}
