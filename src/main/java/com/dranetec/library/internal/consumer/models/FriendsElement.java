/*
 * Holds one list element with a TypeCard kind and optional name, icon, numeric user id and phone.
 * The six constructors set different subsets of these fields, and any field left out stays null,
 * or 0 for userId. Setters can change every field afterwards, including the kind.
 */
package com.dranetec.library.internal.consumer.models;

public class FriendsElement {

    /**
     * Each element carries exactly one of these eight kinds, unless it was built with the
     * three-argument id/name/icon constructor.
     */
    public enum TypeCard {
        TextForRequestFriends,
        TextForMyInvites,
        MainTextForFriends,
        SecondTextForFriend,
        RequestFriend,
        InviteFriend,
        Friend,
        NotFriend
    }

    private TypeCard type;
    private String Name;
    private String Icon;
    private int userId;
    private String Phone;

    public FriendsElement(String name, String icon, TypeCard type) {
        super();
        Name = name;
        Icon = icon;
        this.type = type;
    }

    /**
     * Name and type only; icon is set to null explicitly, and phone stays null and userId 0.
     */
    public FriendsElement(String name, TypeCard type) {
        super();
        Name = name;
        Icon = null;
        this.type = type;
    }

    /**
     * Only the kind is set; name, icon and phone are null and userId is 0.
     */
    public FriendsElement(TypeCard type) {
        super();
        this.type = type;
    }

    /**
     * Sets everything except the phone, which stays null.
     */
    public FriendsElement(int userId, String name, String icon, TypeCard type) {
        super();
        this.userId = userId;
        Name = name;
        Icon = icon;
        this.type = type;
    }

    public FriendsElement(int userId, String name, String icon, String Phone, TypeCard type) {
        super();
        this.userId = userId;
        Name = name;
        Icon = icon;
        this.Phone = Phone;
        this.type = type;
    }

    /**
     * Leaves type null, so getType returns null until setType assigns a kind.
     */
    public FriendsElement(int userId, String name, String icon) {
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
