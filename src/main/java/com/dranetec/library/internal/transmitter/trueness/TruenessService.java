/*
 * Declares the server's HTTP API as a Retrofit interface: Retrofit builds an implementation in
 * which each method sends one request to a path under users/, serializing the @Body argument as
 * JSON and parsing the reply into the declared type. Most methods return a Call, which sends
 * nothing until the caller runs execute() or enqueue(); four return a Flowable, which needs an
 * RxJava call adapter registered on the Retrofit instance and sends its request when subscribed.
 * Every POST fixes Content-Type to application/json through @Headers, while the two GET methods
 * pass their values as query parameters. Under Gson, the request models take their JSON keys from
 * their field names, capitalised as written.
 */
package com.dranetec.library.internal.transmitter.trueness;

import com.dranetec.library.internal.consumer.models.LastLocation;
import com.dranetec.library.internal.consumer.models.UserInfo;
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

import io.reactivex.Flowable;

import java.util.List;

import net.obnovel.tracker.model.Place;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TruenessService {

    @Headers("Content-Type: application/json")
    @POST("users/registration")
    Call<ResponceRegistration> registration(@Body RequestRegistration requestRegistration);

    /**
     * The path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * segment of the base URL; every other path here is relative and is appended to the base URL's
     * path.
     */
    @Headers("Content-Type: application/json")
    @POST("/users/GetUserInfo")
    Call<ResponceTruenessUser> getTruenessUser(@Body RequestTruenessUser requestUserInfo);

    @Headers("Content-Type: application/json")
    @POST("users/registrationPushId")
    Call<ResponceOK> registrationPushId(@Body RequestPushId requestPushId);

    /**
     * Returns the raw ResponseBody instead of a parsed model, as do pushDisableGps, unsubscribe,
     * unfollow, deleteFriend, unfollowRequest, unfollowRequestFriends, addFriends and
     * startVerificationPhone; the caller has to read or close that body so the connection is
     * released.
     */
    @Headers("Content-Type: application/json")
    @POST("users/SetIcon")
    Call<ResponseBody> setIcon(@Body RequestPostUserIcon requestPostUserIcon);

    /**
     * Sends one location per request; sendEvents below sends many in one request.
     */
    @Headers("Content-Type: application/json")
    @POST("users/postlocation")
    Call<ResponceOK> postLocation(@Body RequestLocation requestLocation);

    /**
     * The body is the list itself, serialized as a JSON array of RequestLocation objects and sent
     * to a different path than postLocation; an empty list is still sent, as an empty array.
     */
    @Headers("Content-Type: application/json")
    @POST("users/PostLocations")
    Call<ResponceOK> sendEvents(@Body List<RequestLocation> listLocations);

    @Headers("Content-Type: application/json")
    @POST("users/subscribe")
    Call<ResponceOK> subscribe(@Body RequestSubscribe requestSubscribe);

    /**
     * ConfirmSubscribe and ConfirmFriend share the RequestConfirmSubscribe body, so the same
     * UserId, ConfirmUserId and Approve keys go to both paths and only the path tells them apart.
     */
    @Headers("Content-Type: application/json")
    @POST("users/ConfirmSubscribe")
    Call<ResponceOK> confirmSubscribe(@Body RequestConfirmSubscribe requestConfirm);

    @Headers("Content-Type: application/json")
    @POST("users/ConfirmFriend")
    Call<ResponceOK> confirmFriend(@Body RequestConfirmSubscribe requestConfirmSubscribe);

    @Headers("Content-Type: application/json")
    @POST("users/CreateWebSession")
    Call<ResponceOK> createWebSession(@Body RequestWebSession requestWebSession);

    /**
     * Returns ResponceSubscribeByPhone rather than the ResponceOK used by subscribe.
     */
    @Headers("Content-Type: application/json")
    @POST("users/SubscribeByPhone")
    Call<ResponceSubscribeByPhone> subscribeByPhone(@Body RequestSubscribeByPhone requestSubscribeByPhone);

    /**
     * This and the six methods after it post the same RequestAvailableSubscribeUsers body and
     * differ only in path, each returning a list of UserInfo parsed from a JSON array.
     */
    @Headers("Content-Type: application/json")
    @POST("users/GetRequestFollowerFriends")
    Call<List<UserInfo>> getRequestFollowerFriends(@Body RequestAvailableSubscribeUsers requestUserInfo);

    @Headers("Content-Type: application/json")
    @POST("users/GetRequestSubscriptionFriends")
    Call<List<UserInfo>> getRequestSubscriptionFriends(@Body RequestAvailableSubscribeUsers requestUserInfo);

    @Headers("Content-Type: application/json")
    @POST("users/GetRequestFollowers")
    Call<List<UserInfo>> getRequestFollowers(@Body RequestAvailableSubscribeUsers requestUserInfo);

    @Headers("Content-Type: application/json")
    @POST("users/GetRequestSubscriptions")
    Call<List<UserInfo>> getRequestSubscribeUsers(@Body RequestAvailableSubscribeUsers requestUserInfo);

    @Headers("Content-Type: application/json")
    @POST("users/GetFriends")
    Call<List<UserInfo>> getFriends(@Body RequestAvailableSubscribeUsers requestUserInfo);

    @Headers("Content-Type: application/json")
    @POST("users/GetFollowerInfoUsers")
    Call<List<UserInfo>> getFollowerInfoUsers(@Body RequestAvailableSubscribeUsers requestUserInfo);

    @Headers("Content-Type: application/json")
    @POST("users/GetSubscribeInfoUsers")
    Call<List<UserInfo>> getSubscribeUsers(@Body RequestAvailableSubscribeUsers requestUserInfo);

    /**
     * GetLastLocations is declared twice: this Call form and the Flowable form below send an
     * identical request, so a change to the path or body type must be made in both; the same holds
     * for GetSubscribeInfoUsers, GetPopularPlaces and GetPlaces.
     */
    @Headers("Content-Type: application/json")
    @POST("users/GetLastLocations")
    Call<List<LastLocation>> getLastLocations(@Body RequestAvailableSubscribeUsers requestUserInfo);

    /**
     * With RxJava's Retrofit adapter, a Flowable of the body type emits the parsed list once and
     * then completes, and signals an HttpException for a non-2xx status; the request starts only
     * on subscription.
     */
    @Headers("Content-Type: application/json")
    @POST("users/GetLastLocations")
    Flowable<List<LastLocation>> getLastLocationsRx(@Body RequestAvailableSubscribeUsers requestUserInfo);

    @Headers("Content-Type: application/json")
    @POST("users/GetSubscribeInfoUsers")
    Flowable<List<UserInfo>> getSubscribeUsersRx(@Body RequestAvailableSubscribeUsers requestUserInfo);

    /**
     * Sends source and target user ids with start and end strings; RequestListLocations gives
     * those the JSON keys UserId, ReqLocUserId, start and end.
     */
    @Headers("Content-Type: application/json")
    @POST("users/getlocationssort")
    Call<List<ResponceListLocations>> getListLocations(@Body RequestListLocations requestListLocations);

    @Headers("Content-Type: application/json")
    @POST("users/DisabledGPS")
    Call<ResponseBody> pushDisableGps(@Body RequestAvailableSubscribeUsers requestAvailableSubscribeUsers);

    /**
     * The reply is only a ResponceOK acknowledgement; no location comes back in this response.
     */
    @Headers("Content-Type: application/json")
    @POST("users/GetLastLocationForce")
    Call<ResponceOK> getLastLocationForce(@Body RequestLastLocationForce requestLastLocationForce);

    @Headers("Content-Type: application/json")
    @POST("users/Unsubscribe")
    Call<ResponseBody> unsubscribe(@Body RequestUnsubscribe requestUnsubscribe);

    @Headers("Content-Type: application/json")
    @POST("users/Unfollow")
    Call<ResponseBody> unfollow(@Body RequestUnfollow requestUnfollow);

    @Headers("Content-Type: application/json")
    @POST("users/DeleteFriend")
    Call<ResponseBody> deleteFriend(@Body RequestDeleteFriend requestDeleteFriend);

    @Headers("Content-Type: application/json")
    @POST("users/UnfollowRequest")
    Call<ResponseBody> unfollowRequest(@Body RequestUnfollowRequest requestUnfollowRequest);

    @Headers("Content-Type: application/json")
    @POST("users/UnfollowRequestFriends")
    Call<ResponseBody> unfollowRequestFriends(@Body RequestUnfollowRequestFriends requestUnfollowRequestFriends);

    @Headers("Content-Type: application/json")
    @POST("users/SubscribeToPlace")
    Call<ResponceOK> subscribeToPlace(@Body RequestSubscribeToPlace requestSubscribeToPlace);

    /**
     * AddPlace, DeletePlace and SubscribeToPlace return a parsed ResponceOK, while the place lists
     * below come back as arrays of PopularPlace or Place.
     */
    @Headers("Content-Type: application/json")
    @POST("users/AddPlace")
    Call<ResponceOK> addPlace(@Body RequestAddPlace requestAddPlace);

    @Headers("Content-Type: application/json")
    @POST("users/DeletePlace")
    Call<ResponceOK> deletePlace(@Body RequestDeletePlace requestDeletePlace);

    @Headers("Content-Type: application/json")
    @POST("users/GetPopularPlaces")
    Call<List<PopularPlace>> getPopularPlaces(@Body RequestPopularPlaces requestPopularPlaces);

    @Headers("Content-Type: application/json")
    @POST("users/GetPlaces")
    Call<List<Place>> getPlaces(@Body RequestAvailableSubscribeUsers requestAvailableSubscribeUsers);

    @Headers("Content-Type: application/json")
    @POST("users/GetPopularPlaces")
    Flowable<List<PopularPlace>> getPopularPlacesRx(@Body RequestPopularPlaces requestPopularPlaces);

    @Headers("Content-Type: application/json")
    @POST("users/GetPlaces")
    Flowable<List<Place>> getPlacesRx(@Body RequestAvailableSubscribeUsers requestAvailableSubscribeUsers);

    @Headers("Content-Type: application/json")
    @POST("users/AddFriends")
    Call<ResponseBody> addFriends(@Body RequestAddFriends requestAddFriends);

    /**
     * These are the only two GET requests: phone and code travel as URL-encoded query parameters
     * rather than a JSON body, and Retrofit omits any query parameter whose value is null.
     */
    @GET("users/CheckVerificationPhone")
    Call<ResponseCheckVerificationPhone> checkVerificationPhone(
            @Query("phone") String phone,
            @Query("code") String code
    );

    @GET("users/StartVerificationPhone")
    Call<ResponseBody> startVerificationPhone(
            @Query("phone") String phone
    );

    @Headers("Content-Type: application/json")
    @POST("users/GetStatistics")
    Call<ResponseStatistics> getStatistics(@Body RequestStatistics requestStatistics);

}
