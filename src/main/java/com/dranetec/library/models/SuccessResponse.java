package com.dranetec.library.models;

/**
 * Result handed to DraneTecCallback.onSuccess; the object's type depends on the call.
 */
public class SuccessResponse {
    private Object responseObject;

    public SuccessResponse(Object responseObject) {
        this.responseObject = responseObject;
    }

    public Object getResponseObject() {
        return responseObject;
    }
}
