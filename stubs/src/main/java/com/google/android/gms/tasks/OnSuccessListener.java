// Stand-in for Google Play services tasks' OnSuccessListener (Play services can't be had here):
// told the result of a Task that succeeded.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
