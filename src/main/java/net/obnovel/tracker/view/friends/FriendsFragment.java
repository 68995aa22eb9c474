/*
 * Shows a sectioned RecyclerView of friends, incoming follow requests and sent invites, built from
 * three network calls whose callbacks each merge rows into the shared listSegments list and
 * refresh the adapter. rewriteData shows the loading overlay, resets the list to a single
 * MainTextForFriends header and issues the calls; sanitar places each reply's rows by a mode
 * string, swapping server names for address-book names first, then hides the overlay. A long-press
 * context item unfollows an invite or unsubscribes a friend and reloads on success. A static field
 * keeps the latest instance for getInstForActivityResult.
 */
package net.obnovel.tracker.view.friends;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.models.FriendsElement;
import com.dranetec.library.internal.consumer.models.UserInfo;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.ArrayList;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.view.CenterLayoutManager;
import net.obnovel.tracker.view.addPeople.AddPeopleActivity;
import net.obnovel.tracker.view.base.BaseFragment;
import net.obnovel.tracker.view.friends.adapter.FriendsAdapter;

public class FriendsFragment extends BaseFragment {
    public static final String TAG = "FriendsFragment";
    /**
     * Static handle on the latest instance: getInstance replaces it with a new object,
     * onCreateView sets it to the instance whose view is built, and onDestroy clears it, so
     * getInstForActivityResult can return null.
     */
    private static FriendsFragment fragment;

    public static FriendsFragment getInstance() {
        fragment = new FriendsFragment();
        return fragment;
    }

    public static FriendsFragment getInstForActivityResult() {
        return fragment;
    }


    private RecyclerView friendsRecyclerView;
    public FirebaseAnalytics analytics;
    /**
     * Shared row model: the adapter is built on this list and each network callback inserts rows
     * into it, so row positions shift as replies arrive.
     */
    public List<FriendsElement> listSegments = new ArrayList<>();
    private FriendsAdapter friendsAdapter;
    private View view;
    Bundle params = new Bundle();
    String selectedNumber;
    private Button addFriend;
    private static final int CODE_READ_CONTACTS = 25;
    private static final int REQUEST_CONTACTPICKER = 1;
    private FrameLayout loadingLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); // To show menu options
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friends, container, false);
        fragment = this;

        initUI();
        // initUI must run first because rewriteData uses the recycler, loading layout and adapter
        // that it creates.
        rewriteData();

        registerForContextMenu(friendsRecyclerView);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //analytics
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // params is never filled, so this event is logged with an empty bundle.
        analytics.logEvent("Class_Friends", params);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 103 is the only context item id handled here; the long-pressed row index comes from the
        // adapter.
        if (item.getItemId() == 103) {
            FriendsElement segment = listSegments.get(friendsAdapter.getCurrentPositionLongClick());
            // Invite rows are cancelled by phone number, friend rows by user id; any other card
            // type falls through to the default handling.
            if (segment.getType() == FriendsElement.TypeCard.InviteFriend) {
                //analytics
                analytics.logEvent("FriendsInviteUnfollowClick", new Bundle());
                TruenessNetworkManager.getInstance(getContext().getApplicationContext()).unfollowRequest(segment.getPhone(), new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse successResponse) {
                        // Reloads only while resumed, since the reply can arrive after the
                        // fragment has paused.
                        if (isResumed()) rewriteData();
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        if (isResumed())
                            Toast.makeText(getContext().getApplicationContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            } else if (segment.getType() == FriendsElement.TypeCard.Friend) {
                //analytics
                analytics.logEvent("FriendsDeleteClick", new Bundle());
                TruenessNetworkManager.getInstance(getContext().getApplicationContext()).unsubscribe(segment.getUserId(), new DraneTecCallback() {
                    @Override
                    public void onSuccess(@NonNull SuccessResponse successResponse) {
                        if (isResumed()) rewriteData();
                    }

                    @Override
                    public void onError(@NonNull ErrorResponse errorResponse) {
                        if (isResumed())
                            Toast.makeText(getContext().getApplicationContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    private void initUI() {
        initToolbar();

        loadingLayout = view.findViewById(R.id.loadingLayout);

        friendsRecyclerView = view.findViewById(R.id.recycler_friends);
        addFriend = view.findViewById(R.id.buttonAddFriend);

        final CenterLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        friendsRecyclerView.setLayoutManager(layoutManager);


        friendsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // The header row is added before the adapter exists so the list starts with it;
        // rewriteData later clears and re-adds it.
        makeSimpleList();

        // listSegments itself is passed in, and every later change to it is followed by
        // notifyDataSetChanged.
        friendsAdapter = new FriendsAdapter(listSegments, getContext(), this);
        friendsRecyclerView.setAdapter(friendsAdapter);

        //OnClickListeners
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext().getApplicationContext(),
                        AddPeopleActivity.class);
                intent.putExtra("FROM", "Friend");
                getActivity().startActivity(intent);
            }
        });
    }

    public void initToolbar() {
        toolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The up button shows a close icon and is handled in onOptionsItemSelected as a back
        // press.
        ab.setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

    }

    /**
     * finishUpdating and startLoading swap the list and the loading overlay; rewriteData calls
     * startLoading, and sanitar calls finishUpdating after each merged reply.
     */
    public void finishUpdating() {
        friendsRecyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void startLoading() {
        friendsRecyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Merges one reply into listSegments by metod: "Not connection" re-adds the header, "reset
     * Friends" appends friends, "reset RequestFriends" puts requests at the top, and any other
     * value inserts invites at the header; every path ends by hiding the overlay.
     */
    public void sanitar(List<UserInfo> users, String metod) {
        // This branch never reads users, which is why the error callbacks can pass null.
        if (metod.equals("Not connection")) {
            makeSimpleList();
            friendsAdapter.notifyDataSetChanged();
        } else if (metod.equals("reset Friends")) {
            // Contact names are swapped in before rows are built, so each card shows the
            // address-book name when one exists.
            changeNames(users);
            for (int i = 0; i < users.size(); i++) {
                UserInfo tmp = users.get(i);
                // User ids must be decimal int strings for Integer.parseInt.
                listSegments.add(new FriendsElement(Integer.parseInt(tmp.getUserId()), tmp.getName(), tmp.getIcon(), tmp.getPhone(), FriendsElement.TypeCard.Friend));
            }
            // An empty friend list adds one NotFriend placeholder card after the header.
            if (users.size() == 0) {
                listSegments.add(new FriendsElement(FriendsElement.TypeCard.NotFriend));
            }
            friendsAdapter.notifyDataSetChanged();

        } else if (metod.equals("reset RequestFriends")) {

            if (users.size() > 0) {
                changeNames(users);
                // The requests header goes at index 0 and each request at index 1, so rows end up
                // reversed: users [A, B] give [header, B, A, MainTextForFriends, ...].
                listSegments.add(0, new FriendsElement(FriendsElement.TypeCard.TextForRequestFriends));
            }
            for (int i = 0; i < users.size(); i++) {
                UserInfo tmp = users.get(i);
                listSegments.add(1, new FriendsElement(Integer.parseInt(tmp.getUserId()), tmp.getName(), tmp.getIcon(), tmp.getPhone(), FriendsElement.TypeCard.RequestFriend));
            }
            friendsAdapter.notifyDataSetChanged();
        } else {
            // The header index is looked up at call time, so it already counts request rows
            // inserted above it; invites go just above that header, again reversed, e.g. [Main, F]
            // with users [A] becomes [TextForMyInvites, A, Main, F].
            int pozition = findPozition(FriendsElement.TypeCard.MainTextForFriends);

            if (users.size() > 0) {
                changeNames(users);
                listSegments.add(pozition, new FriendsElement(FriendsElement.TypeCard.TextForMyInvites));
            }
            for (int i = 0; i < users.size(); i++) {
                UserInfo tmp = users.get(i);
                listSegments.add(pozition + 1, new FriendsElement(Integer.parseInt(tmp.getUserId()), tmp.getName(), tmp.getIcon(), tmp.getPhone(), FriendsElement.TypeCard.InviteFriend));
            }
            friendsAdapter.notifyDataSetChanged();
        }
        finishUpdating();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear scan for the first row of the given card type; returns -1 when none is present.
     */
    public int findPozition(FriendsElement.TypeCard type) {
        for (int i = 0; i < listSegments.size(); i++) {
            if (listSegments.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rewrites each user's name in place with the matching contact's display name; does nothing
     * when the fragment is detached.
     */
    public void changeNames(List<UserInfo> users) {
        if (!isAdded())
            return;
        // Without READ_CONTACTS granted, the server names are kept unchanged.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            String[] FROM = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
            for (int i = 0; i < users.size(); i++) {
                String phoneNumber = users.get(i).getPhone();
                // Exact string match on the stored NUMBER column, so the same number saved in
                // another format does not match.
                final Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, FROM, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{phoneNumber}, null);
                if (c == null)
                    continue;

                // Only the first matching contact's display name is used.
                if (c.moveToFirst())  // contact found
                {
                    users.get(i).setName(c.getString(0));
                }
                // Each cursor is closed inside its own iteration, so none stays open across the
                // loop.
                c.close();
            }
        }
    }

    public void makeSimpleList() {
        listSegments.add(new FriendsElement(FriendsElement.TypeCard.MainTextForFriends));
    }

    /**
     * Fetches followed users with the stored secret key; a null reply returns without touching the
     * list.
     */
    public void getFriends() {
        TruenessNetworkManager.getInstance(getContext().getApplicationContext()).getAvailableUserId(UserPreferencesImpl.getInstance(getContext()).getTruenessSecretKey(), new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                if (successResponse == null || successResponse.getResponseObject() == null) {
                    return;
                }
                List<UserInfo> users = (List<UserInfo>) successResponse.getResponseObject();
                sanitar(users, "reset Friends");
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // On failure the whole list is reset to just the header and the overlay is hidden,
                // discarding rows the other calls may already have added.
                listSegments.clear();
                sanitar(null, "Not connection");
                notifyAdapter();
                if (isResumed())
                    Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Fetches incoming follow requests; unlike the other two calls it sends no secret key.
     */
    public void getRequestFriends() {
        TruenessNetworkManager.getInstance(getContext().getApplicationContext()).getRequestFollowers(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {

                if (successResponse == null || successResponse.getResponseObject() == null) {
                    return;
                }
                List<UserInfo> users = (List<UserInfo>) successResponse.getResponseObject();
                sanitar(users, "reset RequestFriends");
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                listSegments.clear();
                sanitar(null, "Not connection");
                notifyAdapter();
                if (isResumed())
                    Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches sent invites; its mode string matches no named branch in sanitar, so it takes the
     * invite-insertion path.
     */
    public void getInviteFriends() {
        TruenessNetworkManager.getInstance(getContext().getApplicationContext()).getRequestSubscribers(UserPreferencesImpl.getInstance(getContext()).getTruenessSecretKey(), new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                if (successResponse == null || successResponse.getResponseObject() == null) {
                    return;
                }
                List<UserInfo> users = (List<UserInfo>) successResponse.getResponseObject();
                sanitar(users, "reset InviteFriends");
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                listSegments.clear();
                sanitar(null, "Not connection");
                notifyAdapter();
                if (isResumed())
                    Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clearing and re-adding the header first gives the invite path its anchor row; the three
     * calls are issued back to back, and sanitar merges their replies in whatever order the
     * callbacks fire.
     */
    public void rewriteData() {
        startLoading();
        listSegments.clear();
        makeSimpleList();
        notifyAdapter();
        getFriends();
        getRequestFriends();
        getInviteFriends();
    }

    public void notifyAdapter() {
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        fragment = null;
        super.onDestroy();
    }

}
