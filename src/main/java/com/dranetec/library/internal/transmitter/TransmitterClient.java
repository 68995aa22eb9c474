/*
 * Drives the SDK's background tracking. The constructor builds one DraneTecServiceManager from the
 * shared preferences and events manager, and most location calls are delegated to it.
 * setStartServiceAlarm is the heartbeat: each pass restarts the service, sends a pending stop,
 * re-evaluates the request mode, requests a location and posts cached events, then arms an alarm
 * for the next pass. checkChangeRequestService reads the static LocationService.typeRequest and
 * the stop kept in UserPreferences, and moves tracking to passive mode through the goTo*Service
 * methods, which act on the static DraneTecService.locationService.
 */
package com.dranetec.library.internal.transmitter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dranetec.library.ActivityRecognitionService;
import com.dranetec.library.DraneTecAlarmReceiver;
import com.dranetec.library.DraneTecService;
import com.dranetec.library.DraneTecServiceManager;
import com.dranetec.library.LocationService;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.DateTimeUtility;
import com.dranetec.library.internal.common.util.UserPreferences;
import com.dranetec.library.internal.common.util.Utils;
import com.dranetec.library.internal.transmitter.events.EventsManager;
import com.dranetec.library.internal.transmitter.models.TruenessStop;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.DraneTecLocation;
import com.dranetec.library.models.SuccessResponse;

import java.util.Calendar;

public class TransmitterClient {
    private static final String TAG = TransmitterClient.class.getSimpleName();
    public TruenessNetworkManager truenessNetworkManager;
    public Context mContext;
    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Built lazily by getActivityRecognitionPendingIntent and reused afterwards, including by the
     * success listener in stopActivityRecognition, which cancels it.
     */
    PendingIntent activityPendingIntent = null;
    private Location mLocation;
    private UserPreferences userPreferences;
    private DraneTecServiceManager serviceManager;
    private EventsManager eventsManager;

    /**
     * The service manager gets the same preferences and events manager objects, so both read and
     * write the same stored state. Lifecycle callbacks are only registered when context is the
     * Application itself.
     */
    public TransmitterClient(Context context, UserPreferences userPreferences, EventsManager eventsManager) {
        this.mContext = context;
        this.userPreferences = userPreferences;
        this.truenessNetworkManager = TruenessNetworkManager.getInstance(context);
        this.eventsManager = eventsManager;
        this.serviceManager = new DraneTecServiceManager(mContext, userPreferences, this.eventsManager);

        setApplicationLifecycleCallbacks(context);
        HTLog.i(TAG, "DraneTec SDK initialized");
    }

    public void onLocationChanged(@NonNull Location location, String type, String inserted_at) {
        serviceManager.onLocationChanged(location, type, inserted_at);
    }

    public DraneTecServiceManager getServiceManager() {
        return serviceManager;
    }

    public void getCurrentLocation(Integer runMode, DraneTecCallback callback) {
        serviceManager.getCurrentLocation(runMode, callback);
    }

    public String getUserID() {
        return userPreferences.getUserId();
    }

    public void startTracking(boolean trackingJustStarted, DraneTecCallback callback) {
        try {
            HTLog.i(TAG, "User's Tracking started, UserID: " + userPreferences.getUserId());
            // Only a fresh start launches the service here; otherwise it is started by later calls
            // such as setStartServiceAlarm or the goTo*Service methods.
            if(trackingJustStarted)
                startDraneTecService();
            initPostDataJob();

            if (callback != null)
                callback.onSuccess(new SuccessResponse(getUserID()));
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while startTracking: " + e);
            if (callback != null)
                callback.onError(new ErrorResponse());
        }
    }

    /**
     * Creates the broadcast PendingIntent on first use and returns the same cached object on every
     * later call, so removal targets the intent that was registered.
     */
    private PendingIntent getActivityRecognitionPendingIntent() {
        if (activityPendingIntent == null) {
            Intent activityRecognitionIntent = new Intent(mContext, ActivityRecognitionService.class);
            activityPendingIntent = PendingIntent.getBroadcast(mContext, 8,
                    activityRecognitionIntent, 134217733);
        }
        return activityPendingIntent;
    }

    /**
     * Removal is asynchronous; the PendingIntent is cancelled only in the success listener, and a
     * failure only logs the message.
     */
    public void stopActivityRecognition() {
        Task<Void> task = ActivityRecognition.getClient(mContext)
                .removeActivityTransitionUpdates(getActivityRecognitionPendingIntent());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                activityPendingIntent.cancel();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("MYCOMPONENT", e.getMessage());
            }
        });
    }

    private void startDraneTecService() {
        // Checking first avoids sending a second start intent to a service that is already
        // running.
        if (!Utils.isMyServiceRunning(mContext, DraneTecService.class)) {
            Intent serviceIntent = new Intent(mContext, DraneTecService.class);

            // From Android 8.0 a background caller must use startForegroundService, which obliges
            // the service to call startForeground soon after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(serviceIntent);
            } else {
                mContext.startService(serviceIntent);
            }
        }
    }

    /**
     * One periodic pass: start the service, send any pending stop, re-check the request mode,
     * fetch the current location, post cached events, then schedule the next
     * DraneTecAlarmReceiver broadcast 5 minutes out. An exception in an earlier step skips the
     * rest of the steps, but the alarm is still set, so the next pass always gets scheduled.
     */
    public void setStartServiceAlarm() {
        try {
            Intent alarmIntent = new Intent(mContext, DraneTecAlarmReceiver.class);
            // Request code 4 and the DraneTecAlarmReceiver target must match
            // removeStartServiceAlarm, or cancel will not find this alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 4, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //set alarm for next 5 minutes
            long alertTime = Calendar.getInstance().getTimeInMillis() + 300000L;
            AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            try {
                // Read before checkChangeRequestService runs, so a stop that call creates in this
                // pass is only considered by this check on the next pass.
                TruenessStop pendingStop = userPreferences.getStop();
                if (mFusedLocationClient == null) {
                    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
                }

                // The service is started on every pass, so it is brought back if it was stopped
                // since the last alarm.
                startDraneTecService(); //start the service

                //set pending stop info to server
                if (pendingStop != null && pendingStop.isAdd()) {
                    serviceManager.addStop(pendingStop);
                }

                // Mode changes are decided before the location request and the upload, so both run
                // under the mode this call selects. The location result is ignored; both callback
                // methods are empty.
                checkChangeRequestService();

                //Send current location to server
                getCurrentLocation(null, new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse response) {
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                    }
                });

                //post cached data
                postCachedDataToServer();
            } finally {
                //set the alarm
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //fires even in Doze mode
                    alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
                } else {
                    //if lower than api 19, do this
                    alarmMgr.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
                }

                // Alarms set this way fire once, so this rescheduling in finally is what keeps the
                // passes periodic, even when a step above throws.
                HTLog.i(TAG, "Start service alarm set for 5 minute");
            }
        } catch (Exception e) {
            // Reached when building the intent or getting the AlarmManager fails, or when the
            // finally block throws. In those cases no next alarm is set, and the passes stop until
            // setStartServiceAlarm is called again.
            HTLog.e(TAG, "Exception occurred while setting alarm for start service: " + e);
        }
    }

    /**
     * Mode 1 moves to passive once the time since the slow mode started reaches 5, in the unit
     * DateTimeUtility.getTimeDifference returns. Mode 2 either records a stored stop that is old
     * enough or seeds a new stop at the last recorded location. Both ifs are evaluated in turn
     * against the current typeRequest.
     */
    public void checkChangeRequestService() {
        TruenessStop stop = userPreferences.getStop();
        if (LocationService.typeRequest == 1) {
            //switch to passive service after 5 minutes in slow mode
            double timeDiff = DateTimeUtility.getTimeDifference(userPreferences.getStartTimeSlowService(), DateTimeUtility.getCurrentTime());
            // For example, a difference of 4.9 keeps slow mode for another pass; 5.0 or more
            // switches to passive.
            if (timeDiff >= 5) {
                goToPassiveService();
            }
        }
        if (LocationService.typeRequest == 2) {
            //record the stop once it is 6 minutes old, otherwise start a new stop from the last location
            if (stop != null) {
                double timeDiff2 = DateTimeUtility.getTimeDifference(stop.getTime(), DateTimeUtility.getCurrentTime());
                // With a stop stored at difference 6.0 or more, the stop is sent through addStop
                // and tracking goes passive; below 6.0 nothing changes until a later pass. The
                // stored stop is not cleared here.
                if (timeDiff2 >= 6.0) {
                    serviceManager.addStop(stop);
                    goToPassiveService();
                }
            } else {
                DraneTecLocation location = userPreferences.getLastRecordedLocation();
                // With no last recorded location, no stop is created, and mode 2 keeps waiting.
                if (location != null) {
                    // The new stop takes the current time as its start, so it becomes old enough
                    // only on a later pass, when the 6.0 check above applies. The 80.0 value is
                    // passed to TruenessStop as given.
                    stop = new TruenessStop(location, DateTimeUtility.getCurrentTime(), 80.0);
                    userPreferences.setStop(stop);
                }
            }
        }
    }

    /**
     * The same request code 4, the same DraneTecAlarmReceiver target and an equal intent are
     * needed so that AlarmManager.cancel matches the alarm set by setStartServiceAlarm.
     */
    private void removeStartServiceAlarm() {
        try {
            Intent alarmIntent = new Intent(mContext, DraneTecAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 4, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            mgr.cancel(pendingIntent);
            // Also cancels the PendingIntent itself, so later getBroadcast lookups with the same
            // key create a fresh one.
            pendingIntent.cancel();
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while removeStartServiceAlarm: " + e);
        }
    }

    private void initPostDataJob() {
    }

    public void postCachedDataToServer() {
        HTLog.i(TAG, "postCachedDataToServer");
        // The upload is skipped when the events manager reports nothing pending; both are called
        // with null arguments.
        if (hasPendingData()) {
            eventsManager.postEventsTrueness(null, null);
        }
    }

    // Checks if there are any events pending upload
    private boolean hasPendingData() {
        return eventsManager.hasPendingEvents(null);
    }

    public void postRegistrationTruenessToken(String token) {
        // A null or empty token falls back to the current FirebaseInstanceId token before posting
        // it with the stored secret key.
        String deviceToken = (token == null || token.equals("") ?
                FirebaseInstanceId.getInstance().getToken() : token);
        TruenessNetworkManager.getInstance(mContext).postToken(userPreferences.getTruenessSecretKey(), deviceToken);
    }

    public void goToFullService() {
        startDraneTecService();
        // Starting the service is asynchronous, so on a call that has just started it the static
        // locationService can still be null, and the mode change is then skipped without a retry.
        if (DraneTecService.locationService != null) {
            DraneTecService.locationService.createLocationRequestFull();
        }
    }

    public void goToPassiveService() {
        startDraneTecService();
        if (DraneTecService.locationService != null) {
            DraneTecService.locationService.createLocationRequestNull();
        }
    }

    public void goToCheckService() {
        startDraneTecService();
        if (DraneTecService.locationService != null) {
            DraneTecService.locationService.createLocationRequestSlow();
        }
    }

    /**
     * Register a LifeCycleCallbacks for the application
     */
    private void setApplicationLifecycleCallbacks(Context context) {
        try {
            // A Context that is not the Application, such as an Activity, makes this cast throw.
            // The catch below then only logs it, and neither callback set is registered.
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }
            });

            application.registerComponentCallbacks(new ComponentCallbacks2() {

                @Override
                public void onTrimMemory(int level) {
                    // Only logs; the running, UI-hidden and background trim levels each get their
                    // own message, and any other level gets the generic one.
                    switch (level) {
                        case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                        case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                        case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                            HTLog.e(TAG, "onTrimMemory called: ComponentCallbacks2.TRIM_MEMORY_RUNNING_*");
                            break;
                        case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                            HTLog.e(TAG, "onTrimMemory called: ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN");
                            break;
                        case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                        case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                        case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                            HTLog.e(TAG, "onTrimMemory called: ComponentCallbacks2.TRIM_MEMORY_*");
                            break;
                        default:
                            HTLog.e(TAG, "onTrimMemory called");
                    }
                }

                @Override
                public void onLowMemory() {
                    HTLog.w(TAG, "onLowMemory application lifecycle callback called.");
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            HTLog.e(TAG, "Exception occurred while setApplicationLifecycleCallbacks");
        }

    }
}
