// Stand-in for co.weldania.core.dao.Thread of the chat library that can't be had: a conversation
// with an entity id, its users and its messages, kept in memory.
package co.weldania.core.dao;

import java.util.ArrayList;
import java.util.List;

public class Thread {

    private final String entityID;
    private final String name;
    private final List<User> users;
    private final List<String> messages = new ArrayList<>();

    public Thread(String entityID, String name, List<User> users) {
        this.entityID = entityID;
        this.name = name;
        this.users = users;
    }

    public String getEntityID() {
        return entityID;
    }

    public List<User> getUsers() {
        return users;
    }

    /** Each message is kept as "sender: text". */
    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void addMessage(User from, String text) {
        String sender = from.getName() != null ? from.getName() : from.getEmail();
        messages.add(sender + ": " + text);
    }
}
