/*
 * Abstract base for a location source with three request modes (full, slow, null) and start/stop
 * of updates. The constructor stores the context, preferences and service manager in public
 * fields, which subclasses read directly.
 */
package com.dranetec.library.internal.transmitter;

import android.content.Context;

import com.dranetec.library.DraneTecServiceManager;
import com.dranetec.library.internal.common.util.UserPreferences;

public abstract class BaseLocationService {

    public Context context;
    public UserPreferences userPreferences;
    public DraneTecServiceManager draneTecServiceManager;

    public abstract void createLocationRequestFull();

    public abstract void createLocationRequestSlow();

    public abstract void createLocationRequestNull();

    public abstract void startUpdates();

    public abstract void stopUpdates();

    /**
     * Stores the given references as they are; null arguments are not rejected here.
     */
    public BaseLocationService(Context context, UserPreferences userPreferences, DraneTecServiceManager draneTecServiceManager) {
        this.context = context;
        this.userPreferences = userPreferences;
        this.draneTecServiceManager = draneTecServiceManager;
    }

}
