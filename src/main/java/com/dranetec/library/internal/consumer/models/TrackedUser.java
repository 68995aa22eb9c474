/*
 * Gson maps a JSON object's "user" and "actions" fields to one tracked user and that user's action
 * list. The class is Serializable, so both fields travel with it. getActionIds derives ids from
 * the actions, and removeAction edits the list in place.
 */
package com.dranetec.library.internal.consumer.models;

import com.google.gson.annotations.SerializedName;
import com.dranetec.library.models.Action;
import com.dranetec.library.models.ExpandedUser;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackedUser implements Serializable {
    @SerializedName("user")
    private ExpandedUser user;
    @SerializedName("actions")
    private ArrayList<Action> actionsList;

    public ExpandedUser getUser() {
        return user;
    }

    public ArrayList<Action> getActionsList() {
        return actionsList;
    }

    /**
     * Returns null, not an empty list, when there are no actions. Otherwise the ids come back in
     * list order, and duplicates are kept.
     */
    public ArrayList<String> getActionIds() {
        if (actionsList == null || actionsList.size() == 0) {
            return null;
        }
        ArrayList<String> actionIds = new ArrayList<>();
        for (Action action : actionsList) {
            actionIds.add(action.getId());
        }
        return actionIds;
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to the given action. A null
     * action, or a null or empty list, leaves the list untouched.
     */
    public void removeAction(Action action) {
        if (action != null && actionsList != null && !actionsList.isEmpty()) {
            actionsList.remove(action);
        }
    }

    @Override
    public String toString() {
        return "TrackedUser{" +
                "user=" + user +
                ", actionsList=" + actionsList +
                '}';
    }
}
