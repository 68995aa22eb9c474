/*
 * Screen for creating a place, or in edit mode replacing an existing one, by choosing a name, a
 * centre and a radius on a Google map. The map camera drives the centre: a circle follows the
 * camera while it moves, an idle camera reverse-geocodes its target into the address field, and an
 * address picked through autocomplete moves the camera there. The seek bar sets the circle radius
 * as 80 m plus its progress, and the save button sends the name, camera target and radius to the
 * network manager. Edit mode reads the place selected in the user preferences to prefill the name,
 * the circle and the seek bar.
 */
package net.obnovel.tracker.view.places;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import net.obnovel.tracker.R;
import net.obnovel.tracker.model.Place;

public class AddPlaceFragment extends Fragment implements OnMapReadyCallback {
    public static final String TAG = "AddPlaceFragment";
    /**
     * Holds the instance made by the most recent getInstance call, which getInstanceForResult
     * hands back; nothing here clears it.
     */
    public static AddPlaceFragment placeFragment;
    /**
     * True when the "for_redaction" argument is exactly "true", meaning an existing place is being
     * edited.
     */
    boolean forRedaction;
    /**
     * Request code passed with the autocomplete screen.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 9;
    private View view;
    private Toolbar toolbar;
    private EditText nameEditText;
    private TextView addressEditText;
    private TextView radius;
    private SeekBar progressBar;
    private Circle circle;
    private Button nextButton;
    private GoogleMap mMap;
    private Marker markerPlace;
    private Place place;

    //Map
    FusedLocationProviderClient mFusedLocationClient;

    /**
     * key is stored as a string and compared with "true" in onCreateView, so any other value opens
     * an empty add screen.
     */
    public static AddPlaceFragment getInstance(String key) {
        placeFragment = new AddPlaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("for_redaction", key);
        placeFragment.setArguments(bundle);
        return placeFragment;
    }

    public static AddPlaceFragment getInstanceForResult(){
        return placeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onOptionsItemSelected receive the toolbar's up button.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_place, container, false);

        if (getArguments().get("for_redaction").equals("true")) {
            forRedaction = true;
        } else {
            forRedaction = false;
        }
        initUI();
        return view;
    }

    private void initUI() {

        initToolbar();


        nextButton = view.findViewById(R.id.buttonSavePlace);
        radius = view.findViewById(R.id.radius);
        progressBar = view.findViewById(R.id.progressBarRadius);
        nameEditText = view.findViewById(R.id.editNamePlaceText);
        // Keeps the keyboard hidden when the screen opens, even though the name field is present.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        addressEditText = view.findViewById(R.id.addressEditText);

        // Read each time the screen opens but used only in edit mode: its name here, its position
        // and radius in onMapReady, and its id for the delete after a save.
        place = UserPreferencesImpl.getInstance(getContext().getApplicationContext()).getSelectedPlace();

        if (forRedaction) {
            nameEditText.setText(place.getName());
        }


        //Map
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // The seek bar listener is installed before the map is ready; its callback uses circle and
        // mMap, which are set only in onMapReady.
        initPogressBar();
        initMapFragment();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name stops the save with a message, and nothing is sent.
                if (HTTextUtils.isEmpty(nameEditText.getText().toString())) {
                    Toast.makeText(getContext().getApplicationContext(), R.string.input_name_place, Toast.LENGTH_LONG).show();
                } else {
                    // When editing, the place is added again with the new values, and the existing
                    // one is deleted only once the add has succeeded. The delete result is not
                    // waited for.
                    // The centre saved is the camera target, which the circle also follows. The
                    // radius adds the same 80 m offset used by the seek bar, so progress 0 saves
                    // 80 m.
                    TruenessNetworkManager.getInstance(getContext().getApplicationContext()).addPlace(nameEditText.getText().toString(),
                            mMap.getCameraPosition().target, progressBar.getProgress() + 80,
                            new DraneTecCallback() {

                                @Override
                                public void onSuccess(@NonNull SuccessResponse successResponse) {
                                    if (forRedaction) {
                                        TruenessNetworkManager.getInstance(v.getContext().getApplicationContext()).deletePlace(place.getPlaceId(), null);
                                    }
                                    // The user may have left the screen before the answer.
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                }

                                @Override
                                public void onError(@NonNull ErrorResponse errorResponse) {
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                                    }

                                }
                            });
                }
            }
        });

        addressEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder
                                    (PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(getActivity());
                    // Started through the activity, so the result is delivered to the host
                    // activity's onActivityResult rather than to this fragment's.
                    getActivity().startActivityForResult(intent,  PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException |
                        GooglePlayServicesNotAvailableException e) {
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Shows the chosen address and flies the camera to it at zoom 13 over 1000 ms; when the camera
     * then stops, onCameraIdle replaces this text with the reverse-geocoded address of the new
     * target.
     */
    public void onAddressResult(com.google.android.gms.location.places.Place place) {
        addressEditText.setText(place.getAddress());
        CameraUpdate cameraUpdate =  CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 13);
        mMap.animateCamera(cameraUpdate, 1000, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key.
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void initToolbar() {
        // The host must be an AppCompatActivity; this fragment's toolbar becomes its action bar
        // with the up arrow shown.
        toolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initPogressBar() {
        // The seek bar starts at 0, so its progress is an offset above this minimum radius.
        int minRadius = 80;
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = minRadius;
            float temp;
            DecimalFormat df = new DecimalFormat("#.#"); //for float value after comma

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressVal, boolean fromUser) {
                // Example: progress 170 gives a 250 m circle.
                progress = minRadius + progressVal;
                circle.setRadius(progress);

                // Each rule zooms out one level around the same target when the circle grows large
                // for the current zoom: from 120 m zoom 17 goes to 16, from 260 m to 15, from 540
                // m to 14, from 1100 m to 13 and from 2100 m to 12. Zoom 17 is the maximum set in
                // onMapReady, so the first rule covers the closest view.
                if (mMap.getCameraPosition().zoom >= 17
                        && progress >= 120) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, 16));
                }
                if (mMap.getCameraPosition().zoom >= 16
                        && progress >= 260) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, 15));
                }
                if (mMap.getCameraPosition().zoom >= 15
                        && progress >= 540) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, 14));
                }
                if (mMap.getCameraPosition().zoom >= 14
                        && progress >= 1100) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, 13));
                }
                if (mMap.getCameraPosition().zoom >= 13
                        && progress >= 2100) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, 12));
                }

                // Below 1000 m the label shows metres rounded down to ten, so 87 reads as 80 m;
                // the rounding affects only the text, as the circle radius was already set.
                if (progress < 1000) {
                    progress = (progress / 10) * 10;
                    radius.setText(getString(R.string.radius) + "  " + progress
                            + " " + getString(R.string.meter));

                } else if ((progress - (progress / 1000) * 1000) / 100 != 0) {
                    // From 1000 m a nonzero hundreds digit gives one decimal: for 1250, (1250 -
                    // 1000) / 100 = 2, then temp is 1250 / 100 = 12 in integer division and 1.2
                    // after the division by 10, shown as 1.2 km.
                    temp = progress / 100;
                    temp /= 10;
                    radius.setText(getString(R.string.radius) + "  " + temp
                            + " " + getString(R.string.distance_km_text));
                } else {
                    // A zero hundreds digit shows whole kilometres, so 2050 reads as 2 km.
                    radius.setText(getString(R.string.radius) + "  " + progress / 1000
                            + " " + getString(R.string.distance_km_text));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
    }

    private void initMapFragment() {
        // The map fragment is looked up among this fragment's child fragments; onMapReady runs
        // once the map is loaded.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_place);
        mapFragment.getMapAsync(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Matches the highest zoom handled by the seek bar's zoom-out rules.
        mMap.setMaxZoomPreference(17f);

        if (!forRedaction) {
            // A new place starts as an 80 m circle at the current camera target, which matches
            // seek bar progress 0.
            CircleOptions circleOptions = new CircleOptions()
                    .center(mMap.getCameraPosition().target)
                    .radius(80)
                    .fillColor(0x55000000)
                    .strokeWidth(5)
                    .strokeColor(Color.BLACK);
            circle = mMap.addCircle(circleOptions);
        } else {
            // A bounds built from one point has that point as its centre, so the camera goes to
            // the saved place at zoom 13.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(place.getLatitude(), place.getLongitude()));
            CameraUpdate cameraUpdate =  CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 13);
            mMap.animateCamera(cameraUpdate, 1000, null);
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(place.getLatitude(), place.getLongitude()))
                    .radius(place.getRadius())
                    .fillColor(0x55000000)
                    .strokeWidth(5)
                    .strokeColor(Color.BLACK);
            // The circle starts at the saved centre and radius; the move listener then keeps it on
            // the camera target while the animation runs.
            circle = mMap.addCircle(circleOptions);

        }

        if (forRedaction) {
            // Done after the circle exists, because a change of progress calls onProgressChanged,
            // which resizes the circle and sets the radius label. A saved 300 m radius gives
            // progress 220.
            progressBar.setProgress((int) place.getRadius() - 80);
        }

        mMap.getUiSettings().setCompassEnabled(true);
        // The location permission check is suppressed by the annotation on this method.
        mMap.setMyLocationEnabled(true);


        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Runs on each camera frame during moves, so the circle tracks both drags and
                // animations started in code.
                circle.setCenter(mMap.getCameraPosition().target);
            }
        });

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Runs after every camera movement stops, including animations started in code.
                // The lookup blocks on the network, so it runs on the io scheduler and the text is
                // set back on the main thread; a lookup that throws (the screen has gone) is only
                // printed.
                final LatLng target = mMap.getCameraPosition().target;
                Single.fromCallable(() -> geoCoder(target))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(addressEditText::setText, Throwable::printStackTrace);

                // Above zoom 15.5 the hybrid map is shown, otherwise the normal map; the type is
                // set only when it differs.
                if (mMap.getCameraPosition().zoom > 15.5f) {
                    if(mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID){
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                } else {
                    if(mMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL){
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }


            }
        });


    }

    public String geoCoder(LatLng latLng) {
        // The returned address text follows the device's default locale.
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            // Only the first result is used. A null or empty result (no geocoder backend) or an
            // IOException falls through to the "not found" text.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Text shown in the address field when no address is found.
        return getContext().getResources().getString(R.string.notFound);
    }


}
