/*
 * Declares the stored state the library reads and writes: the user's identity and tokens, the
 * notification setting, the current stop, the last recognised activity and location, the location
 * request type, the mock-location flag and the start times of the tracking modes.
 */
package com.dranetec.library.internal.common.util;

import com.dranetec.library.internal.transmitter.models.TruenessStop;
import com.dranetec.library.models.DraneTecLocation;

/**
 * The library's stored user and tracking state, kept by UserPreferencesImpl.
 */
public interface UserPreferences {

    String getUserId();

    void setUserID(String userId);

    String getTruenessUserName();

    void setTruenessUserName(String fullName);

    String getTruenessSecretKey();

    void setTruenessSecretKey(String key);

    String getTruenessIcon();

    void setTruenessIcon(String iconUrl);

    /**
     * DraneTecService builds its notification as ongoing only when isPersistentNotificationDisable
     * returns false.
     */
    void setPersistentNotification(boolean disable);

    boolean isPersistentNotificationDisable();

    String getGcmToken();

    void setGcmToken(String gcmToken);

    String getFcmToken();

    void setFcmToken(String fcmToken);

    /**
     * DraneTecServiceManager compares each new fix with the stored stop's location and radius to
     * decide whether the device has left it.
     */
    TruenessStop getStop();

    void setStop(TruenessStop stop);

    void clearUserStop();

    /**
     * ActivityRecognitionService writes the activity here. DraneTecServiceManager attaches it to a
     * fix only when the name is non-null and the confidence is not -1.
     */
    void setLastRecordedActivity(String activityName, int confidence);

    String getLastRecordedActivityName();

    void setTypeLocationRequest(int typeLocation);

    int getTypeLocationRequest();

    int getLastRecordedActivityConfidence();

    void clearLastRecordedActivity();

    DraneTecLocation getLastRecordedLocation();

    void setLastRecordedLocation(DraneTecLocation lastRecordedLocation);

    void clearLastRecordedLocation();

    boolean isMockLocationEnabled();

    void enableMockLocations(boolean enable);

    String getStartTimeSlowService();

    void setStartTimeSlowService(String startTime);

    String getStartTimeFullService();

    void setStartTimeFullService(String startTime);
}
