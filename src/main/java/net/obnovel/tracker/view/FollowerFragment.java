/*
 * Shows incoming follow requests and current followers in one RecyclerView, split by a follower
 * header and a premium card. onResume resets the list to the two header cards and starts two
 * separate requests. Each reply passes through sanitar, which edits only its own section of the
 * shared listSegments and then reveals the list. Since either reply can land first, each branch
 * finds its section by scanning for the header cards rather than trusting fixed positions.
 * Unfollowing from the context menu reloads everything through onResume.
 */
package net.obnovel.tracker.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.consumer.models.FollowersCards;
import com.dranetec.library.internal.consumer.models.UserInfo;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.ArrayList;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.recyclerAdapters.FollowersAdapter;
import net.obnovel.tracker.view.base.BaseFragment;

public class FollowerFragment extends BaseFragment {

    public static final String TAG=FollowerFragment.class.getSimpleName();

    private View view;
    private RecyclerView followersRecyclerView;
    private FollowersAdapter followersAdapter;
    /**
     * Card order is an optional request header with its request cards, then the follower header,
     * the premium card and the follower cards; every method here edits this one list in place and
     * then notifies the adapter.
     */
    private List<FollowersCards> listSegments = new ArrayList<>();
    private FrameLayout loadingLayout;

    public static FollowerFragment getInstance(){
        return new FollowerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friends, container, false);
        initUI();
        // The list stays hidden behind the loading layout until a reply or an error calls
        // finishUpdating.
        startLoading();
        registerForContextMenu(followersRecyclerView);
        return view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu item 103 acts on the card at the position the adapter recorded on the long press,
        // used as an index into listSegments.
        if (item.getItemId() == 103){
            FollowersCards followersCard = listSegments.get(followersAdapter.getCurrentPositionLongClick());
            TruenessNetworkManager.getInstance(getContext().getApplicationContext()).unfollow(followersCard.getUserId(), new DraneTecCallback() {
                @Override
                public void onSuccess(@NonNull SuccessResponse successResponse) {
                    // Calling onResume directly clears the list, rebuilds the headers and fetches
                    // both lists again. A screen left meanwhile reloads when it resumes.
                    if (isResumed()) onResume();
                }

                @Override
                public void onError(@NonNull ErrorResponse errorResponse) {
                    if (isResumed())
                        Toast.makeText(getContext().getApplicationContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return super.onContextItemSelected(item);
    }

    private void initUI() {
        initToolbar();
        initDrawer();
        loadingLayout = view.findViewById(R.id.loadingLayout);

        followersRecyclerView = view.findViewById(R.id.recycler_friends);

        // Together with the LinearSnapHelper below, a fling settles the nearest card at the centre
        // and programmatic smooth scrolls also end centred.
        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        followersRecyclerView.setLayoutManager(layoutManager);

        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(followersRecyclerView);
        followersRecyclerView.setOnFlingListener(snapHelper);
        followersRecyclerView.setNestedScrollingEnabled(false);

        followersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }
        });

        // The two header cards are seeded before the adapter exists, so the first layout already
        // shows them.
        makeSimpleList();

        followersAdapter = new FollowersAdapter(listSegments, getContext(), this);
        followersRecyclerView.setAdapter(followersAdapter);
    }

    public void initToolbar(){
        toolbar = view.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
    }

    /**
     * finishUpdating and startLoading swap visibility between the list and the loading layout.
     */
    public void finishUpdating(){
        followersRecyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void startLoading(){
        followersRecyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void sanitar(List<UserInfo> userInfoList, String param){
        // Only the header cards are appended here; both error callers clear the list first and
        // call finishUpdating afterwards.
        if (param.equals("Not connection")){
            makeSimpleList();
        } else {
            if (param.equals("reset followers")){
                if (listSegments.size() > 0){

                    //find start point follower types
                    int startPointForFollower = 0;
                    for (int i =0; i < listSegments.size(); i++ ) {
                        if (listSegments.get(i).getType() == FollowersCards.TypeCard.TextForFollower) {
                            // i + 2 skips the follower header and the premium card; for
                            // [TextForRequestFollower, R, TextForFollower, TextForPremium, F] the
                            // header is at 2 and followers start at 4. If several headers exist
                            // the last one wins.
                            startPointForFollower = i + 2;
                        }
                    }

                    // When the shown followers already match the server list one by one by name
                    // and icon, nothing changes and no notify is sent.
                    if (!checkForEquals(startPointForFollower, listSegments.size() - 1, userInfoList)) {
                        List<FollowersCards> obsolete =  listSegments.subList(startPointForFollower, listSegments.size());
                        listSegments.removeAll(obsolete);
                        //add data
                        for (int i = 0; i < userInfoList.size(); i++){
                            UserInfo userInfo = userInfoList.get(i);
                            // Integer.parseInt throws NumberFormatException if the server id is
                            // not a decimal integer.
                            listSegments.add(new FollowersCards(Integer.parseInt(userInfo.getUserId()), userInfo.getName(), userInfo.getIcon(), userInfo.getPhone(), FollowersCards.TypeCard.Follower));
                        }
                        followersAdapter.notifyDataSetChanged();
                    }
                } else {
                    // With an empty list the headers are built first so the followers land after
                    // the premium card.
                    makeSimpleList();
                    //add data
                    for (int i = 0; i < userInfoList.size(); i++){
                        UserInfo userInfo = userInfoList.get(i);
                        listSegments.add(new FollowersCards(Integer.parseInt(userInfo.getUserId()), userInfo.getName(), userInfo.getIcon(), userInfo.getPhone(), FollowersCards.TypeCard.Follower));
                    }
                    followersAdapter.notifyDataSetChanged();
                }
                finishUpdating();
            } else {
                if (listSegments.size() > 0) {
                    // A request header at position 0 means a request section already exists and is
                    // compared and replaced; otherwise requests are inserted in front of the
                    // follower header.
                    if (listSegments.get(0).getType() == FollowersCards.TypeCard.TextForRequestFollower) {
                        //find last request position before the followers header
                        int firstFollowersPosition = 0;
                        for (int i = 0; i < listSegments.size(); i++) {
                            if (listSegments.get(i).getType() == FollowersCards.TypeCard.TextForFollower) {
                                // i - 1 is the last request card: for [TextForRequestFollower, R1,
                                // R2, TextForFollower, ...] it is 2, so the comparison covers
                                // positions 1 to 2.
                                firstFollowersPosition = i - 1;
                                break;
                            }
                        }
                        if (!checkForEquals(1, firstFollowersPosition, userInfoList)) {
                            //remove unused
                            listSegments.removeAll(listSegments.subList(0, firstFollowersPosition + 1));
                            //add data
                            for (int i = userInfoList.size() - 1; i >= 0; i--) {
                                UserInfo userInfo = userInfoList.get(i);
                                listSegments.add(0, new FollowersCards(Integer.parseInt(userInfo.getUserId()), userInfo.getName(), userInfo.getIcon(), userInfo.getPhone(), FollowersCards.TypeCard.RequestFollower));
                            }
                            listSegments.add(0, new FollowersCards(FollowersCards.TypeCard.TextForRequestFollower));
                            followersAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no section present yet, an empty request list adds nothing, not
                        // even the header.
                        if (userInfoList.size() > 0) {
                            //add data
                            for (int i = userInfoList.size() - 1; i >= 0; i--) {
                                UserInfo userInfo = userInfoList.get(i);
                                listSegments.add(0, new FollowersCards(Integer.parseInt(userInfo.getUserId()), userInfo.getName(), userInfo.getIcon(), userInfo.getPhone(), FollowersCards.TypeCard.RequestFollower));
                            }
                            listSegments.add(0, new FollowersCards(FollowersCards.TypeCard.TextForRequestFollower));
                            followersAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Here the request section is built first and makeSimpleList then appends the
                    // follower headers after it.
                    listSegments.add(new FollowersCards(FollowersCards.TypeCard.TextForRequestFollower));
                    //add data
                    for (int i = 0; i < userInfoList.size(); i++) {
                        UserInfo userInfo = userInfoList.get(i);
                        listSegments.add(new FollowersCards(Integer.parseInt(userInfo.getUserId()), userInfo.getName(), userInfo.getIcon(), userInfo.getPhone(), FollowersCards.TypeCard.RequestFollower));
                    }
                    makeSimpleList();
                    followersAdapter.notifyDataSetChanged();
                }
                finishUpdating();
            }
        }
    }

    /**
     * Returns true only when there are exactly finish - start + 1 users and user i matches the
     * card at start + i by name and icon. With start 1 and finish 0 an empty user list counts as
     * equal, because the loop never runs and result stays true.
     */
    public boolean checkForEquals(int start, int finish, List<UserInfo> userInfoList){
        //check exist item listSegments in listInFragment

        boolean result = true;
        if (userInfoList.size() == (finish - start + 1)) {
            for (int i = 0; i < userInfoList.size(); i++) {

                String nameFromFragment = userInfoList.get(i).getName();
                String nameListSegment = listSegments.get(i+start).getName();
                if (nameFromFragment.equals(nameListSegment)) {

                    if (!checkIcons(userInfoList.get(i).getIcon(), listSegments.get(i + start).getIcon())) {
                        result = false;
                        break;
                    }
                } else {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Two null icons match; one null against a value does not.
     */
    public boolean checkIcons(String iconFromFragment, String iconFromListSegments){
        boolean result;

        if (iconFromFragment == null && iconFromListSegments == null){
            result = true;
        } else if (iconFromFragment != null && iconFromListSegments != null){
            result = iconFromFragment.equals(iconFromListSegments);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Only appends, so callers that want just the headers clear the list first.
     */
    public void makeSimpleList(){
        listSegments.add(new FollowersCards(FollowersCards.TypeCard.TextForFollower));
        listSegments.add(new FollowersCards(FollowersCards.TypeCard.TextForPremium));
    }

    public void getFoollowersData(){
        TruenessNetworkManager.getInstance(getContext().getApplicationContext()).getFollowerInfoUsers(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                if (successResponse != null) {
                    List<UserInfo> userInfoList = (List<UserInfo>) successResponse.getResponseObject();
                    sanitar(userInfoList, "reset followers");
                }

            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                // A failure resets the whole list to bare headers, dropping whatever the other
                // reply already filled in, and shows it without the loading layout.
                listSegments.clear();
                sanitar(null, "Not connection");
                finishUpdating();
                followersAdapter.notifyDataSetChanged();
                if (isResumed())
                    Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getRequestFollowers(){
        TruenessNetworkManager.getInstance(getContext().getApplicationContext()).getRequestFollowers(new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                if (successResponse != null) {
                    List<UserInfo> userInfoList = (List<UserInfo>) successResponse.getResponseObject();
                    sanitar(userInfoList, "reset requestFollowers");
                }
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {
                listSegments.clear();
                sanitar(null, "Not connection");
                finishUpdating();
                followersAdapter.notifyDataSetChanged();
                if (isResumed())
                    Toast.makeText(getActivity(), errorResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // listSegments is created with the field, so this branch runs on every resume and empties
        // both sections before the fetches refill them.
        if (listSegments != null) {
            listSegments.clear();
            makeSimpleList();
            followersAdapter.notifyDataSetChanged();
        }
        // The two requests start back to back and nothing here orders their replies.
        getFoollowersData();
        getRequestFollowers();
    }
}
