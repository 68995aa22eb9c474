package com.dranetec.library.models;

/**
 * Kinds of error the library reports without a server message.
 */
public class DraneTecError {

    public enum Type {
        NETWORK_UNAVAILABLE("No network connection. Check your internet connection.");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
