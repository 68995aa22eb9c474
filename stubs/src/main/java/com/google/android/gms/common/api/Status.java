// Stand-in for Google Play services' common.api.Status (Play services can't be had here): the
// outcome of a Play services call, with its message.
package com.google.android.gms.common.api;

public final class Status {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
