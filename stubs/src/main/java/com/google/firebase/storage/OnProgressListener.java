// Stand-in for Firebase Storage's OnProgressListener (Google's storage servers can't be reached
// from here): told how far an upload has got. No upload makes progress here.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
