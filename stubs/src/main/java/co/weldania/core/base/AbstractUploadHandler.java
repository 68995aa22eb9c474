// Stand-in for co.weldania.core.base.AbstractUploadHandler of the chat library that can't be had:
// the base of a file upload service.
package co.weldania.core.base;

import java.util.UUID;

import co.weldania.core.types.FileUploadResult;

import io.reactivex.Observable;

public abstract class AbstractUploadHandler {

    public abstract Observable<FileUploadResult> uploadFile(byte[] data, String fileName, String mimeType);

    public String getUUID() {
        return UUID.randomUUID().toString();
    }
}
