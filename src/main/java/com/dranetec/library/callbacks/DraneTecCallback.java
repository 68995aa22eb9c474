/*
 * Abstract callback that receives either an ErrorResponse or a SuccessResponse; both parameters
 * are annotated non-null, so implementations need not null-check them.
 */
package com.dranetec.library.callbacks;

import android.support.annotation.NonNull;

import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

public abstract class DraneTecCallback {
    public abstract void onError(@NonNull ErrorResponse errorResponse);

    public abstract void onSuccess(@NonNull SuccessResponse successResponse);
}
