// Stand-in for Google Play services' GooglePlayServicesRepairableException (Play services can't be
// had here): the exception for a Play services that the user could repair. Declared by calls that
// need Play services; with no Play services here, nothing can be repaired and it is never thrown.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
}
