// Stand-in for Google Play services tasks' OnFailureListener (Play services can't be had here):
// told the exception of a Task that failed.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
