/*
 * Presenter that loads tracked users, their latest positions and location history through the
 * tracking library's network manager, and draws them on a Google Map. Network callbacks refill the
 * shared `users` and `lastLocations` lists in place, merge in this device's own stored fix, and
 * hand the lists to the view, which later passes a GoogleMap back into the marker methods. Device
 * fixes arrive through onLoctionChanged and are saved in user preferences, where changeMyLocation
 * reads them on the next load. Each user marker is first drawn with a bitmap built from the model,
 * then redrawn when Glide or the image cache supplies the avatar.
 */
package net.obnovel.tracker.view.placeline

import android.content.Context
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.dranetec.library.callbacks.DraneTecCallback
import com.dranetec.library.internal.common.logging.HTLog
import com.dranetec.library.internal.common.util.DateTimeUtility
import com.dranetec.library.internal.common.util.UserPreferencesImpl
import com.dranetec.library.internal.consumer.models.LastLocation
import com.dranetec.library.internal.consumer.models.UserInfo
import com.dranetec.library.internal.consumer.models.UserPlace
import com.dranetec.library.internal.consumer.models.UserWithLocation
import com.dranetec.library.internal.transmitter.devicehealth.DeviceHealth
import com.dranetec.library.internal.transmitter.events.EventsManager
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager
import com.dranetec.library.internal.transmitter.trueness.models.RequestLastLocationForce
import com.dranetec.library.internal.transmitter.trueness.models.RequestListLocations
import com.dranetec.library.internal.transmitter.trueness.models.ResponceListLocations
import com.dranetec.library.models.ErrorResponse
import com.dranetec.library.models.DraneTecLocation
import com.dranetec.library.models.SuccessResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import net.obnovel.tracker.R
import net.obnovel.tracker.mvp.PresenterBase
import net.obnovel.tracker.util.ImageUtils
import net.obnovel.tracker.util.MapUtil
import net.obnovel.tracker.util.Utils
import net.obnovel.tracker.util.files.ImageLoader
import net.obnovel.tracker.view.component_view.PlaceInfoWindowAdapter
import net.obnovel.tracker.view.component_view.SimpleWindowAdapter
import net.obnovel.tracker.view.component_view.TruenessInfoWindowAdapter
import net.obnovel.tracker.view.places.model.PlaceType

/**
 * Every network method reads the secret key and user id from UserPreferencesImpl on each call, so
 * it always uses the values stored at that moment rather than values cached in the presenter.
 */
class PlaceLinePresenter(private var context: Context) : PresenterBase<PlaceLineContract.View>(), PlaceLineContract.Presetenter {

    companion object {
        var TAG = PlaceLinePresenter::class.java.simpleName
    }


    /**
     * Declared as List but always backed by an ArrayList, which the callbacks cast in order to
     * clear and refill it in place; reassigning it to any other List type would make those casts
     * throw.
     */
    var users: List<UserInfo> = ArrayList()
    /**
     * Shared by the load callbacks, changeMyLocation and addMarker, and refilled in place so the
     * list instance handed to the view stays the same object.
     */
    var lastLocations: List<LastLocation> = ArrayList()
    /**
     * Holds one marker per tracked user, tagged with that user's id, so addMarker can find and
     * replace a single user's marker; the current user's direction marker is kept in
     * directionMarker instead of here.
     */
    var lastLocationsMarker: List<Marker> = ArrayList()
    val imageLoader = ImageLoader(context)

    /**
     * Tagged -1 in addMarkers, which keeps it apart from the user-id tags on the other markers.
     */
    var directionMarker: Marker? = null

    /**
     * Installed as the map's info window adapter by addMarkers and addMarker; addPlaceLineMarker
     * replaces it with a SimpleWindowAdapter until one of those two runs again.
     */
    var adapter: TruenessInfoWindowAdapter? = TruenessInfoWindowAdapter(context)
    var placeAdapter : PlaceInfoWindowAdapter? = PlaceInfoWindowAdapter(context)


    override fun viewIsReady() {
        // initViews runs before initMap, so the map is set up only once the views exist.
        view?.initViews()
        view?.initMap()
    }

    /**
     * Puts this device's own user at the end of the list, whereas loadLastLocationWithUsers puts
     * it first.
     */
    override fun loadUsers() {
        val userId = UserPreferencesImpl.getInstance(context).userId
        val userIcon = UserPreferencesImpl.getInstance(context).truenessIcon
        val callback = object : DraneTecCallback() {
            override fun onSuccess(response: SuccessResponse) {
                (users as ArrayList<UserInfo>).clear()
                (users as ArrayList<UserInfo>).addAll(response.responseObject as ArrayList<UserInfo>)
                // The own entry is built locally from preferences because the server response
                // holds only the other users.
                val item = UserInfo(userId, context.resources.getString(R.string.i))
                item.phone = UserPreferencesImpl.getInstance(context).truenessPhone
                item.icon = userIcon
                (users as ArrayList<UserInfo>).add(item)
                view?.showAvailableUser(users)
            }

            override fun onError(response: ErrorResponse) {
                Log.e(PlaceLineMapFragment.TAG, response.errorMessage)
                view?.showError(response)
            }
        }
        TruenessNetworkManager.getInstance(context).getAvailableUserId(UserPreferencesImpl.getInstance(context).truenessSecretKey, callback)
    }


    override fun loadLastLocationUsers() {
        val callback = object : DraneTecCallback() {
            override fun onSuccess(response: SuccessResponse) {
                (lastLocations as ArrayList<LastLocation>).clear()
                (lastLocations as ArrayList<LastLocation>).addAll(response.responseObject as ArrayList<LastLocation>)
                // Passes true as the second argument, while loadLastLocationWithUsers passes the
                // negation of its isUpdate flag.
                view?.showLastUserLocations(lastLocations, true)
            }

            override fun onError(response: ErrorResponse) {
                Log.e(PlaceLineMapFragment.TAG, response.errorMessage)
                view?.showError(response)
            }
        }
        TruenessNetworkManager.getInstance(context).getLastLocations(UserPreferencesImpl.getInstance(context).truenessSecretKey, callback)
    }


    /**
     * Fetches users and their last locations in one request and rebuilds both shared lists from
     * it; isUpdate controls only the second argument of showLastUserLocations, so a refresh (true)
     * sends false.
     */
    override fun loadLastLocationWithUsers(isUpdate : Boolean) {
        val userId = UserPreferencesImpl.getInstance(context).userId
        val userIcon = UserPreferencesImpl.getInstance(context).truenessIcon
        val callback = object : DraneTecCallback() {
            override fun onSuccess(response: SuccessResponse) {
                val locationUser = response.responseObject as UserWithLocation
                // An empty user list sends the view to goToDonaldMap; one or more users sends it
                // to goToTrueTrackerMap, and the lists are filled in either case.
                if (locationUser.userInfoList.size < 1) {
                    view?.goToDonaldMap()
                } else {
                    view?.goToTrueTrackerMap()
                }
                (users as ArrayList<UserInfo>).clear()
                val item = UserInfo(userId, context.resources.getString(R.string.i))
                item.phone = UserPreferencesImpl.getInstance(context).truenessPhone
                item.icon = userIcon
                (users as ArrayList<UserInfo>).add(item)
                (users as ArrayList<UserInfo>).addAll(locationUser.userInfoList as ArrayList<UserInfo>)
                (lastLocations as ArrayList<LastLocation>).clear()
                (lastLocations as ArrayList<LastLocation>).addAll(locationUser.lastLocationList as ArrayList<LastLocation>)
                // Must run before the view calls below, so they see this device's fresh fix rather
                // than the server's copy of its position.
                changeMyLocation(userId)
                view?.showAvailableUser(users, lastLocations)
                view?.showLastUserLocations(lastLocations, !isUpdate)
            }

            override fun onError(response: ErrorResponse) {
                Log.e(PlaceLineMapFragment.TAG, response.errorMessage)
                view?.showError(response)
            }
        }
        TruenessNetworkManager.getInstance(context).getLastLocationsWithUsers(UserPreferencesImpl.getInstance(context).truenessSecretKey, callback)
    }

    /**
     * Overwrites the first entry whose userId matches with the fix saved by onLoctionChanged, or
     * appends a new entry built from preferences when none matches. Without a saved fix or
     * coordinates it leaves a matching entry as it is and adds nothing, and the early return stops
     * the append even in that case.
     */
    fun changeMyLocation(userId: String) {
        for (item in lastLocations) {
            if (item.userId == userId) {
                val lastLocation = UserPreferencesImpl.getInstance(context).lastRecordedLocation
                if (lastLocation != null) {
                    val latLng = lastLocation.latLng
                    if (latLng != null) {
                        item.battery = lastLocation.battery
                        item.latitude = latLng.latitude
                        item.longitude = latLng.longitude
                        item.time = lastLocation.recordedAt
                        item.bearing = lastLocation.bearing
                    }
                }
                return
            }
        }
        val lastLocation = UserPreferencesImpl.getInstance(context).lastRecordedLocation
        if (lastLocation != null) {
            val latLng = lastLocation.latLng
            if (latLng != null) {
                val lastLocationlatitude = latLng.latitude
                val lastLocationlongitude = latLng.longitude
                val battery = lastLocation.battery
                val userName = UserPreferencesImpl.getInstance(context).truenessUserName
                val icon = UserPreferencesImpl.getInstance(context).truenessIcon
                val time = lastLocation.recordedAt

                // The display name and icon come from preferences, because no server entry exists
                // to copy them from.
                val item = LastLocation(userId,
                        lastLocationlatitude,
                        lastLocationlongitude,
                        battery,
                        userName,
                        icon,
                        time)
                (lastLocations as ArrayList<LastLocation>).add(item)
            }
        }
    }


    /**
     * Runs for each device fix: it builds the library location with the last recorded activity and
     * battery level, then stores it and logs a location-changed event, which changeMyLocation
     * later reads from preferences.
     */
    fun onLoctionChanged(location: Location ) {
        try {
            val activityName =  UserPreferencesImpl.getInstance(context).getLastRecordedActivityName()
            val activityConfidence =  UserPreferencesImpl.getInstance(context).getLastRecordedActivityConfidence()
            // The non-null assertion throws if no battery percentage is available; the catch below
            // then logs it and nothing is stored.
            val battery = DeviceHealth.getPercentage(context)!!
            val draneTecLocation = getDraneTecLocation(location, null, activityName, activityConfidence, battery)

            // Location.accuracy is a radius in meters, so only fixes with an accuracy of 80 or
            // less are saved and logged; coarser ones are built and then dropped.
            if (location.accuracy <= 80.0){
                UserPreferencesImpl.getInstance(context).setLastRecordedLocation(draneTecLocation)
                EventsManager.getInstance(context, UserPreferencesImpl.getInstance(context)).logLocationChangedTrueness(draneTecLocation, DateTimeUtility.getCurrentTime(), battery)
            }
        } catch (e: Exception) {
            // Every exception in this method is logged and swallowed, so one bad fix never breaks
            // the stream of updates.
            HTLog.e(TAG, "Exception occurred while onLocationChanged: $e")
        }

    }

    /**
     * Activity details are attached only when a name exists and the confidence is not -1, the
     * value that means no activity is recorded; otherwise the location carries only position,
     * provider and battery.
     */
    fun getDraneTecLocation(location: Location, provider: String?, activityName: String?, activityConfidence: Int, battery: Int): DraneTecLocation {
        val draneTecLocation = DraneTecLocation(location, provider, battery)
        if (activityName != null && activityConfidence != -1) {
            draneTecLocation.setActivityDetails(activityName, activityConfidence)
        }
        return draneTecLocation
    }


    /**
     * Defaults to a window of one day back.
     */
    override fun loadPlaceLine(selectedUserId: String) {
        loadPlaceLine(selectedUserId, 1)
    }

    /**
     * Requests the selected user's history from the start of the day countDays before today until
     * the end of today, with both dates formatted in the device's default time zone.
     */
    override fun loadPlaceLine(selectedUserId: String, countDays: Long) {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val now = System.currentTimeMillis()
        val currentDate = dateFormat.format(now)
        // countDays is a Long, so the product is computed as a Long; with countDays 2 it subtracts
        // 172,800,000 ms, two days, from now.
        val startDate = dateFormat.format(now - (countDays * (86400 * 1000)))

        val callback = object : DraneTecCallback() {
            override fun onSuccess(response: SuccessResponse) {
                val locationList = response.responseObject as List<ResponceListLocations>
                // asReversed gives a reversed view of the list, so the view receives the items in
                // the opposite of the server's order.
                view?.showLocationList(locationList.asReversed())
            }

            override fun onError(response: ErrorResponse) {
                Log.e(PlaceLineMapFragment.TAG, response.errorMessage)
                view?.showError(response)
            }
        }
        TruenessNetworkManager.getInstance(context).getListLocations(RequestListLocations(UserPreferencesImpl.getInstance(context).truenessSecretKey,
                selectedUserId,
                "${startDate}T00:00:00",
                "${currentDate}T23:59:59"), callback)
    }




    /**
     * Fills each item's address on the io scheduler, then shows the whole reversed list once on
     * the main thread. takeLast(1) keeps only the final completion, so the view is updated a
     * single time after every address is set; an empty list emits nothing and the view is not
     * updated.
     */
    private fun getAddressForPlaceLine(locationList: List<ResponceListLocations>) {
        Observable.fromIterable(locationList)
                .flatMap { s ->
                    Observable.fromCallable {
                        // Each inner Observable has no scheduler of its own, so the lookups run
                        // one after another on the same io thread.
                        s.address = getAddress(s)
                    }
                }
                .takeLast(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    view?.showLocationList(locationList.asReversed())
                }
    }


    /**
     * A stored place name wins over reverse geocoding; without a place, lastLatLng must be
     * non-null or the assertion throws.
     */
    fun getAddress(location: ResponceListLocations): String {
        if (location.place != null) {
            return location.place
        } else {
            val latLng = location.lastLatLng
            return geoCoder(latLng!!)
        }
    }


    /**
     * The Geocoder call blocks, so callers should run it off the main thread, as
     * getAddressForPlaceLine does. It returns the first line of the first match, or an empty
     * string when there are no results or an IOException occurs.
     */
    fun geoCoder(location: LatLng): String {
        var addText = ""
        val addresses: List<Address>?
        val geocoder = Geocoder(context)
        try {
            addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            if (addresses != null && !addresses.isEmpty()) {
                addText = addresses[0].getAddressLine(0)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return addText
    }


    /**
     * Sends a request and only logs the outcome; the view is told nothing on success or on
     * failure.
     */
    override fun getLastLocationForce(selectedUserId: String) {
        val callback = object : DraneTecCallback() {
            override fun onSuccess(response: SuccessResponse) {
                Log.e(PlaceLineMapFragment.TAG, "Success RequestLastLocationForce")
            }

            override fun onError(response: ErrorResponse) {
                Log.e(PlaceLineMapFragment.TAG, response.errorMessage)
            }
        }
        TruenessNetworkManager.getInstance(context)
                .getLastLocationForce(RequestLastLocationForce(UserPreferencesImpl.getInstance(context).truenessSecretKey,
                        selectedUserId), callback)
    }

    /**
     * Draws one marker per last location, plus a direction marker and the home and office place
     * icons for each entry, and fits the camera around them when hasZoom is true. Only the tracked
     * marker list is cleared here; markers already on the map are not removed by this method.
     */
    fun addMarkers(googleMap : GoogleMap, lastLocations : List<LastLocation>, hasZoom : Boolean) {
        googleMap.setInfoWindowAdapter(adapter)
        val userId = UserPreferencesImpl.getInstance(context).userId
        (lastLocationsMarker as ArrayList<Marker>).clear()
        // LatLngBounds.Builder.build throws when no point has been included, so this guard keeps
        // an empty list from reaching the build below.
        if (lastLocations.isNotEmpty()) {
            val bc = LatLngBounds.Builder()
            for (i in 0 until lastLocations.size) {
                val lastLocation = lastLocations[i]

                // Place hendle section
                lastLocation.places?.let { addPlacesIcon(googleMap, it) }

                // The current user gets two markers at the same position: a flat direction marker
                // and a small centred dot, and only the dot goes into lastLocationsMarker.
                if (lastLocation.userId == userId) {
                    directionMarker = googleMap.addMarker(MarkerOptions()
                            .position(lastLocation.position)
                            .flat(true)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_locator_new_obrez)))

                    directionMarker!!.setTag(-1)

                    val smallMarker = BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(context.resources.getDrawable(R.drawable.ic_marker_blue)))
                    val smallRedMarker = googleMap.addMarker(MarkerOptions()
                            .position(lastLocation.position)
                            .flat(true)
                            .anchor(0.5F, 0.5F)
                            .icon(smallMarker))
                    smallRedMarker.setTag(lastLocation.userId)
                    (lastLocationsMarker as ArrayList<Marker>).add(smallRedMarker)
                    bc.include(lastLocation.position)
                } else {
                    // The title holds the battery level times 100, rounded, so 0.873 becomes "87";
                    // the snippet holds the relative or clock time from getDateFromString.
                    val batteryIcon = MarkerOptions()
                            .position(lastLocation.position)
                            .title(Math.round(lastLocation.battery * 100).toString())
                            .snippet(getDateFromString(lastLocation.time))

                    val marker = googleMap.addMarker(
                            batteryIcon
                                    .icon(BitmapDescriptorFactory.fromBitmap(
                                            MapUtil.getBitmapUserMarker(context, lastLocation))))

                    // Icon upgrade: a bitmap in the memory cache is applied at once; a known image
                    // missing from memory is fetched from getUrlById and stored in the memory
                    // cache; an unknown image is loaded from the icon value itself and saved with
                    // saveBitmapToCache.
                    if(imageLoader.isImageExist(lastLocation.icon)){
                        lastLocation.bitmap = imageLoader.getBitmapFromMemory(lastLocation.icon)
                        if (lastLocation.bitmap !=null) {
                            try {
                                // Any IllegalArgumentException from setIcon is logged and the
                                // marker keeps its first icon.
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                        MapUtil.getBitmapUserMarker(context, lastLocation)))
                            } catch (e: IllegalArgumentException) {
                                Log.e(TAG, "Couldn't set icon.")
                            }
                        }else{
                            Glide.with(context)
                                    .asBitmap()
                                    .apply(RequestOptions.circleCropTransform().override(200, 200))
                                    .load(imageLoader.getUrlById(lastLocation.icon))
                                    .into(object : SimpleTarget<Bitmap>() {
                                        // Runs asynchronously after Glide finishes, so the marker
                                        // may have been replaced in the meantime; the captured
                                        // marker is still the one that gets updated.
                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                            lastLocation.bitmap = resource
                                            imageLoader.saveBitmapToMemoryCache(lastLocation.icon, resource)
                                            try {
                                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                                        MapUtil.getBitmapUserMarker(context, lastLocation)))
                                            } catch (e: IllegalArgumentException) {
                                                Log.e(TAG, "Couldn't set icon.")
                                            }
                                        }
                                    })
                        }
                    }else{
                        Glide.with(context)
                                .asBitmap()
                                .apply(RequestOptions.circleCropTransform().override(200, 200))
                                .load(lastLocation.icon)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        lastLocation.bitmap = resource
                                        imageLoader.saveBitmapToCache(lastLocation.icon, resource)
                                        try {
                                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                                    MapUtil.getBitmapUserMarker(context, lastLocation)))
                                        } catch (e: IllegalArgumentException) {
                                            Log.e(TAG, "Couldn't set icon.")
                                        }
                                    }
                                })
                    }

                    marker.setTag(lastLocation.userId)
                    (lastLocationsMarker as ArrayList<Marker>).add(marker)
                    bc.include(lastLocation.position)
                }
            }
            // The bounds cover every entry, the current user included, but not the place icons.
            val bounds = bc.build()
            if (hasZoom) {
                val width = context.resources.displayMetrics.widthPixels
                val height = context.resources.displayMetrics.heightPixels
                // The 48 dp padding is converted to pixels for the current screen density; the
                // screen's width and height are given to newLatLngBounds as the size of the area
                // to fit.
                val padding = Utils.dpToPx(context, 48).toInt()
                val cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)
                try {
                    // An IllegalStateException from the camera move is ignored, so the markers
                    // stay drawn and only the zoom is skipped.
                    googleMap.animateCamera(cu)
                }
                catch (e: IllegalStateException) {
                }
            }
        }
    }


    /**
     * Adds a marker only for places whose name contains the home or office keyword string; the
     * text after the last occurrence of the keyword, trimmed, becomes the PlaceType value and
     * follows the localized label in the title.
     */
    private fun addPlacesIcon(googleMap: GoogleMap, places: List<UserPlace>) {
        for(item in places) {
            var placeType: PlaceType? = null
            var icon: Int? = null
            var title: String? = null

            // item.name is asserted non-null, so a place without a name throws here and stops the
            // loop for the remaining places.
            if (item.name!!.contains(context.getString(R.string.expectedHome))) {
                val value = item.name!!.substringAfterLast(context.getString(R.string.expectedHome)).trim()
                placeType = PlaceType(value, context.getString(R.string.expectedHome))
                title = "${context.getString(R.string.home)} ${value}"
                icon = R.drawable.ic_home_sm
            }
            // Checked after home, so a name containing both keywords ends up as an office.
            if (item.name!!.contains(context.getString(R.string.expectedOffice))) {
                val value = item.name!!.substringAfterLast(context.getString(R.string.expectedOffice)).trim()
                placeType = PlaceType(value, context.getString(R.string.expectedOffice))
                title = "${context.getString(R.string.office)} ${value}"
                icon = R.drawable.ic_work_sm
            }

            // A place matching neither keyword leaves both null and is skipped.
            if (placeType == null || icon == null) {
                continue
            }

            // A zIndex of -1, below the default of 0, draws the place icons under the user
            // markers; the snippet "place" and the PlaceType tag are what the info window and
            // click code get for these markers.
            val marker = googleMap.addMarker(MarkerOptions()
                    .position(LatLng(item.latitude, item.longitude))
                    .title(title.toString())
                    .snippet("place")
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .zIndex(-1.0f))
            marker!!.setTag(placeType)
        }
    }




    /**
     * Adds a history-point marker for one user and switches the map to SimpleWindowAdapter, which
     * stays in force until addMarkers or addMarker sets the main adapter again.
     */
    fun addPlaceLineMarker(googleMap: GoogleMap, userInfo: UserInfo?, point: LatLng) {
        googleMap.setInfoWindowAdapter(SimpleWindowAdapter())
        val smallMarker = BitmapDescriptorFactory.fromBitmap(MapUtil.getBitmapUserMarkerPlacline(context, userInfo))
        val marker = googleMap.addMarker(MarkerOptions()
                .position(point)
                .icon(smallMarker))
        // Follows the same icon-upgrade steps as addMarkers, except that a memory miss here is
        // saved with saveBitmapToCache, and the unknown-image path loads without the 200x200
        // override.
        if(imageLoader.isImageExist(userInfo?.icon)){
            if (userInfo != null) {
                userInfo.bitmap = imageLoader.getBitmapFromMemory(userInfo.icon)
                if (userInfo.bitmap !=null) {
                    try {
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                MapUtil.getBitmapUserMarkerPlacline(context, userInfo)))
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "Couldn't set icon.")
                    }
                }else{
                    Glide.with(context)
                            .asBitmap()
                            .apply(RequestOptions.circleCropTransform().override(200, 200))
                            .load(imageLoader.getUrlById(userInfo.icon))
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    userInfo.bitmap = resource
                                    imageLoader.saveBitmapToCache(userInfo.icon, resource)
                                    try {
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                                MapUtil.getBitmapUserMarkerPlacline(context, userInfo)))
                                    } catch (e: IllegalArgumentException) {
                                        Log.e(TAG, "Couldn't set icon.")
                                    }
                                }
                            })
                }
            }
        }else{
            // When userInfo is null, the null icon goes to Glide and to the cache, and the safe
            // calls skip setting the bitmap on the model.
            Glide.with(context)
                    .asBitmap()
                    .apply(RequestOptions.circleCropTransform())
                    .load(userInfo?.icon)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            userInfo?.bitmap = resource
                            imageLoader.saveBitmapToCache(userInfo?.icon, resource)
                            try {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                        MapUtil.getBitmapUserMarkerPlacline(context, userInfo)))
                            } catch (e: IllegalArgumentException) {
                                Log.e(TAG, "Couldn't set icon.")
                            }
                        }
                    })
        }
    }


    /**
     * Replaces one user's marker: every tracked marker tagged with the user's id is removed from
     * the map and from the list, then a fresh marker is added and tracked.
     */
    fun addMarker(googleMap : GoogleMap, lastLocation: LastLocation, hasZoom : Boolean) {
        googleMap.setInfoWindowAdapter(adapter)

        // The indices to remove are collected first, before any removal changes the list.
        val removeIndex = lastLocationsMarker.indices.toMutableList().filter {
            lastLocationsMarker[it].tag == lastLocation.userId
        }

        for(i in removeIndex){
            lastLocationsMarker[i].remove()
            (lastLocationsMarker as ArrayList<Marker>).remove(lastLocationsMarker[i])
        }

        val bc = LatLngBounds.Builder()
        val batteryIcon = MarkerOptions()
                .position(lastLocation.position)
                .title(Math.round(lastLocation.battery * 100).toString())
                .snippet(getDateFromString(lastLocation.time))

        val marker = googleMap.addMarker(
                batteryIcon
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                MapUtil.getBitmapUserMarker(context, lastLocation))))

        marker.setTag(lastLocation.userId)

        // Unlike addMarkers, a known image is always fetched again through Glide from getUrlById
        // and is not written to any cache here.
        if(imageLoader.isImageExist(lastLocation.icon)){
            Glide.with(context)
                    .asBitmap()
                    .apply(RequestOptions.circleCropTransform().override(200, 200))
                    .load(imageLoader.getUrlById(lastLocation.icon))
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            lastLocation.bitmap = resource
                            try {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                        MapUtil.getBitmapUserMarker(context, lastLocation)))
                            } catch (e: IllegalArgumentException) {
                                Log.e(TAG, "Couldn't set icon.")
                            }
                        }
                    })
        }else{
            Glide.with(context)
                    .asBitmap()
                    .apply(RequestOptions.circleCropTransform().override(200, 200))
                    .load(lastLocation.icon)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            lastLocation.bitmap = resource
                            imageLoader.saveBitmapToCache(lastLocation.icon, resource)
                            try {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                                        MapUtil.getBitmapUserMarker(context, lastLocation)))
                            } catch (e: IllegalArgumentException) {
                                Log.e(TAG, "Couldn't set icon.")
                            }
                        }
                    })
        }

        (lastLocationsMarker as ArrayList<Marker>).add(marker)
        // The bounds come from the presenter's lastLocations field, not from the single
        // lastLocation passed in, so the camera fits every user it holds.
        for (item in lastLocations) {
            bc.include(item.position)
        }
        val bounds = bc.build()
        if (hasZoom) {
            // This form of newLatLngBounds takes no map size, so it uses the map view's own size
            // after layout.
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(context, 48).toInt())
            googleMap.animateCamera(cu)
        }
    }


    // Parses a UTC timestamp in the form yyyy-MM-dd'T'HH:mm:ss
    fun getDateFromString(dateStr: String): String {
        // Formatting and parsing both happen in this method; the formatter is created on each
        // call, and its zone is set to UTC before the parse.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        var date: Date? = null
        var s = ""
        try {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"))
            date = formatter.parse(dateStr)
            // Whole minutes between now and the parsed time, rounded down by integer division; a
            // 45-minute gap gives 45.
            var difMin = (System.currentTimeMillis() - date!!.getTime()) / 60000

            // Below 60 minutes the localized "ago" string gets the minute count; from 60 on it
            // shows the clock time, formatted in the device's default zone, so a 90-minute-old UTC
            // 10:00 shows as local HH:mm.
            if (difMin < 60) {
                s = context.getString(R.string.lastLocationTimeAgo, difMin.toString())
            } else {
                s = SimpleDateFormat("HH:mm").format(date)
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // A ParseException leaves s empty, so the marker snippet shows an empty string.
        return s
    }

}
