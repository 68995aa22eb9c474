package com.dranetec.library.models;

/**
 * Result handed to DraneTecCallback.onError. The message may be null.
 */
public class ErrorResponse {
    private String errorMessage;

    public ErrorResponse() {
    }

    public ErrorResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ErrorResponse(DraneTecError.Type type) {
        this.errorMessage = type.getMessage();
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
