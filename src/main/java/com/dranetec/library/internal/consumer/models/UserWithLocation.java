/*
 * Pairs a list of UserInfo records with a list of LastLocation values so both can be handed on
 * together. The lists are stored as given and can be replaced independently. Nothing here links an
 * entry in one list to an entry in the other.
 */
package com.dranetec.library.internal.consumer.models;

import java.util.List;

public class UserWithLocation {

    private List<UserInfo> userInfoList;
    private List<LastLocation> lastLocationList;

    public UserWithLocation(List<UserInfo> userInfoList, List<LastLocation> lastLocationList) {
        this.userInfoList = userInfoList;
        this.lastLocationList = lastLocationList;
    }

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }

    public List<LastLocation> getLastLocationList() {
        return lastLocationList;
    }

    public void setLastLocationList(List<LastLocation> lastLocationList) {
        this.lastLocationList = lastLocationList;
    }
}
