/*
 * Holds one card with a TypeCard kind and optional name, icon URL or path string, numeric user id
 * and phone. Each constructor sets a different subset of these fields. Fields it does not set stay
 * null, or 0 for userId, until a setter fills them.
 */
package com.dranetec.library.internal.consumer.models;

public class FollowersCards {

    public enum TypeCard {
        TextForRequestFollower,
        RequestFollower,
        TextForFollower,
        TextForPremium,
        Follower
    }

    private TypeCard type;
    private String Name;
    private String Icon;
    private int userId;
    private String Phone;

    /**
     * Sets name, icon and type, while userId stays 0 and phone stays null.
     */
    public FollowersCards(String name, String icon, TypeCard type) {
        super();
        Name = name;
        Icon = icon;
        this.type = type;
    }

    /**
     * Icon is set to null explicitly; userId stays 0 and phone null.
     */
    public FollowersCards(String name, TypeCard type) {
        super();
        Name = name;
        Icon = null;
        this.type = type;
    }

    /**
     * Only the kind is set, so name, icon and phone are null and userId is 0.
     */
    public FollowersCards(TypeCard type) {
        super();
        this.type = type;
    }

    public FollowersCards(int userId, String name, String icon, String phone, TypeCard type) {
        super();
        this.userId = userId;
        Name = name;
        Icon = icon;
        this.Phone = phone;
        this.type = type;
    }

    /**
     * Sets no kind, so getType returns null until setType is called.
     */
    public FollowersCards(int userId, String name, String icon) {
        super();
        this.userId = userId;
        Name = name;
        Icon = icon;
    }

    public TypeCard getType() {
        return type;
    }

    public void setType(TypeCard type) {
        this.type = type;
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

    public void setIcon(String icon) {
        Icon = icon;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }
}
