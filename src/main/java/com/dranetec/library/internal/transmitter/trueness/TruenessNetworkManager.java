/*
 * Wraps the app's REST server behind one object: init builds a Retrofit client from the base URL
 * resource, and most public methods turn their arguments into a request model, enqueue the call
 * and report back asynchronously. Most requests carry the secret key read from preferences, which
 * postUserId stores on registration, so registration has to succeed before those requests can
 * identify the user. Location upload runs addEventList, which turns stored events into
 * RequestLocation bodies using a cached key, then sendEvents, which posts them and deletes the
 * sent events from the local store on success. The usual reporting is onSuccess with the response
 * body when it is non-null and onError with a resource message otherwise, while a few methods show
 * a Toast instead of, or as well as, calling back. Two methods fire a pair of Rx requests and zip
 * both results into one object.
 */
package com.dranetec.library.internal.transmitter.trueness;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.logging.HTLog;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.models.LastLocation;
import com.dranetec.library.internal.consumer.models.PlacesWithPopularPlaces;
import com.dranetec.library.internal.consumer.models.UserInfo;
import com.dranetec.library.internal.consumer.models.UserWithLocation;
import com.dranetec.library.internal.transmitter.events.EventsDataSourceTrueness;
import com.dranetec.library.internal.transmitter.events.EventsDatabaseHelperTrueness;
import com.dranetec.library.internal.transmitter.models.DraneTecEvent;
import com.dranetec.library.internal.transmitter.trueness.models.PopularPlace;
import com.dranetec.library.internal.transmitter.trueness.models.RequestAddFriends;
import com.dranetec.library.internal.transmitter.trueness.models.RequestAddPlace;
import com.dranetec.library.internal.transmitter.trueness.models.RequestAvailableSubscribeUsers;
import com.dranetec.library.internal.transmitter.trueness.models.RequestConfirmSubscribe;
import com.dranetec.library.internal.transmitter.trueness.models.RequestDeleteFriend;
import com.dranetec.library.internal.transmitter.trueness.models.RequestDeletePlace;
import com.dranetec.library.internal.transmitter.trueness.models.RequestLastLocationForce;
import com.dranetec.library.internal.transmitter.trueness.models.RequestListLocations;
import com.dranetec.library.internal.transmitter.trueness.models.RequestLocation;
import com.dranetec.library.internal.transmitter.trueness.models.RequestPopularPlaces;
import com.dranetec.library.internal.transmitter.trueness.models.RequestPostUserIcon;
import com.dranetec.library.internal.transmitter.trueness.models.RequestPushId;
import com.dranetec.library.internal.transmitter.trueness.models.RequestRegistration;
import com.dranetec.library.internal.transmitter.trueness.models.RequestStatistics;
import com.dranetec.library.internal.transmitter.trueness.models.RequestSubscribe;
import com.dranetec.library.internal.transmitter.trueness.models.RequestSubscribeByPhone;
import com.dranetec.library.internal.transmitter.trueness.models.RequestSubscribeToPlace;
import com.dranetec.library.internal.transmitter.trueness.models.RequestTruenessUser;
import com.dranetec.library.internal.transmitter.trueness.models.RequestUnfollow;
import com.dranetec.library.internal.transmitter.trueness.models.RequestUnfollowRequest;
import com.dranetec.library.internal.transmitter.trueness.models.RequestUnfollowRequestFriends;
import com.dranetec.library.internal.transmitter.trueness.models.RequestUnsubscribe;
import com.dranetec.library.internal.transmitter.trueness.models.RequestWebSession;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceListLocations;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceOK;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceRegistration;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceSubscribeByPhone;
import com.dranetec.library.internal.transmitter.trueness.models.ResponceTruenessUser;
import com.dranetec.library.internal.transmitter.trueness.models.ResponseCheckVerificationPhone;
import com.dranetec.library.internal.transmitter.trueness.models.ResponseStatistics;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.DraneTecLocation;
import com.dranetec.library.models.SuccessResponse;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.obnovel.tracker.R;
import net.obnovel.tracker.model.Place;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One instance is normally reached through getInstance, but the constructor is public, and every
 * construction reruns init, which replaces the static retrofit and service shared by all
 * instances. The static blockSendMessage flag is shared in the same way. secretKey, context and
 * listLocationsCall belong to one instance, so a second instance keeps its own cached key and
 * cancels only its own list-locations calls.
 */
public class TruenessNetworkManager {
    /**
     * Created on the first getInstance call and never cleared here, so the Context passed in that
     * first call is the one later getInstance callers get for resources, preferences and Toasts.
     */
    private static TruenessNetworkManager sInstance = null;
    /**
     * Used as the log tag only by sendEvents; the other log calls pass literal tags.
     */
    public String TAG = TruenessNetworkManager.class.getSimpleName();
    /**
     * Starts true; sendEvents sets it false just before enqueuing a batch and back to true in both
     * the response and failure handlers, so false means a batch upload is in flight. Being static
     * and public, it is shared across instances and can be read by code outside this class.
     */
    public static boolean blockSendMessage = true;
    /**
     * Cached secret key used only by addEventList. It is filled in the constructor, reloaded while
     * it is null and replaced when postUserId stores a new key; the other methods read the key
     * from preferences on every call.
     */
    String secretKey;
    /**
     * Rebuilt by init on every construction, so the newest instance's client is the one that all
     * instances and getService use.
     */
    private static Retrofit retrofit = null;
    /**
     * Remains null until some instance has been constructed; getService returns it as is, so a
     * caller before that point gets null.
     */
    private static TruenessService service;
    /**
     * Local store of pending events: sendEvents deletes the sent events from it after a successful
     * upload, and sendEvent adds an event to it.
     */
    private EventsDataSourceTrueness dataSourceTrueness;
    private static LocationRequest request;
    /**
     * Used for string resources, preferences and Toasts; the constructor needs it before init,
     * which reads the base URL from it.
     */
    private Context context;
    /**
     * Holds the most recent list-locations call so getListLocations can cancel it when a newer
     * request starts; each new call replaces it, and it is not cleared when a call completes.
     */
    private Call<List<ResponceListLocations>> listLocationsCall;

    /**
     * The order matters: context is assigned first because both the preference lookup and init
     * read from it. The secret key may be null before postUserId has stored one; addEventList
     * retries the lookup in that case.
     */
    public TruenessNetworkManager(Context context) {
        this.context = context;
        dataSourceTrueness = EventsDatabaseHelperTrueness.getInstance(context);
        secretKey = UserPreferencesImpl.getInstance(context).getTruenessSecretKey();
        init();
    }

    /**
     * Synchronized so that two threads calling it at once before any instance exists still create
     * only one. After the first call the context argument is ignored, because the stored instance
     * is returned unchanged.
     */
    public static synchronized TruenessNetworkManager getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        } else {
            sInstance = new TruenessNetworkManager(context);
            return sInstance;
        }
    }

    /**
     * Builds the HTTP stack and the service proxy. It is public and can be called again; each call
     * replaces the static retrofit and service, after which new requests go through the new proxy,
     * while calls already enqueued finish on the old client.
     */
    public void init() {
        // Retrofit requires the base URL to end with a slash, so the server_base_url resource must
        // keep one. The RxJava2 adapter is what lets the service return Flowable for the zipped
        // requests, and the Gson converter maps JSON bodies to and from the request and response
        // models.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(context.getString(R.string.server_base_url))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // A connection attempt gives up after 10 seconds and a stalled read after 30; either
        // timeout reaches the call's onFailure, which most methods here report with the
        // bad_request message.
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);

        builder.client(httpClient.build());
        retrofit = builder.build();

        // The proxy turns each TruenessService method into an HTTP call against the base URL set
        // above.
        service = retrofit.create(TruenessService.class);
    }

    /**
     * Converts events to upload bodies: one RequestLocation per event, in the same order, each
     * carrying the cached secret key. It returns null when no key can be found and an empty list
     * for an empty events list; sendEvents returns early in both cases. Each event needs a
     * location with GeoJSON coordinates and an accuracy, because only speed and activity have
     * fallbacks.
     */
    public List<RequestLocation> addEventList(List<DraneTecEvent> events) {
        ArrayList<RequestLocation> list = new ArrayList<RequestLocation>();

        // The cached key is null before registration. Re-reading preferences here picks up a key
        // stored since construction, and a key that is still missing makes the whole batch return
        // null instead of building bodies without one.
        if (secretKey == null) {
            secretKey = UserPreferencesImpl.getInstance(context.getApplicationContext()).getTruenessSecretKey();
            if (secretKey == null) {
                return null;
            }
        }

        for (DraneTecEvent event : events) {
            DraneTecLocation location = event.getLocation();
            double lat = location.getGeoJSONLocation().getLatitude();
            double lon = location.getGeoJSONLocation().getLongitude();
            // recordedAt is passed on as the location's string, without parsing or reformatting.
            String recordedAt = location.getRecordedAt();
            // The accuracy is read as a float and then widened to double, so a float value such as
            // 12.3f arrives as 12.300000190734863 rather than exactly 12.3.
            double accuracy = location.getAccuracy().floatValue();
            // Dividing by the double 100.0 keeps the fraction: a battery value of 85 becomes 0.85,
            // whereas integer division by 100 would give 0.
            double battery = event.battery / 100.0;
            // A missing speed is sent as 0.0 rather than left out of the body.
            double speed = 0.0;
            if (location.getSpeed() != null) {
                speed = location.getSpeed().floatValue();
            }
            // A missing activity is sent as the literal string Unknown.
            String activity = location.getActivity() != null ? location.getActivity() : "Unknown";

            if (secretKey != null){
                RequestLocation requestLocation = new RequestLocation(secretKey, lat, lon, battery, recordedAt, accuracy, speed, activity);
                list.add(requestLocation);
            }
        }
        return list;
    }

    /**
     * Uploads one batch. requests is what goes over the wire; requestEvents holds the matching
     * stored events, which are deleted from the local store and then removed from the list only
     * when the server returns a body. A null body or a network failure leaves the events stored,
     * so a later call can send them again.
     */
    public void sendEvents(final List<RequestLocation> requests, final List<DraneTecEvent> requestEvents) {
        if (requests == null || requests.size() == 0)
            return;
        HTLog.i(TAG, "sendEvents - " + requests.size() + "  events");
        // The whole list goes in one request body, so a batch succeeds or fails as a unit.
        Call<ResponceOK> call = service.sendEvents(requests);
        // Blocks further sends until this request finishes
        blockSendMessage = false;
        // enqueue returns at once; on Android, Retrofit runs these handlers on the main thread.
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                // Retrofit gives a null body for a non-2xx status, so this check separates
                // acceptance by the server from a server error.
                if (response.body() != null) {
                    HTLog.i("TruenessNetworkManager :", "Pushed " + requests.size() + " events  successfully");
                    // Deleting before clearing matters: deleteEvents still needs the events, and
                    // clear then empties the caller's own list, so after a success the caller sees
                    // an empty requestEvents.
                    dataSourceTrueness.deleteEvents(requestEvents);
                    requestEvents.clear();
                } else {
                    // The events stay in the local store for a later attempt.
                    HTLog.e("TruenessNetworkManager :", "OnPostingEvents Failure. Count: " + requestEvents.size());
                }
                // Reset here and in onFailure alike, so the flag returns to true however the call
                // ends.
                blockSendMessage = true;
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                HTLog.e("TruenessNetworkManager :", "OnPostingEvents Failure. Count: " + requestEvents.size());
                blockSendMessage = true;
            }
        });
    }

    /**
     * Sends nothing over the network: when requests is non-empty, it stores only the first element
     * of requestEvents in the local store. requestEvents must then hold at least one element, or
     * get(0) throws IndexOutOfBoundsException; further elements of either list are ignored.
     */
    public void sendEvent(final List<RequestLocation> requests, final List<DraneTecEvent> requestEvents) {
        if (requests == null || requests.size() == 0)
            return;
        else
            dataSourceTrueness.addEvent(requestEvents.get(0));
    }

    /**
     * Keeps one list-locations request alive at a time: a new call cancels the previous one, and
     * the failure of the cancelled one is kept from the callback. With a non-null body the
     * callback gets the list, otherwise an error message.
     */
    public void getListLocations(RequestListLocations locations, final DraneTecCallback callback){
        // Cancel the previous request before starting a new one
        if (listLocationsCall != null && listLocationsCall.isExecuted()) {
            // Cancelling makes the earlier call end in onFailure instead of onResponse if it was
            // still running; on a call that has already finished, cancel has no effect.
            listLocationsCall.cancel();
            listLocationsCall = null;
        }
        // The field is set before enqueue so that the next getListLocations sees this call as the
        // one to cancel.
        listLocationsCall = service.getListLocations(locations);
        listLocationsCall.enqueue(new Callback<List<ResponceListLocations>>() {
            @Override
            public void onResponse(Call<List<ResponceListLocations>> call, Response<List<ResponceListLocations>> response) {
                if (callback != null) {
                    // A non-2xx status gives a null body and so reaches onError with the
                    // bad_response message.
                    if (response.body() != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    } else {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ResponceListLocations>> call, Throwable t) {
                // A call cancelled by a newer getListLocations fails with the message Canceled.
                // That failure is only logged, so the callback hears about the newer request and
                // not the cancelled one, while any other failure, such as a timeout, reaches
                // onError.
                HTLog.e("myLog", t.getMessage());
                if (!Objects.equals(t.getMessage(), "Canceled")) {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
                    }
                }
            }
        });
    }

    /**
     * Sends a body that the caller has already built, so this method adds no secret key. A
     * ResponceOK body goes to onSuccess; a null body or a network failure reaches onError.
     */
    public void getLastLocationForce(RequestLastLocationForce locationForce, final DraneTecCallback callback){
        Call<ResponceOK> call = service.getLastLocationForce(locationForce);
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                if (callback != null) {
                    if (response.body() != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    } else {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                HTLog.e("myLog", "onFailure");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
            }
        });
    }

    /**
     * Registers the device and stores what the server returns. On success the secret key, user id
     * and QR code go into preferences before onSuccess runs, so the callback, and every later
     * request that reads the key from preferences, sees the new values. The cached secretKey is
     * updated too, so addEventList uses the new key at once.
     */
    public void postUserId(String userName, String userPhone, String deviceId, final DraneTecCallback callback) {
        // getRawOffset excludes daylight saving, and integer division drops any fraction toward
        // zero: UTC+5:30 gives 19800000 ms, sent as 5; UTC-3:30 gives -12600000 ms, sent as -3; a
        // zone at UTC+1 that is on summer time still sends 1.
        TimeZone tz = TimeZone.getDefault();
        // Time zone offset in whole hours
        int offset = tz.getRawOffset()/(1000*60*60);
        // The constructor takes deviceId before userPhone, the reverse of this method's parameter
        // order.
        RequestRegistration requestRegistration = new RequestRegistration(userName, deviceId, userPhone, offset);
        Call<ResponceRegistration> call = service.registration(requestRegistration);
        call.enqueue(new Callback<ResponceRegistration>() {
            @Override
            public void onResponse(Call<ResponceRegistration> call, Response<ResponceRegistration> response) {
                if (response.body() != null) {
                    UserPreferencesImpl.getInstance(context).setTruenessSecretKey(response.body().getSecretKey());
                    secretKey = response.body().getSecretKey();
                    UserPreferencesImpl.getInstance(context).setUserID(response.body().getUserId());
                    UserPreferencesImpl.getInstance(context).setQrCode(response.body().getQrCode());
                    // The callback is optional; with a null callback the preferences and the
                    // cached key are still updated.
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponceRegistration> call, Throwable t) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
                }

            }
        });
    }

    /**
     * Sends the user id and icon string as given, with no secret key. The result arrives as a raw
     * ResponseBody without conversion and goes to onSuccess when present.
     */
    public void postUserIcon (String userId, String icon, final DraneTecCallback callback){
        RequestPostUserIcon requestPostUserIcon = new RequestPostUserIcon(userId, icon);
        Call<ResponseBody> call = service.setIcon(requestPostUserIcon);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * Registers the push token for the user; nothing is sent when either argument is null. There
     * is no callback, and the outcome is only logged.
     */
    public void postToken(final String userId, final String fcmDeviceId) {
        if (userId != null && fcmDeviceId != null) {
            RequestPushId body = new RequestPushId(userId, fcmDeviceId);
            Call<ResponceOK> call = service.registrationPushId(body);
            call.enqueue(new Callback<ResponceOK>() {
                @Override
                public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                    // Reached for any HTTP status, error statuses included, so this log line alone
                    // does not mean that the server accepted the token.
                    HTLog.i("TruenessNetworkManager :", "Pushed Token in Server");
                }

                @Override
                public void onFailure(Call<ResponceOK> call, Throwable t) {
                    HTLog.e("myLog", "onFailure pushed token");
                }
            });
        }
    }

    /**
     * Fetches the users available to the given user id as a list of UserInfo. The id goes into
     * RequestAvailableSubscribeUsers, the same request class that most other methods fill with the
     * secret key.
     */
    public void getAvailableUserId(String userId, final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(userId);
        Call<List<UserInfo>> call = service.getSubscribeUsers(body);
        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                // Logged on every response, including error statuses whose body is null.
                HTLog.i("TruenessNetworkManager :", "Request Available Subscribes successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request Available Subscribes");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * Same request body and result handling as getAvailableUserId, sent to the request-subscribers
     * endpoint.
     */
    public void getRequestSubscribers(String userId, final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(userId);
        Call<List<UserInfo>> call = service.getRequestSubscribeUsers(body);
        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                HTLog.i("TruenessNetworkManager :", "get RequestSubscribes successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request Available Subscribes");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * Same body as getAvailableUserId; the result is a list of LastLocation instead of UserInfo.
     */
    public void getLastLocations(String userId, final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(userId);
        Call<List<LastLocation>> call = service.getLastLocations(body);
        call.enqueue(new Callback<List<LastLocation>>() {
            @Override
            public void onResponse(Call<List<LastLocation>> call, Response<List<LastLocation>> response) {
                HTLog.i("TruenessNetworkManager :", "Request Last Locations successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<LastLocation>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Last Locations Subscribes");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * Fires the subscribed-users and last-locations requests with the same body and gives the
     * callback one UserWithLocation holding both lists. The callback hears nothing until both
     * requests have answered.
     */
    public void getLastLocationsWithUsers(String userId, final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(userId);
        // subscribeOn(Schedulers.io()) runs each request on an IO thread, so the two requests do
        // not wait for each other.
        Flowable<List<UserInfo>> usersObservable = service.getSubscribeUsersRx(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Flowable<List<LastLocation>> locationsObservable = service.getLastLocationsRx(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // zip pairs the first item from each request, and each Retrofit Flowable emits one item,
        // so one pair is built. An HTTP error status, which the Rx adapter turns into an
        // HttpException, or a network failure from either request ends the zip with an error and
        // cancels the other request.
        Flowable.zip(usersObservable, locationsObservable, new BiFunction<List<UserInfo>, List<LastLocation>, UserWithLocation>() {
            @Override
            public UserWithLocation apply(List<UserInfo> userInfos, List<LastLocation> lastLocations) throws Exception {
                return new UserWithLocation(userInfos, lastLocations);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<UserWithLocation>() {
                            @Override
                            public void accept(UserWithLocation userWithLocation) throws Exception {
                                if (callback != null) {
                                    if (userWithLocation != null) {
                                        callback.onSuccess(new SuccessResponse(userWithLocation));
                                    } else {
                                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            // Receives network failures and HTTP error statuses from either
                            // request and reports both as bad_request, whereas the enqueue-based
                            // methods report an error status as bad_response.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (callback != null) {
                                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
                                }
                            }
                        }
                );
    }

    /**
     * Same pairing as getLastLocationsWithUsers, for the user's places and the popular places.
     * dstUserId goes only to the popular-places request. Both bodies read the secret key from
     * preferences at call time.
     */
    public void getPlacesWithPopular(String dstUserId, final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(UserPreferencesImpl.getInstance(context).getTruenessSecretKey());
        Flowable<List<Place>> placesObservable = service.getPlacesRx(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Flowable<List<PopularPlace>> popularPlacesObservable = service.getPopularPlacesRx(new RequestPopularPlaces(
                UserPreferencesImpl.getInstance(context).getTruenessSecretKey(),
                dstUserId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Zipping and reporting work as in getLastLocationsWithUsers: one PlacesWithPopularPlaces
        // goes to onSuccess, and any failure or error status from either request goes to onError
        // as bad_request.
        Flowable.zip(placesObservable, popularPlacesObservable, new BiFunction<List<Place>, List<PopularPlace>, PlacesWithPopularPlaces>() {
            @Override
            public PlacesWithPopularPlaces apply(List<Place> places, List<PopularPlace> popularPlaces) throws Exception {
                return new PlacesWithPopularPlaces(places, popularPlaces);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<PlacesWithPopularPlaces>() {
                            @Override
                            public void accept(PlacesWithPopularPlaces placesWithPopularPlaces) throws Exception {
                                if (callback != null) {
                                    if (placesWithPopularPlaces != null) {
                                        callback.onSuccess(new SuccessResponse(placesWithPopularPlaces));
                                    } else {
                                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (callback != null) {
                                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
                                }
                            }
                        }
                );
    }

    /**
     * Looks up the user by device id alone, with no secret key, so it does not depend on a stored
     * key. The log texts repeat those of getAvailableUserId.
     */
    public void getTruenessUser(String deviceId, final DraneTecCallback callback) {
        RequestTruenessUser body = new RequestTruenessUser(deviceId);
        Call<ResponceTruenessUser> call = service.getTruenessUser(body);
        call.enqueue(new Callback<ResponceTruenessUser>() {
            @Override
            public void onResponse(Call<ResponceTruenessUser> call, Response<ResponceTruenessUser> response) {
                HTLog.i("TruenessNetworkManager :", "Request Available Subscribes successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponceTruenessUser> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request Available Subscribes");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * The secret key is read from preferences through the application context and sent together
     * with the phone number; the ResponceSubscribeByPhone body goes to onSuccess.
     */
    public void subscribeByPhone(String phone, final DraneTecCallback callback) {
        RequestSubscribeByPhone body = new RequestSubscribeByPhone(UserPreferencesImpl.getInstance(context.getApplicationContext()).getTruenessSecretKey(), phone);
        Call<ResponceSubscribeByPhone> call = service.subscribeByPhone(body);
        call.enqueue(new Callback<ResponceSubscribeByPhone>() {
            @Override
            public void onResponse(Call<ResponceSubscribeByPhone> call, Response<ResponceSubscribeByPhone> response) {
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponceSubscribeByPhone> call, Throwable t) {
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * A response with a body reaches onSuccess; an error status (null body) or a network failure
     * reaches onError.
     */
    public void subscribe(String number, final DraneTecCallback callback) {
        // The key is read from preferences at call time, so a key stored by postUserId is used
        // without recreating this object.
        RequestSubscribe body = new RequestSubscribe(UserPreferencesImpl.getInstance(context.getApplicationContext()).getTruenessSecretKey(), number);
        Call<ResponceOK> call = service.subscribe(body);
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                if (callback != null) {
                    if (response.body() != null)
                        callback.onSuccess(new SuccessResponse(response.body()));
                    else
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                }
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * Accepts or rejects a subscriber. On success the callback gets the string ok instead of the
     * response body. callBack must be non-null because it is called without a check, and failures
     * never reach it: they show a Toast with the bad_response or bad_request message instead.
     */
    public void confirmSubscribe(int id_subscriber, boolean isAccepted, final DraneTecCallback callBack) {
        RequestConfirmSubscribe body = new RequestConfirmSubscribe(UserPreferencesImpl.getInstance(context.getApplicationContext()).getTruenessSecretKey(),
                id_subscriber, isAccepted);
        Call<ResponceOK> call = service.confirmSubscribe(body);
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                if (response.body() != null) {
                    // Only this branch calls back, so a caller that waits on the callback gets no
                    // signal when the request fails.
                    callBack.onSuccess(new SuccessResponse("ok"));
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.bad_response), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.bad_request), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Works like confirmSubscribe against the friend endpoint, but its Toasts use fixed English
     * texts, and on success a Toast is shown as well as the callback. callBack must be non-null
     * here too.
     */
    public void confirmFriend(int id_subscriber, boolean isAccepted, final DraneTecCallback callBack) {
        RequestConfirmSubscribe body = new RequestConfirmSubscribe(UserPreferencesImpl.getInstance(context.getApplicationContext()).getTruenessSecretKey(),
                id_subscriber, isAccepted);
        Call<ResponceOK> call = service.confirmFriend(body);
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                if (response.body() != null) {
                    // The callback runs before the Toast is shown, on the main thread where
                    // Retrofit delivers the response.
                    callBack.onSuccess(new SuccessResponse("ok"));
                    Toast.makeText(context.getApplicationContext(), "Ok", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context.getApplicationContext(), "Failure", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                Toast.makeText(context.getApplicationContext(), "Server not responding. Please, check your internet connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Gives other classes the shared proxy for requests that this class does not wrap. It returns
     * null until an instance has been constructed and changes whenever init runs again.
     */
    public static TruenessService getService() {
        return service;
    }

    /**
     * Fetches the follower list for the stored secret key, with a body passed to onSuccess and an
     * error status or failure passed to onError.
     */
    public void getFollowerInfoUsers(final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(UserPreferencesImpl.getInstance(context).getTruenessSecretKey());
        Call<List<UserInfo>> call = service.getFollowerInfoUsers(body);
        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                HTLog.i("TruenessNetworkManager :", "Request Available Followers successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request Available Followers");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * Same body and handling as getFollowerInfoUsers, sent to the pending-followers endpoint.
     */
    public void getRequestFollowers(final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(UserPreferencesImpl.getInstance(context).getTruenessSecretKey());
        Call<List<UserInfo>> call = service.getRequestFollowers(body);
        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                HTLog.i("TruenessNetworkManager :", "Request RequestFollowers successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request RequestFollowers");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * Fetches the user's places for the stored key; getPlacesWithPopular sends the same body
     * through the Rx form of this endpoint.
     */
    public void getPlaces(final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(UserPreferencesImpl.getInstance(context).getTruenessSecretKey());
        Call<List<Place>> call = service.getPlaces(body);
        call.enqueue(new Callback<List<Place>>() {
            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                HTLog.i("TruenessNetworkManager :", "Request Places successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request Places");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * dstUserId picks the user whose popular places are requested, while the secret key identifies
     * the caller. getPlacesWithPopular builds the same body for the Rx endpoint.
     */
    public void getPopularPlaces(String dstUserId, final DraneTecCallback callback) {
        RequestPopularPlaces body = new RequestPopularPlaces(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), dstUserId);
        Call<List<PopularPlace>> call = service.getPopularPlaces(body);
        call.enqueue(new Callback<List<PopularPlace>>() {
            @Override
            public void onResponse(Call<List<PopularPlace>> call, Response<List<PopularPlace>> response) {
                HTLog.i("TruenessNetworkManager :", "Request PopularPlaces successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<PopularPlace>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request PopularPlaces");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
            }
        });
    }

    /**
     * There is no callback; the result shows only as a Toast. A response without a body (an
     * error status) shows the failure message.
     */
    public void createWebSession(String code) {
        RequestWebSession body = new RequestWebSession(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), code);
        Call<ResponceOK> call = service.createWebSession(body);
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                // The Toast uses the context held by the instance; Retrofit runs this handler on
                // the main thread, which Toast requires.
                Toast.makeText(context, context.getResources().getString(response.body() != null ? R.string.session_successfully : R.string.session_failure), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                Toast.makeText(context, context.getResources().getString(R.string.session_failure), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the place's name, latitude, longitude and radius with the secret key. latLng must be
     * non-null because its fields are read while the body is built.
     */
    public void addPlace(String name, LatLng latLng, double radius, final DraneTecCallback callback) {
        RequestAddPlace body = new RequestAddPlace(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), name, latLng.latitude, latLng.longitude, radius);
        Call<ResponceOK> call = service.addPlace(body);
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                if (response.body() != null) {
                    if (callback != null) {
                        // The success Toast sits inside the callback check, so a call with a null
                        // callback shows nothing at all on success.
                        Toast.makeText(context, context.getResources().getString(R.string.place_successfully_add), Toast.LENGTH_LONG).show();
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
                }
            }
        });
    }

    /**
     * Deletes the place with the given id, with the same Toast and callback handling as addPlace.
     */
    public void deletePlace(int id, final DraneTecCallback callback) {
        RequestDeletePlace body = new RequestDeletePlace(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), id);
        Call<ResponceOK> call = service.deletePlace(body);
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                if (response.body() != null) {
                    if (callback != null) {
                        Toast.makeText(context, context.getResources().getString(R.string.place_successfully_delete), Toast.LENGTH_LONG).show();
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
                }
            }
        });
    }

    /**
     * The caller builds the whole body, key included, so this method reads nothing from
     * preferences.
     */
    public void subscribeToPlace(RequestSubscribeToPlace body, final DraneTecCallback callback) {
        Call<ResponceOK> call = service.subscribeToPlace(body);
        call.enqueue(new Callback<ResponceOK>() {
            @Override
            public void onResponse(Call<ResponceOK> call, Response<ResponceOK> response) {
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponceOK> call, Throwable t) {
                if (callback != null) {
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
                }
            }
        });
    }

    /**
     * Fetches the friend list for the stored secret key, with the usual body and error handling.
     */
    public void getFriends(final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(UserPreferencesImpl.getInstance(context).getTruenessSecretKey());
        Call<List<UserInfo>> call = service.getFriends(body);
        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                HTLog.i("TruenessNetworkManager :", "Request getFriends successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request getFriends");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));

            }
        });
    }

    /**
     * Unlike most methods here, this one passes fixed English texts on both error paths instead of
     * string resources, so those messages are not localised.
     */
    public void getRequestFollowerFriends(final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(UserPreferencesImpl.getInstance(context).getTruenessSecretKey());
        Call<List<UserInfo>> call = service.getRequestFollowerFriends(body);
        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                HTLog.i("TruenessNetworkManager :", "Request getRequestFollowerFriends successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        // A non-2xx status arrives here with a null body, not in onFailure.
                        callback.onError(new ErrorResponse("onFailure Server."));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request getRequestFollowerFriends");
                if (callback != null)
                    callback.onError(new ErrorResponse("onFailure. Check your internet connection."));

            }
        });
    }

    /**
     * Same body and fixed-text error messages as getRequestFollowerFriends, sent to the
     * subscription-requests endpoint.
     */
    public void getRequestSubscriptionFriends(final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(UserPreferencesImpl.getInstance(context).getTruenessSecretKey());
        Call<List<UserInfo>> call = service.getRequestSubscriptionFriends(body);
        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                HTLog.i("TruenessNetworkManager :", "Request getRequestSubscriptionFriends successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse("onFailure Server."));
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                HTLog.e("myLog", "onFailure Request getRequestSubscriptionFriends");
                if (callback != null)
                    callback.onError(new ErrorResponse("onFailure. Check your internet connection."));

            }
        });
    }

    /**
     * Wraps the single phone number in a one-element list because the request model takes a list
     * of phones. Errors use the fixed English texts.
     */
    public void addFriends(String phone, final DraneTecCallback callback) {
        List<String> phones = new ArrayList<>();
        phones.add(phone);
        RequestAddFriends body = new RequestAddFriends(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), phones);
        Call<ResponseBody> call = service.addFriends(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HTLog.i("TruenessNetworkManager :", "Request addFriends successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse("onFailure Server."));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure addFriends");
                if (callback != null)
                    callback.onError(new ErrorResponse("onFailure. Check your internet connection."));
            }
        });
    }

    /**
     * Removes the friend with the given id; a raw ResponseBody goes to onSuccess when present, and
     * errors use the fixed English texts.
     */
    public void deleteFriend(int id, final DraneTecCallback callback) {
        RequestDeleteFriend body = new RequestDeleteFriend(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), id);
        Call<ResponseBody> call = service.deleteFriend(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HTLog.i("TruenessNetworkManager :", "Request deleteFriend successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse("onFailure Server."));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure deleteFriend");
                if (callback != null)
                    callback.onError(new ErrorResponse("onFailure. Check your internet connection."));
            }
        });
    }

    /**
     * Withdraws a friend request identified by phone number, with the same fixed-text error
     * handling as addFriends.
     */
    public void unfollowRequestFriends(String phone, final DraneTecCallback callback) {
        RequestUnfollowRequestFriends body = new RequestUnfollowRequestFriends(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), phone);
        Call<ResponseBody> call = service.unfollowRequestFriends(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HTLog.i("TruenessNetworkManager :", "Request UnfollowRequestFriends successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse("onFailure Server."));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure UnfollowRequestFriends");
                if (callback != null)
                    callback.onError(new ErrorResponse("onFailure. Check your internet connection."));
            }
        });
    }

    /**
     * Removes the subscription with the given id; a raw ResponseBody goes to onSuccess when
     * present, and errors use the string resources.
     */
    public void unsubscribe(int id, final DraneTecCallback callback) {
        RequestUnsubscribe body = new RequestUnsubscribe(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), id);
        Call<ResponseBody> call = service.unsubscribe(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HTLog.i("TruenessNetworkManager :", "Request unsubscribe successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure unsubscribe");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
            }
        });
    }

    /**
     * Withdraws a subscription request identified by phone number; its log lines reuse the
     * unsubscribe texts.
     */
    public void unfollowRequest(String phone, final DraneTecCallback callback) {
        RequestUnfollowRequest body = new RequestUnfollowRequest(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), phone);
        Call<ResponseBody> call = service.unfollowRequest(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HTLog.i("TruenessNetworkManager :", "Request unsubscribe successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure unsubscribe");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
            }
        });
    }

    /**
     * Stops following the user with the given id, with the same handling as unsubscribe.
     */
    public void unfollow(int id, final DraneTecCallback callback) {
        RequestUnfollow body = new RequestUnfollow(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), id);
        Call<ResponseBody> call = service.unfollow(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HTLog.i("TruenessNetworkManager :", "Request unfollow successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure unfollow");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
            }
        });
    }

    /**
     * Sends the phone straight to the service, with no request model and no secret key. Every
     * response, including an error status whose body is null, goes to onSuccess, so the callback
     * has to check the body for null itself; only a network failure reaches onError. callback must
     * be non-null.
     */
    public void startVerificationPhone(String phone, final DraneTecCallback callback) {
        Call<ResponseBody> call = service.startVerificationPhone(phone);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HTLog.i("TruenessNetworkManager :", "Request unfollow successfully");
                callback.onSuccess(new SuccessResponse(response.body()));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure unfollow");
                callback.onError(new ErrorResponse("onFailure. Check your internet connection."));
            }
        });
    }

    /**
     * Same handling as startVerificationPhone: onSuccess receives the
     * ResponseCheckVerificationPhone body, which is null for an error status, so the caller
     * decides from its content whether the code was accepted.
     */
    public void checkVerificationPhone(String phone, String code, final DraneTecCallback callback) {
        Call<ResponseCheckVerificationPhone> call = service.checkVerificationPhone(phone, code);
        call.enqueue(new Callback<ResponseCheckVerificationPhone>() {
            @Override
            public void onResponse(Call<ResponseCheckVerificationPhone> call, Response<ResponseCheckVerificationPhone> response) {
                HTLog.i("TruenessNetworkManager :", "Request unfollow successfully");
                callback.onSuccess(new SuccessResponse(response.body()));
            }

            @Override
            public void onFailure(Call<ResponseCheckVerificationPhone> call, Throwable t) {
                HTLog.e("myLog", "onFailure unfollow");
                callback.onError(new ErrorResponse("onFailure. Check your internet connection."));
            }
        });
    }

    /**
     * dstUserId must be a decimal integer string. "30" sends 30, while "30a", "" or null make
     * Integer.parseInt throw NumberFormatException here, before any request is made.
     */
    public void getStatistics(String dstUserId, String startTime, final DraneTecCallback callback) {
        // The parse happens while the body is built, so a malformed id throws to the caller
        // synchronously instead of reaching the callback; startTime is sent as given.
        RequestStatistics body = new RequestStatistics(UserPreferencesImpl.getInstance(context).getTruenessSecretKey(), Integer.parseInt(dstUserId), startTime);
        Call<ResponseStatistics> call = service.getStatistics(body);
        call.enqueue(new Callback<ResponseStatistics>() {
            @Override
            public void onResponse(Call<ResponseStatistics> call, Response<ResponseStatistics> response) {
                HTLog.i("TruenessNetworkManager :", "getStatistics successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseStatistics> call, Throwable t) {
                HTLog.e("myLog", "onFailure getStatistics");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
            }
        });
    }

    /**
     * Sends only the secret key; a raw ResponseBody goes to onSuccess when present, and an error
     * status or failure goes to onError.
     */
    public void pushDisableGps(final DraneTecCallback callback) {
        RequestAvailableSubscribeUsers body = new RequestAvailableSubscribeUsers(UserPreferencesImpl.getInstance(context).getTruenessSecretKey());
        Call<ResponseBody> call = service.pushDisableGps(body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                HTLog.i("TruenessNetworkManager :", "pushDisableGps successfully");
                if (response.body() != null) {
                    if (callback != null) {
                        callback.onSuccess(new SuccessResponse(response.body()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_response)));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                HTLog.e("myLog", "onFailure pushDisableGps");
                if (callback != null)
                    callback.onError(new ErrorResponse(context.getResources().getString(R.string.bad_request)));
            }
        });
    }
}
