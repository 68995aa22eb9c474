/*
 * Shows the people a user tracks on a Google Map and lets the user pick one from a horizontal list
 * or from a marker. Picking a user can open a route history for that user in a bottom sheet.
 * PlaceLinePresenter loads users, last locations and route lists, and the overridden
 * PlaceLineContract.View methods draw them as markers, polylines and incident overlays on the map
 * handed over in onMapReady. The state field, STATUS_LIST_USERS or STATUS_SELECTED_PLACELINE,
 * decides which screen is visible and which map-type preference applies. While resumed, the
 * fragment stores device GPS fixes in user preferences, rotates the presenter's direction marker
 * from the orientation sensor, and moves markers when a FORCE_PUSH_ACTION local broadcast arrives.
 * A phone-search panel checks a number against the chosen country and subscribes to it through
 * TruenessNetworkManager.
 */
package net.obnovel.tracker.view.placeline

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.content.PermissionChecker
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import com.dranetec.library.callbacks.DraneTecCallback
import com.dranetec.library.internal.common.util.HTTextUtils
import com.dranetec.library.internal.common.util.UserPreferencesImpl
import com.dranetec.library.internal.consumer.models.ForselastLocation
import com.dranetec.library.internal.consumer.models.LastLocation
import com.dranetec.library.internal.consumer.models.UserInfo
import com.dranetec.library.internal.transmitter.devicehealth.DeviceHealth
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager
import com.dranetec.library.internal.transmitter.trueness.models.Incident
import com.dranetec.library.internal.transmitter.trueness.models.ResponceListLocations
import com.dranetec.library.internal.transmitter.trueness.models.ResponceSubscribeByPhone
import com.dranetec.library.models.ErrorResponse
import com.dranetec.library.models.DraneTecError
import com.dranetec.library.models.DraneTecLocation
import com.dranetec.library.models.SuccessResponse

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import net.obnovel.tracker.R
import net.obnovel.tracker.model.Country
import net.obnovel.tracker.model.CountryMaster
import net.obnovel.tracker.model.SearchableListDialog
import net.obnovel.tracker.util.MapUtil
import net.obnovel.tracker.util.Utils
import net.obnovel.tracker.view.MainWindow
import net.obnovel.tracker.view.addPeople.AddPeopleActivity
import net.obnovel.tracker.view.component_view.ClickListener
import net.obnovel.tracker.view.component_view.dialog.DialogHandler
import net.obnovel.tracker.view.friends.FriendsActivity
import net.obnovel.tracker.view.placeline.adapter.UserItemAdapter
import net.obnovel.tracker.view.places.PlaceActivity
import net.obnovel.tracker.view.places.model.PlaceType
import net.obnovel.tracker.view.settings.PremiumActivity
import net.obnovel.tracker.view.statistics.StatisticsActivity

/**
 * Besides being the View for PlaceLinePresenter, the fragment is itself the map-ready callback,
 * the marker-click listener, the sensor listener and the country dialog's item listener, so all of
 * those events come back into this one instance.
 */
class PlaceLineMapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, PlaceLineContract.View, SearchableListDialog.SearchableItem, SensorEventListener {
    /**
     * Tapping it opens the system contact picker, which is gated on READ_CONTACTS; the number that
     * comes back is handled in onActivityResult.
     */
    @BindView(R.id.image_book_contacts)
    lateinit var bookContacts: ImageView

    /**
     * Moves to the next route entry (lastPlaceLinePosition + 1); hideOrShowSwitched hides it on
     * the last entry.
     */
    @BindView(R.id.mapLeftSwitch)
    lateinit var mapLeftSwitch: FloatingActionButton

    /**
     * Moves to the previous route entry (lastPlaceLinePosition - 1); hideOrShowSwitched hides it
     * on entry 0.
     */
    @BindView(R.id.mapRightSwitch)
    lateinit var mapRightSwitch: FloatingActionButton

    /**
     * Made visible in onMapReady; hideLoader hides it only once presenter.lastLocations holds at
     * least one entry.
     */
    @BindView(R.id.loadingLayout)
    lateinit var loadingLayout: FrameLayout

    /**
     * Horizontal list of users, where adapter position 0 is the add-people entry rather than a
     * user.
     */
    @BindView(R.id.recyclerViewUsers)
    lateinit var recyclerViewUsers: RecyclerView

    /**
     * Visible only in STATUS_SELECTED_PLACELINE; its BottomSheetBehavior is set up in
     * initBottomSheet.
     */
    @BindView(R.id.bottomSheet)
    lateinit var bottomSheet: FrameLayout

    /**
     * Holds PlaceLineListFragment under PlaceLineListFragment.TAG; its height comes from
     * Utils.getHeightBottomSheet.
     */
    @BindView(R.id.bottomSheetContainer)
    lateinit var bottomSheetContainer: FrameLayout

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.appBarLayout)
    lateinit var appBarLayout: AppBarLayout

    @BindView(R.id.coordinatorLayout)
    lateinit var coordinatorLayout: CoordinatorLayout

    /**
     * Shown only after showLocationList has a non-empty route list, and hidden again whenever the
     * fragment returns to the user list.
     */
    @BindView(R.id.placeLineSwitcher)
    lateinit var placeLineSwitcher: FrameLayout

    @BindView(R.id.button_search_number)
    lateinit var searchButton: Button

    @BindView(R.id.phone_editor_donald)
    lateinit var phoneEditor: EditText

    @BindView(R.id.donald_layout)
    lateinit var donaldLayout: LinearLayout

    /**
     * Holds "+" plus the selected country's dial prefix; the search button puts it in front of the
     * editor text.
     */
    @BindView(R.id.prefixCountry)
    lateinit var prefixCoutry: TextView

    @BindView(R.id.countryFlag)
    lateinit var flagCountry: ImageView

    /**
     * Created in onCreate and attached to this view in onCreateView; it owns lastLocations,
     * lastLocationsMarker and directionMarker, which this fragment reads directly.
     */
    lateinit var presenter: PlaceLinePresenter
    /**
     * Index of the route entry currently drawn on the map; showLocationList resets it to 0, and
     * the two switch buttons move it within the list fragment adapter's size.
     */
    var lastPlaceLinePosition: Int = 0
    lateinit var searchableListDialog: SearchableListDialog
    /**
     * Set only through onSearchableItemClicked, either by the dialog or by initCountryFlag;
     * checkOnPhonePossible tests isInitialized because no country may have been picked yet.
     */
    lateinit var selectedCountry: Country
    /**
     * First created in initDonaldFragment, so onActivityResult depends on initViews having run
     * before a contact is picked.
     */
    lateinit var phoneNumberUtil: PhoneNumberUtil
    lateinit var adapter: UserItemAdapter
    /**
     * Request code matched in onActivityResult for the contact-picker result.
     */
    private val REQUEST_CONTACTPICKER = 7
    /**
     * Request code matched in onRequestPermissionsResult, where a grant opens the picker straight
     * away.
     */
    private val CODE_READ_CONTACTS = 25
    /**
     * Null until initDrawer runs; changeStateToggle dereferences it with !!, so it must only be
     * called after initViews.
     */
    var toggle: ActionBarDrawerToggle? = null
    /**
     * Either STATUS_LIST_USERS or STATUS_SELECTED_PLACELINE. It picks the visible panel, the
     * map-type preference and whether broadcast or marker refreshes redraw the map.
     */
    var state = STATUS_LIST_USERS
    /**
     * Null until onMapReady, so every map call either null-checks it or goes through ?.
     */
    private var globalGoogleMap: GoogleMap? = null
    /**
     * User id taken from the "USERID" argument; while non-zero, openUserFromPush selects that
     * user, and showSnackBar sets it back to 0 after opening the user's history once.
     */
    private var selectedUserId: Int = 0
    var selectedUser: UserInfo? = null
    var selectedUserLastLocation: LastLocation? = null
    /**
     * Filled by initBottomSheet; several methods set its state with !!, so they rely on initViews
     * having run.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    private lateinit var sensorManager: SensorManager
    /**
     * Built once in initSnackBar with LENGTH_INDEFINITE, so it stays up after showSnackBar until
     * onBackPressed dismisses it.
     */
    var snackbar: Snackbar? = null
    lateinit var nameView: TextView
    lateinit var locationView: TextView
    lateinit var layoutMessageName: TextView
    /**
     * A new receiver is created in each onResume and unregistered in onPause, so registrations
     * never pile up across resumes.
     */
    lateinit var forcePushReceiver: BroadcastReceiver
    /**
     * Created with the fragment on the thread that builds it. It runs the 10-second refresh loop
     * and carries geocoder results back from worker threads.
     */
    var handler: Handler = Handler()

    var i: Int = 0

    /**
     * Delivers fixes to locationCallback between startLocationUpdates in onResume and
     * stopLocationUpdates in onPause.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    /**
     * Rebuilt by createLocationRequest on every startLocationUpdates call.
     */
    private lateinit var locationRequest: LocationRequest

    /**
     * Wraps a platform Location with the battery percentage from DeviceHealth.getPercentage.
     * Activity details are added only when a name is present and the confidence is not -1; the
     * location callback always passes 100, so details are attached whenever a last activity name
     * is stored.
     */
    fun getDraneTecLocation(location: Location, provider: String?, activityName: String?, activityConfidence: Int): DraneTecLocation {
        val percentage = DeviceHealth.getPercentage(context)
        val draneTecLocation = DraneTecLocation(location, provider, percentage)
        if (activityName != null && activityConfidence != -1) {
            draneTecLocation.setActivityDetails(activityName, activityConfidence)
        }
        return draneTecLocation
    }

    /**
     * Reads the optional "USERID" argument and removes it from the arguments bundle, so a later
     * onCreate on the same bundle does not find it again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null && arguments!!.containsKey("USERID")) {
            selectedUserId = arguments!!.getInt("USERID")
            arguments!!.remove("USERID")
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
        // Each fix in a batch overwrites lastRecordedLocation in preferences, so after a batch
        // only the last location stays stored, tagged with provider "GPS".
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A null result is ignored rather than clearing the stored location.
                locationResult ?: return
                for (location in locationResult.locations) {
                    val updatedActivityName: String? = UserPreferencesImpl.getInstance(context).lastRecordedActivityName
                    val draneTecLocation = getDraneTecLocation(location, "GPS", updatedActivityName, 100)
                    UserPreferencesImpl.getInstance(context).lastRecordedLocation = draneTecLocation
                }
            }
        }
        presenter = PlaceLinePresenter(activity!!)
        adapter = UserItemAdapter(context)
        // Publishes this instance through the companion's fragment field, which
        // getInstForActivityResult returns until onDestroy clears it.
        fragment = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_placeline_user, container, false)
        // Fills every @BindView field from the inflated layout; any code that touches those fields
        // needs this to have run first.
        ButterKnife.bind(this, v)
        presenter.attachView(this)
        // Kept for onResume and onPause, which register and unregister the orientation listener on
        // it.
        sensorManager = activity!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        return v
    }


    /**
     * Asks for high-accuracy fixes every 10000 ms, with the fastest interval also set to 10000 ms,
     * so faster fixes from other requesters are not delivered any sooner.
     */
    fun createLocationRequest() {
        locationRequest = LocationRequest.create().apply {
            interval = 10000
            fastestInterval = 10000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Starts GPS updates, re-applies the map type for the current state, and registers the sensor
     * and broadcast listeners that onPause removes in the same session.
     */
    override fun onResume() {
        super.onResume()
        startLocationUpdates()
        checkMapStyle()
        forcePushReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A missing intent or missing extras leave force as null, and then no userId can
                // match it.
                val bundle = if (intent != null) intent.extras else null
                val force: ForselastLocation? = if (intent != null && bundle != null) bundle.getParcelable("FORCE_PUSH_EXTRA") else null
                // Broadcast positions are applied only on the user-list screen. For every
                // lastLocations entry whose userId equals the pushed one, the coordinates are
                // overwritten in place and, if the map exists, the entry is handed to
                // presenter.addMarker.
                if (state == STATUS_LIST_USERS) {
                    for (i in 0 until presenter.lastLocations.size) {
                        if (presenter.lastLocations[i].userId == force?.userId) {
                            presenter.lastLocations[i].latitude = force?.latitude!!
                            presenter.lastLocations[i].longitude = force!!.longitude
                            if (globalGoogleMap != null) {
                                presenter.addMarker(globalGoogleMap!!, presenter.lastLocations[i], false)
                            }
                        }
                    }
                }
            }
        }
        // TYPE_ORIENTATION at SENSOR_DELAY_GAME feeds onSensorChanged, whose first value is the
        // azimuth used to rotate the direction marker.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME)
        // Local broadcasts only, so only senders inside this app process can reach the receiver.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(forcePushReceiver, IntentFilter("FORCE_PUSH_ACTION"))
    }

    /**
     * Requests updates only when ACCESS_FINE_LOCATION is already granted; without it, no fixes are
     * recorded and no permission request is made here. The null looper makes callbacks arrive on
     * the calling thread's looper.
     */
    private fun startLocationUpdates() {

        createLocationRequest()
        if (ActivityCompat.checkSelfPermission(activity!!,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    null)
        }
    }

    /**
     * Undoes everything onResume registered before calling super, so no sensor, broadcast or GPS
     * callback reaches a paused fragment.
     */
    override fun onPause() {
        sensorManager.unregisterListener(this)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(forcePushReceiver)
        stopLocationUpdates()
        super.onPause()
    }

    private fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Builds a geo URI with the point as both location and query. For example, 10.5,20.25 becomes
     * "geo:10.5,20.25?q=10.5,20.25". A chooser is started only if some app resolves the plain view
     * intent.
     */
    fun shareLocation(latLng: LatLng) {
        val uri = "geo:" + latLng.latitude + "," + latLng.longitude + "?q=" + latLng.latitude + "," + latLng.longitude
        val gmmIntentUri = Uri.parse(uri)
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        val chooserIntent: Intent = Intent.createChooser(mapIntent, getString(R.string.goToPeople))
        if (mapIntent.resolveActivity(activity?.packageManager) != null) {
            startActivity(chooserIntent)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.viewIsReady()
    }

    /**
     * Handles the contact picker: it reads the picked row's phone NUMBER, parses it against the
     * region from Utils.getCountryRegionFromPhone, formats it as E.164 (a "+"-prefixed
     * international string), and subscribes to it. A number that fails to parse is only logged,
     * and nothing is sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val number: String
        if (requestCode == REQUEST_CONTACTPICKER && resultCode == Activity.RESULT_OK) {
            val uriContact = data?.data
            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val cursor = activity!!.contentResolver.query(uriContact!!, projection, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                //get the phone number
                val tmp = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                try {
                    val region = Utils.getCountryRegionFromPhone(context)
                    val numberProto = phoneNumberUtil.parse(tmp, region)
                    number = phoneNumberUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)
                    registerByPhone(number)
                } catch (e: NumberParseException) {
                    e.printStackTrace()
                }

            }
            cursor!!.close()
        }
    }

    /**
     * initDonaldFragment creates phoneNumberUtil and initCountryFlag sets selectedCountry when the
     * phone has a region, both before any search. showUsersFragment runs last to set list state
     * and visibility.
     */
    override fun initViews() {
        // The toolbar becomes the support action bar here, before initDrawer builds the drawer
        // toggle against it.
        initToolbar()
        initDrawer()
        initRecyclerView()
        initSnackBar()
        initBottomSheet()
        initDonaldFragment()
        initCountryFlag()
        showUsersFragment()
    }

    /**
     * Builds a map fragment whose camera starts at zoom 1 over a fixed point and puts it into
     * mapContainer. getMapAsync then leads to onMapReady, where the real setup and loading begin.
     */
    override fun initMap() {
        val options = GoogleMapOptions()
                .camera(CameraPosition.builder()
                        .target(LatLng(53.905124, 27.561007))
                        .zoom(1f)
                        .build())
        var mapFragment = SupportMapFragment.newInstance(options)
        childFragmentManager.beginTransaction().replace(R.id.mapContainer, mapFragment).commit()
        mapFragment.getMapAsync(this)
    }

    /**
     * Requires the hosting activity to be MainWindow. The title is hidden, the home/up affordance
     * is turned on, and a top margin equal to the status bar height pushes the toolbar below it.
     */
    private fun initToolbar() {
        val mainWindow = activity as MainWindow
        mainWindow.setSupportActionBar(toolbar)
        mainWindow.supportActionBar?.setDisplayShowTitleEnabled(false)
        mainWindow.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val params = toolbar.layoutParams as AppBarLayout.LayoutParams
        params.setMargins(0, Utils.getStatusBarHeight(context).toInt(), 0, 0)
    }

    private fun initDrawer() {
        // The drawer comes from MainWindow, so this cast fails if the fragment is hosted by any
        // other activity.
        var drawer = (activity as MainWindow).drawer
        // A rebuilt toggle replaces the earlier one as the drawer's listener.
        toggle?.let { drawer.removeDrawerListener(it) }
        toggle = object : ActionBarDrawerToggle(activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

        }
        drawer.addDrawerListener(toggle!!)
        // Syncs the toggle's hamburger or arrow icon with the drawer's current open or closed
        // state.
        toggle?.syncState()
    }

    /**
     * Acts only when the requested indicator state differs from the current one. Enabling rebuilds
     * the drawer toggle; disabling turns the icon into an up arrow whose tap forwards to the
     * activity's onBackPressed.
     */
    fun changeStateToggle(isEnable: Boolean) {
        if (toggle!!.isDrawerIndicatorEnabled != isEnable) {
            if (isEnable)
                initDrawer()
            else {
                toggle?.toolbarNavigationClickListener = View.OnClickListener { if (activity != null) activity!!.onBackPressed() }
            }
            // Runs after initDrawer in the enabling case, so it sets the flag on the newly built
            // toggle.
            toggle?.isDrawerIndicatorEnabled = isEnable
        }
    }

    private fun initRecyclerView() {
        // Horizontal, not reversed, so adapter position 0 (add people) is the leftmost item.
        recyclerViewUsers.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewUsers.adapter = adapter

        adapter.setOnClickListener(object : ClickListener {
            override fun itemClicked(view: View?, position: Int) {
                // Position 0 opens AddPeopleActivity tagged with FROM "MainWindow"; any other
                // in-range position selects that user.
                if (position == 0) {
                    val intent = Intent(context, AddPeopleActivity::class.java)
                    intent.putExtra("FROM", "MainWindow")
                    startActivity(intent)
                } else if (position > 0 && position < adapter.itemCount) {
                    selectedUser = adapter.getItemUserInfo(position)
                    adapter.updateSelectedItem(position)
                    selectedUserLastLocation = adapter.getItemLastLocations(selectedUser?.userId)
                    showSnackBar()
                    if (selectedUserLastLocation != null) {
                        var cameraUpdate: CameraUpdate
                        // Zooms in only when the camera is further out than 14. At zoom 10 the
                        // camera moves to the user at zoom 14; at zoom 15 it only pans, keeping
                        // 15.
                        if (globalGoogleMap != null && globalGoogleMap!!.cameraPosition.zoom < 14) {
                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(selectedUserLastLocation!!.position, 14f)
                        } else {
                            cameraUpdate = CameraUpdateFactory.newLatLng(selectedUserLastLocation!!.position)
                        }
                        if (globalGoogleMap != null)
                            globalGoogleMap!!.animateCamera(cameraUpdate)
                    }
                    // Marker indexes are collected first and their info windows shown afterwards.
                    // Every marker tagged with the selected user's id gets its info window shown.
                    val markerList: MutableList<Int> = ArrayList<Int>()
                    for (i in presenter.lastLocationsMarker.indices) {
                        if (presenter.lastLocationsMarker[i].tag == selectedUser?.userId) {
                            markerList.add(i)
                        }
                    }
                    for (i in markerList) {
                        presenter.lastLocationsMarker[i].showInfoWindow()
                    }
                }
            }
        })
    }

    /**
     * Selects the user passed in as "USERID" by looking them up by the id's string form. It runs
     * after each marker redraw in showLastUserLocations until showSnackBar resets selectedUserId.
     */
    private fun openUserFromPush() {
        if (selectedUserId != 0) {
            selectedUser = adapter.getItemUserInfoById(selectedUserId.toString())
            openSelectedUser()
        }
    }

    /**
     * A tag of -1 consumes the click, so the map neither centres on the marker nor opens its info
     * window. A PlaceType tag gets the map's default handling. Any other tag is taken as a user
     * id, that user is opened, and false still lets the default handling run. Markers without a
     * tag are left to the default.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker?.tag != null) {
            if (marker.tag == -1)
                return true
            if (marker.tag is PlaceType) {
                return false
            } else {
                selectedUser = adapter.getItemUserInfoById(marker.tag.toString())
                openSelectedUser()
            }
        }
        return false
    }

    /**
     * Marks the user in the list adapter, fetches their last location from the adapter and shows
     * the snackbar; a lookup that returned null does nothing.
     */
    private fun openSelectedUser() {
        if (selectedUser != null) {
            adapter.updateSelectedItem(selectedUser!!.userId)
            selectedUserLastLocation = adapter.getItemLastLocations(selectedUser?.userId)
            showSnackBar()

        }
    }

    /**
     * Sets the container height, gives the sheet a peek height from dimen_peek_size, and starts it
     * collapsed.
     */
    private fun initBottomSheet() {
        (bottomSheetContainer.layoutParams as FrameLayout.LayoutParams).height = Utils.getHeightBottomSheet(context)

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior?.setPeekHeight(resources.getDimension(R.dimen.dimen_peek_size).toInt())
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Errors only end the list fragment's updating state. Nothing else is shown, and nothing
     * happens while the fragment is detached, because the child fragment manager is unusable then.
     */
    override fun showError(response: ErrorResponse) {
        if (isAdded) {
            val fragment = childFragmentManager.findFragmentByTag(PlaceLineListFragment.TAG)
            val listFragment = fragment as? PlaceLineListFragment
            listFragment?.finishUpdating()
        }
    }

    /**
     * On the history screen this goes back to the user list: it collapses the sheet, pops the
     * PlaceLineListFragment back-stack entry, clears the route drawing and redraws all last
     * locations with zoom. On the list screen only the visibility is reset. The map type is
     * checked last because the state may just have changed.
     */
    fun changeState() {
        if (state == PlaceLineMapFragment.STATUS_LIST_USERS) {
            bottomSheet.visibility = View.GONE
            recyclerViewUsers.visibility = View.VISIBLE
        } else if (state == PlaceLineMapFragment.STATUS_SELECTED_PLACELINE) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            childFragmentManager.popBackStack()
            bottomSheet.visibility = View.GONE
            recyclerViewUsers.visibility = View.VISIBLE
            state = PlaceLineMapFragment.STATUS_LIST_USERS
            clearMap()
            showLastUserLocations(presenter.lastLocations, true)
            placeLineSwitcher.visibility = View.GONE
        }
        checkMapStyle()
    }

    fun clearMap() {
        if (globalGoogleMap != null) {
            globalGoogleMap!!.clear()
        }
    }

    /**
     * Switches to the history screen. PlaceLineListFragment.instance replaces the sheet's contents
     * under its TAG and is added to the back stack, so changeState's popBackStack can remove it
     * again.
     */
    override fun showPlaceLineFragment(user: UserInfo) {
        checkMapStyle()
        state = PlaceLineMapFragment.STATUS_SELECTED_PLACELINE
        recyclerViewUsers.visibility = View.GONE
        bottomSheet.visibility = View.VISIBLE
        selectedUser = user
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED


        childFragmentManager
                .beginTransaction()
                .replace(R.id.bottomSheetContainer, PlaceLineListFragment.instance, PlaceLineListFragment.TAG)
                .addToBackStack(PlaceLineListFragment.TAG)
                .commit()
    }

    /**
     * Premium subscribers can open statistics for anyone. Other users can open only their own,
     * where userId equals the stored userId; for anyone else they are sent to PremiumActivity
     * tagged with FROM "SnackBar_Statistics".
     */
    fun showStatistics(user: UserInfo) {
        if ((activity as MainWindow).isSubscribedToPremium()) {
            val intent = Intent(context, StatisticsActivity::class.java)
            intent.putExtra("FROM", "MainWindow")
            intent.putExtra("UserId", user.userId)
            startActivity(intent)
        } else {
            if (user.userId == UserPreferencesImpl.getInstance(context).userId) {
                val intent = Intent(context, StatisticsActivity::class.java)
                intent.putExtra("FROM", "MainWindow")
                intent.putExtra("UserId", user.userId)
                startActivity(intent)
            } else {
                val intent = Intent(context, PremiumActivity::class.java)
                intent.putExtra("FROM", "SnackBar_Statistics")
                startActivity(intent)
            }
        }
    }

    /**
     * Sets the list state and visibility without popping the back stack or redrawing markers,
     * unlike changeState.
     */
    fun showUsersFragment() {
        checkMapStyle()
        state = PlaceLineMapFragment.STATUS_LIST_USERS
        placeLineSwitcher.visibility = View.GONE
        bottomSheet.visibility = View.GONE
        recyclerViewUsers.visibility = View.VISIBLE
    }

    /**
     * Configures the map once it exists, then starts loading. It marks the true-tracker style as
     * active in preferences, leaves room for the toolbar (50dp plus the status bar) at the top and
     * 150dp at the bottom, and caps zoom at 17.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.isBuildingsEnabled = true
        var userPreferences = UserPreferencesImpl.getInstance(context)
        userPreferences.setTrueTrackerMap(true)
        globalGoogleMap = googleMap
        googleMap?.setPadding(0, Utils.dpToPx(context, 50).toInt() + Utils.getStatusBarHeight(context).toInt(), 0, Utils.dpToPx(context, 150).toInt())
        googleMap?.uiSettings?.isMapToolbarEnabled = false

        if (state == PlaceLineMapFragment.STATUS_LIST_USERS) {
            // When the preference for the current screen is on, the map is always hybrid and the
            // idle listener below leaves it alone.
            if (userPreferences.settingMainMap) googleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
        } else {
            if (userPreferences.settingHistoryMap) googleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
        }

        googleMap?.setMaxZoomPreference(17f)
        // With the preference off, the map type follows zoom after each camera move: above 16 it
        // turns hybrid, at 16 or below it turns normal. So 16.5 gives hybrid and exactly 16 gives
        // normal.
        googleMap?.setOnCameraIdleListener({
            if (state == PlaceLineMapFragment.STATUS_LIST_USERS) {
                if (!userPreferences.settingMainMap) {
                    if (googleMap.cameraPosition.zoom > 16) {
                        if (googleMap.mapType != GoogleMap.MAP_TYPE_HYBRID)
                            googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
                    } else {
                        if (googleMap.mapType != GoogleMap.MAP_TYPE_NORMAL)
                            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    }
                }
            } else {
                if (!userPreferences.settingHistoryMap) {
                    if (googleMap.cameraPosition.zoom > 16) {
                        if (googleMap.mapType != GoogleMap.MAP_TYPE_HYBRID)
                            googleMap.mapType = GoogleMap.MAP_TYPE_HYBRID
                    } else {
                        if (googleMap.mapType != GoogleMap.MAP_TYPE_NORMAL)
                            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    }
                }
            }

        })
        googleMap?.setOnMarkerClickListener(this)

        // The loader stays up until hideLoader sees locations. A missing network only shows a
        // dialog; loading still starts, and the periodic refresh begins after it.
        showLoader()
        if (!Utils.isConnected(context)) DialogHandler(activity).showErrorDialog(ErrorResponse(DraneTecError.Type.NETWORK_UNAVAILABLE))
        presenter.loadLastLocationWithUsers(false)
        updateLocations()
    }

    private fun showLoader() {
        loadingLayout.visibility = View.VISIBLE
    }

    /**
     * Leaves the loader visible while lastLocations is still empty, even after a response has
     * arrived.
     */
    private fun hideLoader() {
        if (!presenter.lastLocations.isEmpty())
            loadingLayout.visibility = View.GONE
    }

    /**
     * Re-applies the map type rule for the current state without waiting for a camera move. Hybrid
     * is forced when the matching preference is on; otherwise normal is set only below zoom 16, so
     * at zoom 16 or above the current type stays.
     */
    private fun checkMapStyle() {
        if (globalGoogleMap != null) {
            var userPreferences = UserPreferencesImpl.getInstance(context)
            if (state == STATUS_LIST_USERS) {
                if (userPreferences.settingMainMap) {
                    if (globalGoogleMap == null || globalGoogleMap!!.mapType != GoogleMap.MAP_TYPE_HYBRID) globalGoogleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                } else {
                    if (globalGoogleMap == null || globalGoogleMap!!.mapType != GoogleMap.MAP_TYPE_NORMAL) {
                        val zoom = globalGoogleMap?.cameraPosition?.zoom
                        if (zoom!! < 16) globalGoogleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    }
                }
            } else {
                if (userPreferences.settingHistoryMap) {
                    if (globalGoogleMap == null || globalGoogleMap!!.mapType != GoogleMap.MAP_TYPE_HYBRID) globalGoogleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                } else {
                    if (globalGoogleMap == null || globalGoogleMap!!.mapType != GoogleMap.MAP_TYPE_NORMAL) {
                        val zoom = globalGoogleMap?.cameraPosition?.zoom
                        if (zoom!! < 16) globalGoogleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    }
                }
            }
        }
    }

    /**
     * Posts a task that reloads users and locations with true every 10000 ms and reschedules
     * itself. The chain stops the first time it fires while the fragment is no longer added.
     */
    private fun updateLocations() {
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (isAdded()) {
                    presenter.loadLastLocationWithUsers(true)
                    updateLocations()
                }
            }
        }, 10000)
    }


    /**
     * Contact names are applied before the adapter gets the list, so the list shows address-book
     * names where a phone matches.
     */
    override fun showAvailableUser(users: List<UserInfo>) {
        changeNames(users)
        adapter.updateUserList(users)
    }

    /**
     * Applies the donald_style raw map style, moves the top padding to half the screen height,
     * caps zoom at 16 and shows donaldLayout. The isTrueTrackerMap preference flag makes a
     * repeated call a no-op.
     */
    override fun goToDonaldMap() {
        if (UserPreferencesImpl.getInstance(context).isTrueTrackerMap) {
            UserPreferencesImpl.getInstance(context).setTrueTrackerMap(false)
            globalGoogleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(context!!, R.raw.donald_style))
            globalGoogleMap?.setPadding(0, Utils.getHeight(context) / 2, 0, Utils.dpToPx(context, 150).toInt())
            globalGoogleMap?.setMaxZoomPreference(16f)
            donaldLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Reverses goToDonaldMap with the same padding and zoom cap that onMapReady uses. It is a
     * no-op while the flag already says true-tracker, which onMapReady sets without loading
     * map_style.
     */
    override fun goToTrueTrackerMap() {
        if (!UserPreferencesImpl.getInstance(context).isTrueTrackerMap) {
            UserPreferencesImpl.getInstance(context).setTrueTrackerMap(true)
            globalGoogleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(context!!, R.raw.map_style))
            globalGoogleMap?.setPadding(0, Utils.dpToPx(context, 50).toInt() + Utils.getStatusBarHeight(context).toInt(), 0, Utils.dpToPx(context, 150).toInt())
            globalGoogleMap?.setMaxZoomPreference(17f)
            donaldLayout.visibility = View.GONE
        }
    }

    /**
     * Replaces each user's name in place with the display name of the first contact whose number
     * column ("data1") exactly equals user.phone. Formatting differences mean no match, and the
     * server name is kept. Nothing changes unless the fragment is resumed and READ_CONTACTS is
     * granted.
     */
    fun changeNames(list: List<UserInfo>) {
        if (!isResumed)
            return
        if (ContextCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            for (i in 0..(list.size - 1)) {
                if (list[i].phone != null) {
                    val selectedPhone = arrayOf(list[i].phone)
                    val cursor = activity?.contentResolver?.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "data1=?", selectedPhone, null)!!
                    if (cursor.moveToFirst()) {
                        list[i].name = cursor.getString(0)
                    }
                    cursor.close()
                }
            }
        }
    }

    /**
     * Copies names onto last-location entries by matching userId, in nested loops over both lists.
     * An entry with no matching user keeps its own name.
     */
    fun changeNamesLastLocations(lastLocationList: List<LastLocation>, userInfoList: List<UserInfo>) {
        for (i in 0..(lastLocationList.size - 1)) {
            for (ii in 0..(userInfoList.size - 1)) {
                if (lastLocationList[i].userId == userInfoList[ii].userId) {
                    lastLocationList[i].name = userInfoList[ii].name
                }
            }
        }
    }

    /**
     * hideLoader runs first because locations have arrived. Contact names are applied to users
     * before being copied onto the locations, so both lists show the same name.
     */
    override fun showAvailableUser(users: List<UserInfo>, locationList: List<LastLocation>) {
        hideLoader()
        changeNames(users)
        changeNamesLastLocations(locationList, users)
        adapter.updateUserList(users, locationList)
    }


    /**
     * Remembers the user whose history is requested before asking the presenter for it, so
     * showLocationList can compare that user with the current account.
     */
    fun loadLocationList(selectedUser: UserInfo) {
        this.selectedUser = selectedUser
        val userId = selectedUser.userId
        presenter.loadPlaceLine(userId)
    }

    /**
     * Fills the history list and draws its first entry. Premium gives every entry with selectable
     * icons. Without premium, the user's own history is shown in full, but another user's is cut
     * to entry 0, so a friend with 5 routes shows 1 and both switch buttons hide. An empty result
     * draws nothing and keeps the switcher hidden.
     */
    override fun showLocationList(locationList: List<ResponceListLocations>) {
        if (isAdded) {
            hideLoader()
            val currentUserId = UserPreferencesImpl.getInstance(context).userId
            val fragment = childFragmentManager.findFragmentByTag(PlaceLineListFragment.TAG)
            val listFragment = fragment as? PlaceLineListFragment
            if (listFragment != null) {
                var isIconsSelectable = false
                lastPlaceLinePosition = 0
                val list: MutableList<ResponceListLocations> = ArrayList<ResponceListLocations>()
                if ((activity as MainWindow).isSubscribedToPremium()) {
                    isIconsSelectable = true
                    list.addAll(locationList)
                } else {
                    if (!locationList.isEmpty()) {
                        if (currentUserId == selectedUser?.userId) {
                            list.addAll(locationList)
                        } else {
                            list.add(locationList[lastPlaceLinePosition])
                        }
                    }
                }
                listFragment.updateLocationList(list, isIconsSelectable)
                if (!list.isEmpty()) {
                    placeLineSwitcher.visibility = View.VISIBLE
                    hideOrShowSwitched()
                    showPlaceLine(list[lastPlaceLinePosition])
                }
            }
        }
    }

    /**
     * Ignored on the history screen so the route drawing is not replaced. On the list screen the
     * map is cleared and all markers are re-added. Zoomed redraws also collapse the sheet, and a
     * pending "USERID" user is then selected.
     */
    override fun showLastUserLocations(lastLocations: List<LastLocation>, isZoom: Boolean) {
        hideLoader()
        if (state == STATUS_LIST_USERS) {
            globalGoogleMap?.clear()
            if (globalGoogleMap != null) {
                presenter.addMarkers(globalGoogleMap!!, lastLocations, isZoom)
            }
            if (isZoom) bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            openUserFromPush()
        }
    }


    /* For Place Line */

    fun showPlaceLine(location: ResponceListLocations) {
        // Draws one route entry: motion entries as a route with incident overlays, and stops as a
        // single marker at the entry's last point.
        hideOrShowSwitched()
        // motion type 1 is a stop, shown as a single point
        if (location.motionType != 1) {
            showRoute(location.latLngList)
            showIncidents(location.incidents, location.latLngList)
        } else {
            val point: LatLng = location.latLngList[location.latLngList.size - 1]
            showPoint(point)
        }
    }


    /**
     * Clears the map and draws the route as a 4dp black line, puts the user's marker on the final
     * point, then fits the camera to all points with 36dp padding. The list must hold at least one
     * point, since both the bounds build and the last-point lookup need one.
     */
    private fun showRoute(points: List<LatLng>) {
        clearMap()

        val polyline = PolylineOptions().width(Utils.dpToPx(context, 4)).color(ContextCompat.getColor(context!!, R.color.black))
        val builder = LatLngBounds.Builder()
        for (point in points) {
            polyline.add(point)
            builder.include(point)
        }
        val bounds = builder.build()

        globalGoogleMap?.addPolyline(polyline)

        if (globalGoogleMap != null)
            presenter.addPlaceLineMarker(globalGoogleMap!!, selectedUser, points[points.size - 1])
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, Utils.dpToPx(context, 36).toInt())
        if (globalGoogleMap != null) globalGoogleMap!!.animateCamera(cameraUpdate)
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Keys and values are copied from the same map with no change in between, so index i pairs
     * each key with its incident. Point incidents become markers, OverSpeed and TrafficJam become
     * coloured lines, and other keys are skipped.
     */
    private fun showIncidents(incidents: HashMap<String, Incident>, points: List<LatLng>) {
        val key: List<String> = ArrayList(incidents.keys)
        val value: List<Incident> = ArrayList(incidents.values)
        for (i in key.indices) {
            val incident: Incident = value[i]
            when (key[i]) {
                "IncidentBoost" -> {
                    showPointIncident(points, incident, "IncidentBoost")
                }
                "IncidentBraking" -> {
                    showPointIncident(points, incident, "IncidentBraking")
                }
                "TopSpeed" -> {
                    showPointIncident(points, incident, "TopSpeed")
                }
                "OverSpeed" -> {
                    showPairIncident(points, incident, ContextCompat.getColor(context!!, R.color.incidentOverSpeed))
                }
                "TrafficJam" -> {
                    showPairIncident(points, incident, ContextCompat.getColor(context!!, R.color.incidentTrafficJam))
                }
            }
        }
    }

    /**
     * Each incident location holds an index into the route's points, and a marker of the given
     * type and value goes at each one, so every index must be below points.size.
     */
    private fun showPointIncident(points: List<LatLng>, incident: Incident, type: String) {
        val indexes = ArrayList<Int>(incident.locations.indices.map { incident.locations[it].index })
        indexes.forEach({ i -> MapUtil.showIncidentMarker(context, globalGoogleMap, points[i], type, incident.value) })
    }

    /**
     * Places one incident marker directly at the given point instead of looking it up by index.
     */
    private fun showPointIncident(point: LatLng, incident: Incident, type: String) {
        MapUtil.showIncidentMarker(context, globalGoogleMap, point, type, incident.value)
    }

    private fun showPairIncident(points: List<LatLng>, incident: Incident, color: Int) {
        // locations come in start/end pairs of route indexes
        var start = 0
        // Runs size/2 + 1 times, and the guard skips passes without a full pair. Four locations
        // draw pairs (0,1) and (2,3), then skip; with five, the fifth entry is ignored.
        for (i in 0..(incident.locations.size / 2)) {
            if (start + 1 < incident.locations.size) {
                val polyline = PolylineOptions().width(Utils.dpToPx(context, 4)).color(color)
                // Both ends are included, so indexes 3 to 7 draw 5 points of the route in the
                // incident colour over the black line.
                for (j in incident.locations[start].index..incident.locations[start + 1].index) {
                    polyline.add(points[j])
                }
                start += 2
                globalGoogleMap?.addPolyline(polyline)
            }
        }
    }

    /**
     * A stop is shown as the user's marker at zoom 16, replacing anything drawn before.
     */
    private fun showPoint(point: LatLng) {
        clearMap()
        if (globalGoogleMap != null) presenter.addPlaceLineMarker(globalGoogleMap!!, selectedUser, point)
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 16.0F)
        if (globalGoogleMap != null) globalGoogleMap!!.animateCamera(cameraUpdate)
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Advances only while the next index is inside the list fragment adapter's size. With 3
     * entries, position 1 moves to 2, and a tap at 2 does nothing.
     */
    @OnClick(R.id.mapLeftSwitch)
    internal fun mapLeftSwitchClick() {
        val fragment = childFragmentManager.findFragmentByTag(PlaceLineListFragment.TAG)
        val fragmentList = fragment as? PlaceLineListFragment
        val num = lastPlaceLinePosition + 1
        if (num < fragmentList?.adapter?.getLocationListSize()!!) {
            lastPlaceLinePosition += 1
            hideOrShowSwitched()
            showPlaceLine(fragmentList!!.adapter?.getLocationByPosLocation(lastPlaceLinePosition)!!)
        }
    }

    /**
     * Steps back while above 0, and draws the entry only if the adapter returns one.
     */
    @OnClick(R.id.mapRightSwitch)
    internal fun mapRightSwitchClick() {
        val fragment = childFragmentManager.findFragmentByTag(PlaceLineListFragment.TAG)
        val fragmentList = fragment as? PlaceLineListFragment
        if (lastPlaceLinePosition > 0) {
            lastPlaceLinePosition -= 1
            hideOrShowSwitched()
            val location = fragmentList?.adapter?.getLocationByPosLocation(lastPlaceLinePosition)
            if (location != null) {
                showPlaceLine(location)
            }
        }
    }

    /**
     * Opens the country picker, whose choice comes back through onSearchableItemClicked.
     */
    @OnClick(R.id.linear_country_selector_view)
    internal fun linearClick() {
        searchableListDialog.show(activity!!.fragmentManager, "TAG")
    }

    /**
     * On the list screen it reloads all last locations; on the history screen it reloads the route
     * list for the list fragment's user and shows that fragment's loading state.
     */
    internal fun updateStateFabClick() {
        if (state == STATUS_LIST_USERS) {
            presenter.loadLastLocationWithUsers(true)
        } else if (state == STATUS_SELECTED_PLACELINE) {
            val fragment = childFragmentManager.findFragmentByTag(PlaceLineListFragment.TAG)
            val fragmentList = fragment as? PlaceLineListFragment
            if (fragmentList != null) {
                val userId = fragmentList.selectedUserId
                if (userId != null) {
                    fragmentList.startLoading()
                    presenter.loadPlaceLine(userId)
                }
            }
        }
    }

    /**
     * Like the history refresh, but passes 30L as the second argument to loadPlaceLine.
     */
    internal fun loadMonthPlaceLine() {
        val fragment = childFragmentManager.findFragmentByTag(PlaceLineListFragment.TAG)
        val fragmentList = fragment as? PlaceLineListFragment
        if (fragmentList != null) {
            val userId = fragmentList.selectedUserId
            if (userId != null) {
                fragmentList.startLoading()
                presenter.loadPlaceLine(userId, 30L)
            }
        }
    }

    /**
     * Sets the switch buttons from the position and the adapter's list size. With 3 entries,
     * position 0 shows only left, 1 shows both and 2 shows only right; with 1 entry both hide, and
     * with none both hide.
     */
    private fun hideOrShowSwitched() {
        val fragment = childFragmentManager.findFragmentByTag(PlaceLineListFragment.TAG)
        val fragmentList = fragment as? PlaceLineListFragment
        val listSize = fragmentList?.adapter?.getLocationListSize()
        if (listSize!! == 0) {
            mapLeftSwitch.visibility = View.GONE
            mapRightSwitch.visibility = View.GONE
        } else if (lastPlaceLinePosition == 0) {
            mapRightSwitch.visibility = View.GONE
            if (lastPlaceLinePosition + 1 == fragmentList?.adapter!!.getLocationListSize()) {
                mapLeftSwitch.visibility = View.GONE
            } else {
                mapLeftSwitch.visibility = View.VISIBLE
            }
        } else if (lastPlaceLinePosition + 1 == fragmentList?.adapter!!.getLocationListSize()) {
            mapRightSwitch.visibility = View.VISIBLE
            mapLeftSwitch.visibility = View.GONE
        } else {
            mapRightSwitch.visibility = View.VISIBLE
            mapLeftSwitch.visibility = View.VISIBLE
        }
    }

    /**
     * Sets up the phone-search panel: the contact book button, Enter-to-search on the editor, and
     * the search button that checks the number and subscribes to it.
     */
    private fun initDonaldFragment() {
        phoneNumberUtil = PhoneNumberUtil.createInstance(context!!)

        bookContacts.setOnClickListener {
            // Without permission, this only starts the permission request; a grant opens the
            // picker from onRequestPermissionsResult.
            if (checkPermissionContactReads()) {
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                startActivityForResult(intent, REQUEST_CONTACTPICKER)
            }
        }

        // Only Enter's key-up is consumed, so Enter triggers the search once per press and Back
        // still reaches the activity.
        // On a key down, keys other than Enter return false so the editor still handles them.
        phoneEditor.setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener keyCode == KeyEvent.KEYCODE_ENTER
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    Utils.hideKeyboard(context, phoneEditor)
                    searchButton.performClick()
                    return@setOnKeyListener true
                }
            }
            false
        }

        searchButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The dial prefix goes before the typed digits, so "+" plus the prefix plus a
                // local number is what gets checked.
                val phoneNumber = prefixCoutry.text.toString() + phoneEditor.text.toString()
                if (!checkOnPhonePossible(phoneNumber)) {
                    // The error shows a "+XXXXXXXXXXXX" format hint and the combined number that
                    // failed.
                    DialogHandler(activity).showErrorDialogWithText(resources.getString(R.string.NumberIsNotCorrect) + "\n+XXXXXXXXXXXX\n" + phoneNumber)
                } else {
                    // The number sent starts at the last "+", so a "+" typed in the editor makes
                    // that part replace the country prefix.
                    var i: Int = phoneNumber.lastIndexOf("+")
                    var selectedNumber: String = phoneNumber.substring(i)
                    registerByPhone(selectedNumber)
                }
            }
        })
    }

    /**
     * Sends a subscribe request for an E.164-style number. Results are shown only while the
     * fragment is resumed. Success shows a toast and opens FriendsActivity, passing the first
     * returned phone as "Event" when the list is not empty; failure shows the server's error
     * message.
     */
    fun registerByPhone(selectedNumber: String) {
        TruenessNetworkManager.getInstance(context).subscribeByPhone(selectedNumber, object : DraneTecCallback() {
            override fun onSuccess(successResponse: SuccessResponse) {
                val phones = successResponse.responseObject as ResponceSubscribeByPhone
                if (isResumed) {
                    Toast.makeText(context, R.string.request_add_successfully, Toast.LENGTH_LONG).show()
                    if (phones.phones != null && phones.phones.size > 0) {
                        val intent = Intent(activity, FriendsActivity::class.java)
                        intent.putExtra("Event", phones.phones[0])
                        startActivity(intent)
                    } else {
                        val intent = Intent(activity, FriendsActivity::class.java)
                        startActivity(intent)
                    }
                }
            }

            override fun onError(errorResponse: ErrorResponse) {
                if (isResumed) {
                    Toast.makeText(context, errorResponse.errorMessage, Toast.LENGTH_LONG).show()
                }
            }

        })
    }

    /**
     * The number must be valid for the selected country's region, not just parseable. With no
     * country selected yet, and on parse failures, it returns false.
     */
    fun checkOnPhonePossible(number: String): Boolean {
        // A new PhoneNumberUtil is built from the application context on each check, replacing the
        // one from initDonaldFragment.
        phoneNumberUtil = PhoneNumberUtil.createInstance(context!!.applicationContext);
        if (!this::selectedCountry.isInitialized) return false
        try {
            val phoneNumber = phoneNumberUtil.parse(number, selectedCountry.mCountryIso)
            return phoneNumberUtil.isValidNumberForRegion(phoneNumber, selectedCountry.mCountryIso)
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Loads the country list into the searchable dialog and pre-selects the country whose ISO code
     * matches the phone's region, ignoring case. The first match wins, and an empty region leaves
     * nothing selected.
     */
    private fun initCountryFlag() {
        val countries = CountryMaster.getInstance(context!!.applicationContext)!!.getCountries()
        searchableListDialog = SearchableListDialog.newInstance(countries)
        searchableListDialog.setOnSearchableItemClickListener(this)
        val region: String? = Utils.getCountryRegionFromPhone(context)
        if (!HTTextUtils.isEmpty(region)) {
            for (country in countries) {
                if (country.mCountryIso.equals(region, ignoreCase = true)) {
                    onSearchableItemClicked(country)
                    break
                }
            }
        }
    }

    /**
     * Returns whether READ_CONTACTS is already granted. When it is not, a request is started with
     * CODE_READ_CONTACTS and false is returned, so the caller does nothing now.
     */
    internal fun checkPermissionContactReads(): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(activity!!.getApplicationContext(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity!!,
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    CODE_READ_CONTACTS)
        }
        return hasPermission
    }

    /**
     * A grant of the contacts permission opens the contact picker straight away; a denial or an
     * empty result does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            CODE_READ_CONTACTS ->
                if (grantResults.isNotEmpty() && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                    val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                    startActivityForResult(intent, REQUEST_CONTACTPICKER)
                }
        }
    }

    /**
     * Builds one indefinite snackbar with a transparent, full-width, unpadded layout and a custom
     * user card. Its three actions read selectedUser when tapped, so they always act on the user
     * selected most recently.
     */
    private fun initSnackBar() {
        snackbar = Snackbar.make(recyclerViewUsers, "", Snackbar.LENGTH_INDEFINITE)
        val layout = snackbar?.view as Snackbar.SnackbarLayout
        layout.setBackgroundColor(Color.TRANSPARENT)
        layout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layout.setPadding(0, 0, 0, 0)
        val view = layoutInflater.inflate(R.layout.item_user_snackbar, layout)
        nameView = view.findViewById(R.id.nameView)
        locationView = view.findViewById(R.id.locationView)
        layoutMessageName = view.findViewById(R.id.place_or_messages_text)
        val placeLayout = view.findViewById<LinearLayout>(R.id.layoutPlace)
        val historyLayout = view.findViewById<LinearLayout>(R.id.layoutHistory)
        val statisticsLayout = view.findViewById<LinearLayout>(R.id.layoutMeet)

        // For the user's own account this opens PlaceActivity; for anyone else it logs an
        // analytics event and opens a chat through MainWindow.goToMessage.
        placeLayout.setOnClickListener({
            if (selectedUser!!.userId == UserPreferencesImpl.getInstance(context).userId) {
                val intent = Intent(context, PlaceActivity::class.java)
                intent.putExtra("FROM", "MainWindow")
                intent.putExtra("UserId", selectedUser?.userId)
                startActivity(intent)
            } else {
                (activity as MainWindow).analytics!!.logEvent("Class_ChatActivity", Bundle().apply { this.putString("Previous_class", "MainWindow") })
                (activity as MainWindow).goToMessage(selectedUser?.userId)
            }
        })
        historyLayout.setOnClickListener({
            if (selectedUser != null) {
                showPlaceLineFragment(selectedUser!!)
            }
        })
        statisticsLayout.setOnClickListener {
            if (selectedUser != null) {
                showStatistics(selectedUser!!)
            }
        }
    }

    /**
     * Returns true when it consumed the back press: it dismisses the open snackbar, sets the
     * adapter's selection to 0 and restores the drawer icon. Otherwise it returns false so the
     * caller can handle the press.
     */
    fun onBackPressed(): Boolean {
        if (snackbar != null && snackbar!!.isShown) {
            snackbar!!.dismiss()
            adapter.updateSelectedItem(0)
            changeStateToggle(true)
            return true
        }
        return false
    }

    /**
     * Fills the card from selectedUser, swaps the drawer icon for a back arrow, and labels the
     * action "place" for the user's own account and "messages" for others.
     */
    fun showSnackBar() {
        if (isAdded && selectedUser != null) {
            nameView.text = selectedUser!!.name
            if (selectedUserLastLocation != null) {
                updateLocationView(selectedUserLastLocation!!)
            } else {
                locationView.text = ""
            }
            changeStateToggle(false)
            if (selectedUser!!.userId == UserPreferencesImpl.getInstance(context).userId) {
                layoutMessageName.text = getString(R.string.spinnerItemPlace)
            } else {
                layoutMessageName.text = getString(R.string.spinnerItemMessages)
            }

            snackbar?.show()
            // On the first pre-draw after showing, the listener removes itself and clears the
            // CoordinatorLayout behavior, which takes away the snackbar's swipe-to-dismiss.
            snackbar?.view?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    snackbar?.view?.viewTreeObserver?.removeOnPreDrawListener(this)
                    var params = snackbar?.view?.layoutParams as CoordinatorLayout.LayoutParams
                    params.behavior = null
                    return true
                }

            })
            // A user opened from the "USERID" argument goes straight to their history once,
            // because selectedUserId is zeroed first.
            if (selectedUserId != 0) {
                selectedUserId = 0
                if (selectedUser != null) showPlaceLineFragment(selectedUser!!)
            }
        }
    }

    /**
     * values[0] of the orientation sensor is the azimuth in degrees, rounded before use, so 123.6
     * rotates the direction marker to 124.
     */
    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        if (presenter.directionMarker != null && sensorEvent != null) {
            var azimuth: Int = Math.round(sensorEvent.values[0])
            presenter.directionMarker!!.rotation = azimuth.toFloat()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Geocoding runs on a new thread each call, and the text is set back through the handler only
     * if the fragment is still added. Calls that overlap can finish in any order.
     */
    fun updateLocationView(selectedLocation: LastLocation) {
        val thread = Thread(object : Runnable {
            override fun run() {
                // geocoding blocks, so the address is resolved off the main thread
                val address = geoCoder(selectedLocation.position)
                handler.post { if (isAdded) locationView.text = address }
            }
        })
        thread.start()
    }

    /**
     * Returns street and house number: both give "street number", only a street gives "street "
     * with a trailing space, and only a number gives the number alone. When both are missing, the
     * first address line is used. No context, no result or an IOException give "".
     */
    fun geoCoder(location: LatLng): String {
        val geocoder: Geocoder
        var addresses: MutableList<Address>? = mutableListOf()
        try {
            var address = ""
            if (context != null) {
                geocoder = Geocoder(context)
                addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)

                if (addresses == null || addresses.isEmpty())
                    return ""
                if (addresses[0].thoroughfare != null)
                    address = addresses[0].thoroughfare + " "
                if (addresses[0].subThoroughfare != null)
                    address += addresses[0].subThoroughfare
                return if (address.isEmpty()) address + addresses[0].getAddressLine(0) else address
            }
            return ""
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Stores the country used by checkOnPhonePossible and shows its flag and "+" dial prefix.
     */
    override fun onSearchableItemClicked(country: Country) {
        selectedCountry = country
        flagCountry.setImageResource(country.mImageId)
        prefixCoutry.setText("+" + country.mDialPrefix)
    }

    /**
     * Clears the companion's static reference so getInstForActivityResult returns null after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        fragment = null
    }

    companion object {
        /**
         * Values for the state field; changeState, showPlaceLineFragment and showUsersFragment are
         * what switch between them.
         */
        var STATUS_LIST_USERS: Int = 0
        var STATUS_SELECTED_PLACELINE: Int = 1

        var TAG: String = PlaceLineMapFragment::class.java.simpleName!!

        /**
         * The most recent instance, set by getInstance and onCreate and cleared in onDestroy.
         */
        var fragment: PlaceLineMapFragment? = null

        /**
         * Each call builds a new fragment and replaces the static reference, even when an earlier
         * instance is still alive.
         */
        fun getInstance(): PlaceLineMapFragment {
            fragment = PlaceLineMapFragment()
            return fragment!!
        }

        /**
         * The user id travels as the "USERID" argument, which onCreate reads and removes.
         */
        fun getInstance(userId: Int): PlaceLineMapFragment {
            val placeLineMapFragment = PlaceLineMapFragment()
            fragment = placeLineMapFragment
            val args = Bundle()
            args.putInt("USERID", userId)
            placeLineMapFragment.arguments = args
            return placeLineMapFragment
        }

        fun getInstForActivityResult(): PlaceLineMapFragment? {
            return fragment
        }
    }
}
