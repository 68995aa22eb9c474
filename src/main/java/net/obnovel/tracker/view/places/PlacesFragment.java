/*
 * Shows the user's saved places in a vertically snapping list inside PlaceActivity, with a loading
 * view and an empty-state view. The view is built in onCreateView, and every onResume calls
 * getData, which empties the shared listSegments and asks TruenessNetworkManager for places. The
 * callback fills the list, notifies PlacesAdapter and picks the visible panel in finishUpdating.
 * Row taps and long-press choices store the chosen Place in UserPreferencesImpl, and these and the
 * add button swap in another fragment through PlaceActivity. A user without premium who already
 * has three or more entries is sent to PremiumActivity instead. The host activity must be a
 * PlaceActivity, since it is cast to one for the user id, analytics and navigation.
 */
package net.obnovel.tracker.view.places;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.models.PlacesWithPopularPlaces;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.internal.transmitter.trueness.models.PopularPlace;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.ArrayList;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.model.Place;
import net.obnovel.tracker.view.CenterLayoutManager;
import net.obnovel.tracker.view.places.adapter.PlacesAdapter;
import net.obnovel.tracker.view.settings.PremiumActivity;

public class PlacesFragment extends Fragment {
    /**
     * Copied from PlaceActivity in onCreateView; in this fragment it is sent only with the
     * popular-places request.
     */
    public String UserIdRequest;
    Bundle params = new Bundle();
    public static final String TAG = "PlacesFragment";
    private View view;
    /**
     * Backing list of the adapter, shared by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Place> listSegments = new ArrayList<>();
    private PlacesAdapter placesAdapter;
    private FrameLayout loadingLayout;
    private Button addPlace;
    private LinearLayout notPlaces;
    private Toolbar toolbar;
    private RecyclerView placesRecyclerView;

    /**
     * Taken from PlaceActivity after initUI runs; the listeners that initUI installs read it only
     * when clicked, by which time it is set.
     */
    public FirebaseAnalytics analytics;

    public static PlacesFragment getInstance() {
        return new PlacesFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onOptionsItemSelected for the toolbar's up
        // button.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_places, container, false);
        initUI();
        UserIdRequest = (((PlaceActivity)getActivity()).UserIdRequest);
        analytics = (((PlaceActivity)getActivity()).analytics);

        // The panels start with the spinner showing; finishUpdating swaps it out once the request
        // sent from onResume returns.
        startLoading();
        // Long presses on the list open the context menu that onContextItemSelected handles.
        registerForContextMenu(placesRecyclerView);
        return view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both cases read the row through the adapter's recorded long-press position, so they act
        // on the row pressed last.
        switch (item.getItemId()) {
            case 101:
                analytics.logEvent("PlaceDeleteClick", new Bundle());

                // The long-pressed adapter position is used directly as an index into
                // listSegments, which the adapter shares by reference. On success, getData()
                // clears the list and fetches it again, so the rows come back without the deleted
                // place after the reload.
                TruenessNetworkManager.getInstance(getContext().getApplicationContext()).deletePlace(listSegments.get(placesAdapter.getCurrentPositionLongClick()).getPlaceId(), new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse successResponse) {
                        getData();
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        if (getContext() != null) {
                            Toast.makeText(getContext().getApplicationContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                break;
            // The pressed place becomes the selected place before AddPlaceFragment opens with
            // "true", the same argument the popular-place tap uses; the add button passes "false".
            case 102:
                analytics.logEvent("PlaceChangeClick", params);
                UserPreferencesImpl.getInstance(getContext().getApplicationContext()).setSelectedPlace(listSegments.get(placesAdapter.getCurrentPositionLongClick()));
                ((PlaceActivity) getActivity()).replaceFragmentWithBackStack(AddPlaceFragment.getInstance("true"), AddPlaceFragment.TAG);

                break;
            default:
                break;
        }
        // The base result is returned even after a case has handled the item.
        return super.onContextItemSelected(item);
    }

    private void initUI() {
        initToolbar();
        loadingLayout = view.findViewById(R.id.loadingLayout);
        placesRecyclerView = view.findViewById(R.id.recycler_places);
        addPlace = view.findViewById(R.id.button_add_place);
        notPlaces = view.findViewById(R.id.not_places_layout);
        initRecyclerView();

        addPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("PlaceAddClick", new Bundle());
                // A user without premium who already has three or more entries gets the premium
                // screen, tagged as coming from this fragment: 3 entries opens PremiumActivity, 2
                // opens AddPlaceFragment. The count is of listSegments, so any popular-place
                // entries in it count too.
                if (!(((PlaceActivity) getActivity()).isSubscribedToPremium()) && listSegments.size()>= 3) {
                    Intent intent = new Intent(getActivity(), PremiumActivity.class);
                    intent.putExtra("FROM", "PlaceFragment");
                    startActivity(intent);
                } else {
                    ((PlaceActivity) getActivity()).replaceFragmentWithBackStack(AddPlaceFragment.getInstance("false"), AddPlaceFragment.TAG);
                }

            }
        });
    }


    public void initToolbar() {
        // The toolbar becomes the activity's action bar with a close icon as its up button;
        // pressing it reaches onOptionsItemSelected as android.R.id.home.
        toolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
    }

    /**
     * The loading view is hidden in both branches; an empty list shows the no-places layout in
     * place of the list.
     */
    public void finishUpdating() {
        if (listSegments.size() > 0) {
            placesRecyclerView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            notPlaces.setVisibility(View.GONE);
        } else {
            placesRecyclerView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            notPlaces.setVisibility(View.VISIBLE);
        }
    }

    public void startLoading() {
        placesRecyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        notPlaces.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        placesRecyclerView.setLayoutManager(layoutManager);
        SnapHelper snapHelper = new LinearSnapHelper();
        // LinearSnapHelper settles each fling so the item nearest the list's center lines up with
        // it.
        snapHelper.attachToRecyclerView(placesRecyclerView);
        placesRecyclerView.setOnFlingListener(snapHelper);
        placesRecyclerView.setNestedScrollingEnabled(false);

        placesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        // The first listener stores the tapped place and opens its notification editor; the second
        // stores it and goes through the same premium gate as the add button before opening
        // AddPlaceFragment.
        placesAdapter = new PlacesAdapter(listSegments, getContext(), this, new PlacesAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                analytics.logEvent("PlaceOnClick", new Bundle());
                UserPreferencesImpl.getInstance(getContext().getApplicationContext()).setSelectedPlace(listSegments.get(position));
                ((PlaceActivity) getActivity()).replaceFragmentWithBackStack(EditorPlaceNotificationFragment.getInstance(), EditorPlaceNotificationFragment.TAG);
            }
        }, new PlacesAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                analytics.logEvent("PopularPlaceOnClick", new Bundle());
                // The place is stored as selected before the gate, so it stays stored even when
                // the premium screen opens instead.
                UserPreferencesImpl.getInstance(getContext()).setSelectedPlace(listSegments.get(position));

                if (!(((PlaceActivity) getActivity()).isSubscribedToPremium()) && listSegments.size() >= 3) {
                    Intent intent = new Intent(getActivity(), PremiumActivity.class);
                    intent.putExtra("FROM", "PlaceFragment");
                    startActivity(intent);
                } else {
                    ((PlaceActivity) getActivity()).replaceFragmentWithBackStack(AddPlaceFragment.getInstance("true"), AddPlaceFragment.TAG);
                }
            }
        });
        placesRecyclerView.setAdapter(placesAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button acts like the back key and leaves this screen.
            getActivity().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void getData() {
        // The list is emptied when the request is sent, not when the response arrives; the
        // adapter is told at once, so no row is bound or pressed for an entry that is gone.
        listSegments.clear();
        placesAdapter.notifyDataSetChanged();
        getPlaces();
    }

    public void getPlaces() {
        // Results are appended to listSegments without clearing it first, so getData's clear is
        // what keeps a reload from repeating rows.
        TruenessNetworkManager.getInstance(getContext()).getPlaces(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                // The labels below need the fragment's resources, gone once it is detached.
                if (getContext() == null) {
                    return;
                }
                // Each name is checked against the expectedHome and expectedOffice strings
                // separately; every occurrence of one is replaced by the home or office string,
                // and a name holding both gets both replaced. Every place is marked as
                // TypePlace.Place before it is added.
                List<Place> placesList = (List<Place>) successResponse.getResponseObject();

                for (int i = 0; i < placesList.size(); i++) {
                    if (placesList.get(i).getName().contains(getString(R.string.expectedHome))) {
                        placesList.get(i).setName(placesList.get(i).getName().replace(getString(R.string.expectedHome), getString(R.string.home)));
                    }
                    if (placesList.get(i).getName().contains(getString(R.string.expectedOffice))) {
                        placesList.get(i).setName(placesList.get(i).getName().replace(getString(R.string.expectedOffice), getString(R.string.office)));
                    }

                    placesList.get(i).setType(Place.TypePlace.Place);
                    listSegments.add(placesList.get(i));
                }

                placesAdapter.notifyDataSetChanged();

                finishUpdating();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // On failure the list is emptied so the no-places layout shows, and the toast
                // appears only while the fragment is resumed.
                listSegments.clear();
                placesAdapter.notifyDataSetChanged();
                finishUpdating();
                if (isResumed()) {
                    Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Popular places go first: the first one is labelled mayBeHome, the second mayBeOffice, and
     * any beyond two are dropped. With one popular place and three saved places the list gets four
     * rows, the labelled one at position 0. The list is not cleared here, so entries are appended
     * to whatever it already holds.
     */
    public void getPlacesWithPopularPlaces() {
        TruenessNetworkManager.getInstance(getContext()).getPlacesWithPopular(UserIdRequest, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                PlacesWithPopularPlaces placesWithPopularPlaces = (PlacesWithPopularPlaces) successResponse.getResponseObject();
                List<PopularPlace> listPlaces = placesWithPopularPlaces.getPopularPlaces();

                if (listPlaces.size() >= 1) {
                    listSegments.add(new Place(UserIdRequest, listPlaces.get(0), getString(R.string.mayBeHome)));
                }
                if (listPlaces.size() >= 2) {
                    listSegments.add(new Place(UserIdRequest, listPlaces.get(1), getString(R.string.mayBeOffice)));
                }
                List<Place> places = placesWithPopularPlaces.getPlacesList();

                for (int i = 0; i < places.size(); i++) {
                    places.get(i).setType(Place.TypePlace.Place);
                    listSegments.add(places.get(i));
                }
                placesAdapter.notifyDataSetChanged();

                finishUpdating();
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                listSegments.clear();

                placesAdapter.notifyDataSetChanged();

                finishUpdating();
                if (getContext() != null) {
                    Toast.makeText(getContext(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the list is fetched again after returning
        // from any screen opened here.
        getData();
    }

}
