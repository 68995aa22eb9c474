// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (Play services can't
// be had here): thrown where a call needs a Play services service that is not on this device.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available (error " + errorCode + ")");
        this.errorCode = errorCode;
    }
}
