// Stand-in for co.weldania.core.dao.User of the chat library that can't be had: a chat account
// with its meta values (email, name, avatar), kept in memory.
package co.weldania.core.dao;

import java.util.HashMap;
import java.util.Map;

public class User {

    private final String entityID;
    private final HashMap<String, Object> meta = new HashMap<>();

    public User(String entityID, String email) {
        this.entityID = entityID;
        meta.put("email", email);
    }

    public String getEmail() {
        return (String) meta.get("email");
    }

    public String getName() {
        return (String) meta.get("name");
    }

    public void setName(String name) {
        meta.put("name", name);
    }

    public void setAvatarURL(String url) {
        meta.put("avatar-url", url);
    }

    public Map<String, Object> metaMap() {
        return meta;
    }
}
