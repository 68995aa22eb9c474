// Stand-in for Google Play services tasks' OnCompleteListener (Play services can't be had here):
// told when a Task is complete, whether it succeeded or failed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
