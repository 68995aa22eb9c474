/*
 * Stores the app's user, device, settings and tracking state as key/value pairs in one private
 * preferences file, reached through a single shared instance. Each getter reads the file afresh
 * and returns a default when the key is absent. Each setter takes a new editor, writes, and calls
 * apply, which updates the in-memory values at once and writes to disk in the background. Place,
 * stop and location objects are kept as JSON text written and read with Gson, so their field names
 * form the stored format. Clear methods remove keys rather than storing empty values.
 */
package com.dranetec.library.internal.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranetec.library.internal.transmitter.models.TruenessStop;
import com.dranetec.library.models.DraneTecLocation;

import java.lang.reflect.Type;

import net.obnovel.tracker.model.Place;

/**
 * Singleton over Android SharedPreferences; the private constructor means getInstance is the only
 * way to obtain it.
 */
public class UserPreferencesImpl implements UserPreferences {

    /**
     * Always the application context, set in getInstance, so the singleton never keeps an Activity
     * alive.
     */
    private Context context;
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed object
     * published by another thread.
     */
    private static volatile UserPreferencesImpl sInstance;

    private static final String TAG = UserPreferences.class.getSimpleName();

    private UserPreferencesImpl(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the fast path skips the lock once created, and the second check
     * inside the lock stops two racing threads from each building an instance. Only the first
     * caller's context is used; later arguments are ignored.
     */
    public static UserPreferencesImpl getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        synchronized (UserPreferencesImpl.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new UserPreferencesImpl(context.getApplicationContext());
            return sInstance;
        }
    }

    // ===============================
    //   Obnovel user preferences
    // ===============================

    private static final String KEY_USER_ID = "obnovel:User.UserID";
    /**
     * The key strings are the persisted format: changing any of them leaves values saved under the
     * old key unreadable and the getter falls back to its default.
     */
    private static final String KEY_USER_QR_CODE = "obnovel:User.QrCode";
    private static final String KEY_USER_DEVICE_ID = "obnovel:User.DeviceId";
    private static final String KEY_PLACES_SELECTED_PLACE = "obnovel:Places.SelectedPlace";

    private static final String KEY_SETTING_CRITICAL_BATTERY = "obnovel:User.SettingCriticalBattery";
    private static final String KEY_SETTING_LOCATION_NOT_FOUND = "obnovel:User.SettingLocationNotFound";
    private static final String KEY_SETTING_FINISH_TRIP = "obnovel:User.SettingFinishTrip";
    private static final String KEY_SETTING_HIGH_SPEED = "obnovel:User.SettingHighSpeed";
    private static final String KEY_SETTING_FRIEND_NEAR = "obnovel:User.SettingFriendNear";
    private static final String KEY_SETTING_INVITE_TO_CREATE_PLACE = "obnovel:User.SettingInviteToCreatePlace";

    private static final String KEY_SETTING_MAIN_MAP = "obnovel:User.SettingMainMap";
    private static final String KEY_SETTING_HISTORY_MAP = "obnovel:User.SettingHistoryMap";
    /**
     * These two keys use a different prefix from their neighbours; they must stay exactly as
     * written to keep reading values already stored.
     */
    private static final String KEY_START_TIME_SLOW_SERVICE = "Truetracker:User.StartTimeSlowService";
    private static final String KEY_START_TIME_FULL_SERVICE = "Truetracker:User.StartTimeFullService";
    private static final String KEY_CHECK_CREATE_FIREBASE_USER = "obnovel:User.CreateFirebaseUser";

    @Override
    public String getUserId() {
        // Returns null until setUserID has been called with a value.
        return getSharedPreferences().getString(KEY_USER_ID, null);
    }

    @Override
    public void setUserID(String userId) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(KEY_USER_ID, userId);
        // apply rather than commit: the next getter sees the new value immediately even though the
        // disk write finishes later, and the caller is not blocked.
        editor.apply();
    }

    public String getQrCode() {
        return getSharedPreferences().getString(KEY_USER_QR_CODE, null);
    }

    public void setQrCode(String qrCode) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(KEY_USER_QR_CODE, qrCode);
        editor.apply();
    }

    public String getDeviceId() {
        return getSharedPreferences().getString(KEY_USER_DEVICE_ID, null);
    }

    public void setDeviceId(String deviceId) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(KEY_USER_DEVICE_ID, deviceId);
        editor.apply();
    }

    /**
     * Returns null when no place was ever saved; when setSelectedPlace(null) stored the JSON
     * literal "null", Gson also decodes it to null.
     */
    public Place getSelectedPlace() {
        String json = getSharedPreferences().getString(KEY_PLACES_SELECTED_PLACE, null);
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        // The TypeToken gives Gson the exact target type to build.
        Type type = new TypeToken<Place>(){}.getType();
        return gson.fromJson(json, type);
    }

    public void setSelectedPlace(Place place) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // A null place is not removed but written as the text "null", which getSelectedPlace turns
        // back into null.
        editor.putString(KEY_PLACES_SELECTED_PLACE, new Gson().toJson(place));
        editor.apply();
    }

    public boolean getPremiumBlackDoor() {
        // Inline key with no constant; the setter below must use the identical string or the two
        // will not meet. Defaults to false.
        return getSharedPreferences().getBoolean("obnovel:User:BlackDoor:Premium", false);
    }

    public void setPremiumBlackDoor(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean("obnovel:User:BlackDoor:Premium", enabled);
        editor.apply();
    }

    public boolean isTrueTrackerMap() {
        // Defaults to true, so this reads as enabled until explicitly set to false.
        return getSharedPreferences().getBoolean("obnovel:User:TrueTrackerMap", true);
    }

    public void setTrueTrackerMap(boolean has) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean("obnovel:User:TrueTrackerMap", has);
        editor.apply();
    }

    public boolean getSettingNotificationCriticalBattery() {
        // Each notification setting defaults to true: a user who never touched the switch gets the
        // notification.
        return getSharedPreferences().getBoolean(KEY_SETTING_CRITICAL_BATTERY, true);
    }

    public void setSettingNotificationCriticalBattery(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_SETTING_CRITICAL_BATTERY, enabled);
        editor.apply();
    }

    public boolean getSettingNotificationLocationNotFound() {
        return getSharedPreferences().getBoolean(KEY_SETTING_LOCATION_NOT_FOUND, true);
    }

    public void setSettingNotificationLocationNotFound(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_SETTING_LOCATION_NOT_FOUND, enabled);
        editor.apply();
    }

    public boolean getSettingNotificationFinishTrip() {
        return getSharedPreferences().getBoolean(KEY_SETTING_FINISH_TRIP, true);
    }

    public void setSettingNotificationFinishTrip(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_SETTING_FINISH_TRIP, enabled);
        editor.apply();
    }

    public boolean getSettingNotificationHighSpeed() {
        return getSharedPreferences().getBoolean(KEY_SETTING_HIGH_SPEED, true);
    }

    public void setSettingNotificationHighSpeed(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_SETTING_HIGH_SPEED, enabled);
        editor.apply();
    }

    public boolean getSettingNotificationFriendNear() {
        return getSharedPreferences().getBoolean(KEY_SETTING_FRIEND_NEAR, true);
    }

    public void setSettingNotificationFriendNear(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_SETTING_FRIEND_NEAR, enabled);
        editor.apply();
    }

    public boolean getSettingNotificationInviteToCreatePlace() {
        return getSharedPreferences().getBoolean(KEY_SETTING_INVITE_TO_CREATE_PLACE, true);
    }

    public void setSettingNotificationInviteToCreatePlace(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_SETTING_INVITE_TO_CREATE_PLACE, enabled);
        editor.apply();
    }

    public boolean getSettingMainMap() {
        // Map settings default to false, unlike the notification settings above.
        return getSharedPreferences().getBoolean(KEY_SETTING_MAIN_MAP, false);
    }

    public void setSettingMainMap(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_SETTING_MAIN_MAP, enabled);
        editor.apply();
    }

    public boolean getSettingHistoryMap() {
        return getSharedPreferences().getBoolean(KEY_SETTING_HISTORY_MAP, false);
    }

    public void setSettingHistoryMap(boolean enabled) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_SETTING_HISTORY_MAP, enabled);
        editor.apply();
    }

    public String getTruenessPhone() {
        // Inline key shared only with setTruenessPhone; returns null until set.
        return getSharedPreferences().getString("obnovel:User.Phone", null);
    }

    public void setTruenessPhone(String phone) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("obnovel:User.Phone", phone);
        editor.apply();
    }

    @Override
    public String getTruenessUserName() {
        // The key string differs from KEY_USER_ID's naming pattern; keep it as is so saved names
        // still load.
        return getSharedPreferences().getString("obnovel:User.UserName.user", null);
    }

    @Override
    public void setTruenessUserName(String fullName) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("obnovel:User.UserName.user", fullName);
        editor.apply();
    }

    @Override
    public String getTruenessSecretKey() {
        // Returns null until a key has been saved with setTruenessSecretKey under the same inline
        // key.
        return getSharedPreferences().getString("obnovel:User.SecretKey", null);
    }

    @Override
    public void setTruenessSecretKey(String key) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("obnovel:User.SecretKey", key);
        editor.apply();
    }

    @Override
    public String getTruenessIcon() {
        return getSharedPreferences().getString("obnovel:User.Icon", null);
    }

    @Override
    public void setTruenessIcon(String iconUrl) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString("obnovel:User.Icon", iconUrl);
        editor.apply();
    }

    // ===============================
    //   Dranetec user preferences
    // ===============================

    private static final String KEY_USER_DISABLE_PERSISTENT_NOTIFICATION = "com.dranetec.User." +
            "DisablePersistantNotification";
    private static final String KEY_DEVICE_GCM_TOKEN = "com.dranetec:Device.GcmToken";
    private static final String KEY_DEVICE_FCM_TOKEN = "com.dranetec:Device.FcmToken";
    private static final String KEY_USER_STOP_GEOFENCE = "com.dranetec:User.StopGeofence";
    private static final String KEY_USER_LAST_RECORDED_ACTIVITY = "com.dranetec:User" +
            ".LastRecordedActivity";

    private static final String KEY_TYPE_LOCATION_REQUEST = "obnovel::TypeLocationRequest";

    private static final String KEY_USER_LAST_RECORDED_ACTIVITY_CONFIDENCE = "com" +
            ".dranetec:User" + ".LastRecordedActivityConfidence";

    private static final String KEY_USER_LAST_RECORDED_LOCATION = "com.dranetec:User" +
            ".LastRecordedLocation";
    private static final String KEY_USER_IS_MOCK_LOCATION_ENABLED = "com.dranetec:User" +
            ".IsMockLocationEnabled";

    @Override
    public void setPersistentNotification(boolean disable) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_USER_DISABLE_PERSISTENT_NOTIFICATION, disable);
        editor.apply();
    }

    @Override
    public boolean isPersistentNotificationDisable() {
        // False when never set, so the persistent notification is on by default.
        return getSharedPreferences().getBoolean
                (KEY_USER_DISABLE_PERSISTENT_NOTIFICATION, false);
    }

    @Override
    public String getGcmToken() {
        return getSharedPreferences().getString(KEY_DEVICE_GCM_TOKEN, null);
    }

    @Override
    public void setGcmToken(String gcmToken) {
        // A null or empty token is ignored, so a previously saved token is kept; this setter
        // cannot clear the stored value.
        if (gcmToken == null || gcmToken.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(KEY_DEVICE_GCM_TOKEN, gcmToken);
        editor.apply();
    }

    @Override
    public String getFcmToken() {
        return getSharedPreferences().getString(KEY_DEVICE_FCM_TOKEN, null);
    }

    @Override
    public void setFcmToken(String fcmToken) {
        // Same guard as setGcmToken: only a non-empty token replaces the stored one.
        if (fcmToken == null || fcmToken.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(KEY_DEVICE_FCM_TOKEN, fcmToken);
        editor.apply();
    }

    /**
     * Uses the same "obnovel:User.Stop" key that setStop writes. Returns null when the key is absent
     * or its JSON decodes to null, for example the "null" literal stored for setStop(null).
     */
    @Override
    public TruenessStop getStop() {
        String json = getSharedPreferences().getString("obnovel:User.Stop", null);
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<TruenessStop>(){}.getType();
        if (gson.fromJson(json, type) == null) {
            return null;
        } else {
            return gson.fromJson(json, type);
        }
    }

    @Override
    public void setStop(TruenessStop stop) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // Writes under the same inline key getStop reads, so both literals must match.
        editor.putString("obnovel:User.Stop", new Gson().toJson(stop));
        editor.apply();
    }

    @Override
    public void clearUserStop() {
        // Removing the key also makes getStop return null, through the json == null branch instead
        // of decoding.
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove("obnovel:User.Stop");
        editor.apply();
    }

    @Override
    public void setLastRecordedActivity(String activityName, int confidence) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(KEY_USER_LAST_RECORDED_ACTIVITY, activityName);
        editor.putInt(KEY_USER_LAST_RECORDED_ACTIVITY_CONFIDENCE, confidence);
        editor.apply();
    }

    @Override
    public String getLastRecordedActivityName() {
        return getSharedPreferences().getString
                (KEY_USER_LAST_RECORDED_ACTIVITY, null);
    }

    @Override
    public void setTypeLocationRequest(int typeLocation) {
        // Any int is stored as given; there is no range check here.
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putInt(KEY_TYPE_LOCATION_REQUEST, typeLocation);
        editor.apply();
    }

    @Override
    public int getTypeLocationRequest() {
        // Returns 0 when nothing has been stored, so 0 is indistinguishable from an explicitly
        // saved 0.
        return getSharedPreferences().getInt
                (KEY_TYPE_LOCATION_REQUEST, 0);
    }

    @Override
    public int getLastRecordedActivityConfidence() {
        // -1 is returned when no confidence is stored, for example after
        // clearLastRecordedActivity, while the name getter returns null in the same state.
        return getSharedPreferences().getInt
                (KEY_USER_LAST_RECORDED_ACTIVITY_CONFIDENCE, -1);
    }

    @Override
    public void clearLastRecordedActivity() {
        // Both keys are removed in one apply, matching how setLastRecordedActivity writes them as
        // a pair.
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove(KEY_USER_LAST_RECORDED_ACTIVITY);
        editor.remove(KEY_USER_LAST_RECORDED_ACTIVITY_CONFIDENCE);
        editor.apply();
    }


    /**
     * Returns null when nothing is stored. The value is decoded by Gson, so DraneTecLocation's
     * field names are the stored format.
     */
    @Override
    public DraneTecLocation getLastRecordedLocation() {
        String json = getSharedPreferences().getString(KEY_USER_LAST_RECORDED_LOCATION, null);
        if (json == null) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<DraneTecLocation>(){}.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public void setLastRecordedLocation(DraneTecLocation lastRecordedLocation) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        // A null location is written as the JSON text "null"; getLastRecordedLocation decodes that
        // back to null, while clearLastRecordedLocation removes the key entirely.
        editor.putString(KEY_USER_LAST_RECORDED_LOCATION, new Gson().toJson(lastRecordedLocation));
        editor.apply();
    }

    @Override
    public void clearLastRecordedLocation() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove(KEY_USER_LAST_RECORDED_LOCATION);
        editor.apply();
    }


    @Override
    public boolean isMockLocationEnabled() {
        // Defaults to false when enableMockLocations has never been called.
        return getSharedPreferences().getBoolean(KEY_USER_IS_MOCK_LOCATION_ENABLED, false);
    }

    @Override
    public void enableMockLocations(boolean enable) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_USER_IS_MOCK_LOCATION_ENABLED, enable);
        editor.apply();
    }

    @Override
    public String getStartTimeSlowService() {
        // The start time is stored and returned as the exact string passed in; nothing here parses
        // or validates it. Null until set.
        return getSharedPreferences().getString(KEY_START_TIME_SLOW_SERVICE, null);
    }

    @Override
    public void setStartTimeSlowService(String startTime) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(KEY_START_TIME_SLOW_SERVICE, startTime);
        editor.apply();
    }

    @Override
    public String getStartTimeFullService() {
        // Same as the slow-service time but under its own key; the two values are independent.
        return getSharedPreferences().getString(KEY_START_TIME_FULL_SERVICE, null);
    }

    @Override
    public void setStartTimeFullService(String startTime) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(KEY_START_TIME_FULL_SERVICE, startTime);
        editor.apply();
    }

    public boolean getCheckCreateFirebaseUser() {
        // False until setCheckCreateFirebaseUser(true) is stored.
        return getSharedPreferences().getBoolean(KEY_CHECK_CREATE_FIREBASE_USER, false);
    }

    public void setCheckCreateFirebaseUser(boolean gen) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putBoolean(KEY_CHECK_CREATE_FIREBASE_USER, gen);
        editor.apply();
    }


    /**
     * Every accessor goes through here, so all keys live in this one file; MODE_PRIVATE limits
     * access to this app. Android returns the same cached SharedPreferences object for a given
     * name within the process.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("obnovel:SharedPreference",
                Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a fresh editor whose pending changes are invisible elsewhere until applied,
     * which is why each setter does all its puts on the one editor it fetched before calling
     * apply.
     */
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }
}
