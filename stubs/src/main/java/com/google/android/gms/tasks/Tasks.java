// Stand-in for Google Play services tasks' Tasks (Play services can't be had here): makes Tasks
// that are already complete.
package com.google.android.gms.tasks;

public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }
}
