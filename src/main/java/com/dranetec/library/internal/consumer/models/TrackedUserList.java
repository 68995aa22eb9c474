/*
 * Keeps tracked users in a map keyed by user id and their actions in a map keyed by action id. It
 * also holds one lookup id slot and one collection id slot. addTrackedUsers replaces the user map
 * and merges each user's actions into the action map, and removeAction removes from both. The
 * completion checks classify actions by whether their ActionDisplay has isShowSummary set. Many
 * getters return null instead of an empty list.
 */
package com.dranetec.library.internal.consumer.models;

import com.dranetec.library.models.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackedUserList {

    private String lookupId = null;
    private String collectionId = null;
    private HashMap<String, Action> trackedActionsList;
    private HashMap<String, TrackedUser> trackedUsersList;

    public String getLookupId() {
        return lookupId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void addLookupId(String lookupId) {
        this.lookupId = lookupId;
    }

    public void addCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Returns the current lookup id and clears the slot, so a second call returns null.
     */
    public String removeLookupId() {
        String lookupId = this.lookupId;
        this.lookupId = null;
        return lookupId;
    }

    /**
     * Same take-and-clear pattern as removeLookupId, for the collection id.
     */
    public String removeCollectionId() {
        String collectionId = this.collectionId;
        this.collectionId = null;
        return collectionId;
    }

    public TrackedUserList() {
        this.trackedActionsList = new HashMap<>();
        this.trackedUsersList = new HashMap<>();
    }

    /**
     * Returns a new list built from the keys, so changing it does not touch the map. HashMap keeps
     * no order, and the list is empty rather than null when no users are stored.
     */
    public ArrayList<String> getUserIDList() {
        return new ArrayList<String>(trackedUsersList.keySet());
    }

    /**
     * Returns null, not an empty list, when no actions are stored.
     */
    public ArrayList<String> getActionIDList() {
        return trackedActionsList.keySet().isEmpty() ? null : new ArrayList<String>(trackedActionsList.keySet());
    }

    /**
     * Returns null both for an unknown user and for a known user with no actions, via
     * TrackedUser.getActionIds.
     */
    public ArrayList<String> getActionIDList(String userId) {
        TrackedUser trackedUser = null;
        if ((trackedUser = trackedUsersList.get(userId)) != null) {
            return trackedUser.getActionIds();
        }
        return null;
    }

    public ArrayList<TrackedUser> getTrackedUsersList() {
        return new ArrayList<TrackedUser>(trackedUsersList.values());
    }

    public ArrayList<Action> getActionsList() {
        return new ArrayList<Action>(trackedActionsList.values());
    }

    /**
     * A null or empty id list gives null. Ids with no stored action are skipped, so the result can
     * be an empty list. For example, ["a","x"] with only "a" stored gives [action a].
     */
    public ArrayList<Action> getActionsList(List<String> actionIds) {
        if (actionIds == null || actionIds.size() == 0) {
            return null;
        }
        ArrayList<Action> actionsList = new ArrayList<>();
        if (actionIds != null) for (String actionId : actionIds) {
            if (trackedActionsList.get(actionId) == null) {
                continue;
            }
            actionsList.add(trackedActionsList.get(actionId));
        }
        return actionsList;
    }

    public TrackedUser getTrackedUser(String userId) {
        if (trackedUsersList == null) {
            return null;
        }
        return trackedUsersList.get(userId);
    }

    public void removeTrackedUser(String userId) {
        if (trackedUsersList == null) {
            return;
        }
        trackedUsersList.remove(userId);
    }

    public Action getAction(String actionId) {
        if (trackedActionsList == null) {
            return null;
        }
        return trackedActionsList.get(actionId);
    }

    /**
     * A null or empty list leaves the store unchanged. Otherwise the users are replaced, but the
     * action map is only added to, so actions from earlier calls stay until clearAllActions. A
     * user whose ExpandedUser is null is stored under the null key, and on duplicate ids the last
     * user wins.
     */
    public void addTrackedUsers(List<TrackedUser> users) {
        if (users == null || users.size() == 0) {
            return;
        }
        trackedUsersList.clear();
        for (TrackedUser user : users) {
            if (user == null) {
                continue;
            }
            String userId = user.getUser() != null ? user.getUser().getId() : null;
            trackedUsersList.put(userId, user);
            addActions(user.getActionsList());
        }
    }

    /**
     * If actionId is not stored, the removed action is null and TrackedUser.removeAction ignores
     * it. The method then returns null and no user list changes.
     */
    public Action removeAction(String actionId, String userId) {
        Action action = trackedActionsList.remove(actionId);
        if (trackedUsersList.get(userId) != null) {
            trackedUsersList.get(userId).removeAction(action);
        }
        return action;
    }

    /**
     * Only the action map is cleared; users and their own action lists are kept.
     */
    public void clearAllActions() {
        trackedActionsList.clear();
    }

    /**
     * A null action is stored under the null key, and a later action with the same id replaces the
     * earlier one.
     */
    private void addActions(List<Action> actions) {
        if (actions == null || actions.size() == 0) {
            return;
        }
        for (Action action : actions) {
            String actionId = action != null ? action.getId() : null;
            trackedActionsList.put(actionId, action);
        }
    }

    /**
     * An empty map counts as completed. An action counts as incomplete when its display is missing
     * or isShowSummary is false, and null entries are skipped. For example, with one action
     * showing the summary and one without a display, the result is false.
     */
    public boolean areAllActionsCompleted() {
        if (trackedActionsList.size() == 0) {
            return true;
        }
        for (Action action : trackedActionsList.values()) {
            if (action != null && (action.getActionDisplay() == null || !action.getActionDisplay().isShowSummary())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike areAllActionsCompleted, a null action counts as active here. The result holds the ids
     * of actions without a display or with isShowSummary false, and it is null when there are
     * none.
     */
    public ArrayList<String> getActiveActionIDList() {
        ArrayList<String> activeActionIDList = new ArrayList<>();
        if (trackedActionsList == null || trackedActionsList.isEmpty()) {
            return null;
        }
        for (String actionId : trackedActionsList.keySet()) {
            Action action = trackedActionsList.get(actionId);
            if (action == null || action.getActionDisplay() == null || !action.getActionDisplay().isShowSummary()) {
                activeActionIDList.add(actionId);
            }
        }
        return activeActionIDList.isEmpty() ? null : activeActionIDList;
    }
}
