package com.dranetec.library.internal.transmitter.trueness.models;

public class RequestUnsubscribe {

    private String UserId;
    /**
     * As an int this cannot be null and is always sent, while the caller's own id stays a string.
     */
    private int UnsubscribeUserId;

    /**
     * @param userId      GUID - Id пользователя в сервере
     * @param unsubscribe Id пользователя на которого отменяем подписку
     */
    public RequestUnsubscribe(String userId, int unsubscribe) {
        UserId = userId;
        UnsubscribeUserId = unsubscribe;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getUnsubscribeUserId() {
        return UnsubscribeUserId;
    }

    public void setUnsubscribeUserId(int unsubscribeUserId) {
        UnsubscribeUserId = unsubscribeUserId;
    }

}
