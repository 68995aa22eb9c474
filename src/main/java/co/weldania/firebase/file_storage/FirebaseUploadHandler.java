/*
 * Uploads a byte array to Firebase Storage and reports the outcome through an RxJava Observable
 * that emits a single FileUploadResult on success or an error on failure. The storage instance
 * comes from the configured storage URL when one is set, otherwise from the default app bucket.
 * The Firebase progress, success and failure listeners all share one result object: progress
 * updates it in place, and success fills in name, type and download URL before emitting it.
 */
package co.weldania.firebase.file_storage;

import co.weldania.core.base.AbstractUploadHandler;
import co.weldania.core.session.ChatSDK;
import co.weldania.core.types.ChatError;
import co.weldania.core.types.FileUploadResult;
import co.weldania.core.utils.StringChecker;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * This is simple service that allow you to upload file
 * <p>
 */


public class FirebaseUploadHandler extends AbstractUploadHandler {
    @Override
    public Observable<FileUploadResult> uploadFile(final byte[] data, final String fileName, final String mimeType) {


        // Nothing is emitted until a Firebase listener fires; subscribeOn only moves the setup and
        // the start of the upload onto the shared single scheduler thread.
        return Observable.<FileUploadResult>create(o -> {

            FirebaseStorage storage;
            // A null or empty URL falls back to the default bucket.
            if (!StringChecker.isNullOrEmpty(ChatSDK.config().firebaseStorageUrl)) {
                storage = FirebaseStorage.getInstance(ChatSDK.config().firebaseStorageUrl);
            } else {
                storage = FirebaseStorage.getInstance();
            }
            // Create a storage reference from our app
            StorageReference storageRef = storage.getReference();

            // Uploaded files are stored under "files" with a unique prefix
            final StorageReference spaceRef = storageRef.child("files").child(getUUID() + "_" + fileName);
            // Subscribers only see this object when it is emitted on success, so earlier progress
            // changes are visible only through the shared progress field.
            final FileUploadResult result = new FileUploadResult();
            UploadTask uploadTask = spaceRef.putBytes(data);
            uploadTask.addOnProgressListener(taskSnapshot -> {
                result.progress.set(taskSnapshot.getTotalByteCount(), taskSnapshot.getBytesTransferred());

                // For example, 512 of 2048 bytes gives 25.0; with a total of 0 the double division
                // yields NaN instead of throwing.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                System.out.print("Progress: " + progress);
            }).addOnSuccessListener(taskSnapshot -> {
            result.name = fileName;
            result.mimeType = mimeType;
            result.url = taskSnapshot.getDownloadUrl().toString();
            // Setting transferred equal to total marks the upload as fully complete, for example
            // 2048 of 2048.
            result.progress.set(taskSnapshot.getTotalByteCount(), taskSnapshot.getTotalByteCount());
            o.onNext(result);
            o.onComplete();
        }).addOnFailureListener(exception -> o.onError(ChatError.getError(33, exception.getMessage())));

        }).subscribeOn(Schedulers.single());

    }
}
