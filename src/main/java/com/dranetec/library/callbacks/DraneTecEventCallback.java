/*
 * Abstract listener that receives DraneTecEvent objects through onEvent and failures as
 * ErrorResponse; both parameters are annotated non-null.
 */
package com.dranetec.library.callbacks;

import android.support.annotation.NonNull;

import com.dranetec.library.internal.transmitter.models.DraneTecEvent;
import com.dranetec.library.models.ErrorResponse;

public abstract class DraneTecEventCallback {
    public abstract void onEvent(@NonNull DraneTecEvent event);

    public abstract void onError(@NonNull ErrorResponse errorResponse);
}
