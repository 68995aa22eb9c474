// Stand-in for co.weldania.core.types.ChatError of the chat library that can't be had: an error
// with a numeric code and a message.
package co.weldania.core.types;

public class ChatError extends Exception {

    public final int code;

    public ChatError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ChatError getError(int code, String message) {
        return new ChatError(code, message);
    }
}
