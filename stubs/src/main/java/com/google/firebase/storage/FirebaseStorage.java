// Stand-in for Firebase Storage (Google's storage servers can't be reached from here): gives
// StorageReferences whose uploads fail (see UploadTask).
package com.google.firebase.storage;

public final class FirebaseStorage {
    private final String bucketUrl;

    private FirebaseStorage(String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage("default bucket");
    }

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(url);
    }

    public StorageReference getReference() {
        return new StorageReference(bucketUrl, "");
    }
}
