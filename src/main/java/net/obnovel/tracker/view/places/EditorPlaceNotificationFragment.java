/*
 * Shows the place chosen in user preferences as a static map preview with a radius circle and a
 * centred marker, above a vertical, snapping list of follower cards that is reloaded from the
 * network on every resume. onCreateView inflates the layout and runs initUI, which reads the
 * place, sets its name, builds the list and asks for the map. The map is drawn later in
 * onMapReady. Each onResume calls getSubscribersData; on success sanitar clears listSegments, has
 * changeNames overwrite server names with matching contact names, then refills the list.
 * listSegments is the same list instance the adapter was built with, so refilling it and calling
 * notifyDataSetChanged updates the screen.
 */
package net.obnovel.tracker.view.places;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.models.FollowersCards;
import com.dranetec.library.internal.consumer.models.UserInfo;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.ArrayList;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.model.Place;
import net.obnovel.tracker.view.CenterLayoutManager;
import net.obnovel.tracker.view.places.adapter.PlacesEditorAdapter;

public class EditorPlaceNotificationFragment extends Fragment implements OnMapReadyCallback {

    public static final String TAG = EditorPlaceNotificationFragment.class.getSimpleName();
    private TextView namePlace;
    private View view;
    /**
     * Handed to the adapter once at construction and then only cleared and refilled, never
     * replaced, so the adapter keeps seeing the current cards.
     */
    private List<FollowersCards> listSegments = new ArrayList<>();
    private PlacesEditorAdapter placesAdapterEditor;
    private RecyclerView placesEditorRecycle;
    private GoogleMap mMap;
    private Circle circle;
    private Marker markerPlace;
    /**
     * Read once in initUI from preferences; both the adapter and onMapReady read it afterwards, so
     * it must be set before either runs.
     */
    private Place place;


    /**
     * Takes no arguments; the fragment reads its place from user preferences instead of from a
     * bundle.
     */
    public static EditorPlaceNotificationFragment getInstance() {

        return new EditorPlaceNotificationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected for the toolbar's up
        // arrow.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Kept in a field because initUI and initToolbar look up child views through it, so it
        // must be assigned before initUI runs.
        view = inflater.inflate(R.layout.fragment_editor_place, container, false);
        initUI();
        return view;
    }

    private void initUI() {

        initToolbar();

        placesEditorRecycle = view.findViewById(R.id.recycler_editor_places);
        namePlace = view.findViewById(R.id.name_place_editor);


        // Must come before initRecyclerView and initMapFragment, since the adapter is built with
        // this place and the map callback dereferences it.
        place = UserPreferencesImpl.getInstance(getContext().getApplicationContext()).getSelectedPlace();
        namePlace.setText(place.getName());
        initRecyclerView();
        initMapFragment();
    }

    /**
     * Installs the layout's toolbar as the host's action bar with an up arrow; the cast assumes
     * the host activity is an AppCompatActivity.
     */
    public void initToolbar() {
        Toolbar toolbar = view.findViewById(R.id.toolbarFriends);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void initRecyclerView() {

        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(getContext());
        centerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        placesEditorRecycle.setLayoutManager(centerLayoutManager);

        // The snap helper settles the list on the nearest card after a fling; nested scrolling is
        // turned off just below.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(placesEditorRecycle);
        placesEditorRecycle.setOnFlingListener(snapHelper);
        placesEditorRecycle.setNestedScrollingEnabled(false);

        placesEditorRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // The list is still empty here; cards only appear after the first fetch in onResume.
        placesAdapterEditor = new PlacesEditorAdapter(listSegments, getContext(), place);
        placesEditorRecycle.setAdapter(placesAdapterEditor);
    }

    private void initMapFragment() {
        // Expects the map fragment to be declared in this fragment's layout as a child; the cast
        // fails if that view holds another fragment type.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.editor_map_place);

        // The map arrives asynchronously through onMapReady, which may run after onResume has
        // already started the network fetch.
        mapFragment.getMapAsync(this);
    }


    /**
     * Success rebuilds the list from the returned users. Error empties the list and, while the
     * fragment is still attached, shows the server message in a toast, so stale cards from an
     * earlier resume are not left on screen.
     */
    public void getSubscribersData() {
        TruenessNetworkManager.getInstance(getContext().getApplicationContext())
                .getAvailableUserId(UserPreferencesImpl.getInstance(getContext().getApplicationContext())
                        .getTruenessSecretKey(), new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse response) {

                        if (response != null) {

                            // The response payload is treated as a list of UserInfo; the cast is
                            // unchecked, so a different element type would only fail later, when
                            // an element is read.
                            List<UserInfo> listUsers = (List<UserInfo>) response.getResponseObject();
                            // sanitar already notifies the adapter; the extra notify here is
                            // harmless.
                            sanitar(listUsers);
                            placesAdapterEditor.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        listSegments.clear();
                        placesAdapterEditor.notifyDataSetChanged();
                        // The user may have left the screen before the answer.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Rebuilds the cards from scratch: clears them, lets changeNames rewrite names from contacts,
     * then maps each user to a card in server order. The user id is parsed as an int, so an id of
     * "42" gives card id 42, while a non-numeric id throws NumberFormatException and stops the
     * loop partway.
     */
    public void sanitar(List<UserInfo> listUsers) {
        listSegments.clear();
        // Runs before the cards are built so each card already carries the contact name when one
        // matched.
        changeNames(listUsers);
        for (int i = 0; i < listUsers.size(); i++) {
            UserInfo userInfo = listUsers.get(i);
            FollowersCards followersCards = new FollowersCards(
                    Integer.parseInt(userInfo.getUserId()),
                    userInfo.getName(),
                    userInfo.getIcon()
            );

            listSegments.add(followersCards);

        }
        placesAdapterEditor.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume, not once in onCreate, so the list is current after returning
        // from another screen.
        getSubscribersData();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Disabling every gesture keeps the map a fixed preview of the place.
        mMap.getUiSettings().setAllGesturesEnabled(false);


        // Built from a single point, so the bounds' centre is that point itself; for example, a
        // place at (10.0, 20.0) centres the camera on (10.0, 20.0).
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(place.getLatitude(), place.getLongitude()));
        LatLngBounds bounds = builder.build();

        // Zooms to level 13 and animates over 1000 ms.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 13f);
        mMap.animateCamera(cu, 1000, null);
        // The circle radius is the place radius in metres, drawn around the same point as the
        // marker.
        CircleOptions circleOptions = new CircleOptions().center(
                new LatLng(place.getLatitude(), place.getLongitude()))
                .radius(place.getRadius())
                .fillColor(0x55000000)
                .strokeWidth(5)
                .strokeColor(Color.BLACK);
        circle = mMap.addCircle(circleOptions);

        // An anchor of (0.5, 0.5) centres the icon on the point instead of resting its bottom edge
        // there.
        markerPlace = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(place.getLatitude(), place.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_black_24dp))
                .anchor(0.5f, 0.5f));
    }
    /**
     * For each user, looks up the contacts by exact phone-number match and, when a row is found,
     * replaces the user's name with that contact's display name; unmatched users keep the server
     * name. Without the READ_CONTACTS permission, no name changes.
     */
    public void changeNames(List<UserInfo> listServerUsers) {

        if (!isResumed()) {

            // Reached from the network callback, which can arrive after the fragment has paused;
            // the getActivity calls below need an attached activity.
            return; //We only continue if the fragment is running
        }

        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            // With a single column in the projection, getString(0) below reads the display name.
            String[] mProjection =
                    {
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    };



            for (int i = 0; i < listServerUsers.size(); i++) {
                String[] phone = new String[1];
                phone[0] = listServerUsers.get(i).getPhone();
                // The selection uses plain string equality, so a number stored in the contacts
                // with different formatting from the server value finds no row.
                Cursor mCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        mProjection,
                        ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                        phone,
                        null);

                if (mCursor != null && mCursor.moveToFirst()) {
                    // Only the first matching contact is used when several share the number.
                    listServerUsers.get(i).setName(mCursor.getString(0));
                }
                // Closed whether or not a row matched, so no cursor is left open between
                // iterations.
                if (mCursor != null) {
                    mCursor.close();
                }


            }
        }

    }

}
