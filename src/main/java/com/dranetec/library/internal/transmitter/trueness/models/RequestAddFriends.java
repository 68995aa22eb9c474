/*
 * Body for AddFriends: a UserId and a phone list with no getters, so only the serializer reads
 * them.
 */
package com.dranetec.library.internal.transmitter.trueness.models;

import java.util.List;

@SuppressWarnings("MismatchedReadAndWriteOfArray")
public class RequestAddFriends {
    String UserId;
    List<String> Phones;

    public RequestAddFriends(String userId, List<String> phones) {
        UserId = userId;
        Phones = phones;
    }
}
