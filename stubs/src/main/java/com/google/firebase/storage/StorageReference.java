// Stand-in for Firebase Storage's StorageReference (Google's storage servers can't be reached
// from here): a path in a bucket; an upload to it fails at once (see UploadTask).
package com.google.firebase.storage;

public final class StorageReference {
    private final String bucketUrl;
    private final String path;

    StorageReference(String bucketUrl, String path) {
        this.bucketUrl = bucketUrl;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucketUrl, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(new Exception("No storage service is reachable: " + path
                + " was not uploaded to " + bucketUrl));
    }
}
