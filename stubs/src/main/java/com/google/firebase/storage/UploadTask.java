// Stand-in for Firebase Storage's UploadTask (Google's storage servers can't be reached from
// here): every upload has failed when it is returned, so failure listeners are told at once and
// progress and success listeners never are.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public final class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(Exception failure) {
        super(null, failure);
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        return this;
    }

    /** The state of an upload; none is ever made here, as no upload gets under way. */
    public static final class TaskSnapshot {
        private final long totalByteCount;
        private final long bytesTransferred;
        private final Uri downloadUrl;

        private TaskSnapshot(long totalByteCount, long bytesTransferred, Uri downloadUrl) {
            this.totalByteCount = totalByteCount;
            this.bytesTransferred = bytesTransferred;
            this.downloadUrl = downloadUrl;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
