/*
 * Backs a RecyclerView of users in which position 0 is a fixed "add new" entry and the user at
 * list index i appears at position i + 1, so every position-based call adds or subtracts one.
 * Lists are replaced through updateUserList, which triggers a full rebind, while
 * updateSelectedItem moves a single highlight and rebinds only the rows it touches. Row clicks
 * reach the registered ClickListener with the adapter position.
 */
package net.obnovel.tracker.view.placeline.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.dranetec.library.internal.consumer.models.LastLocation;
import com.dranetec.library.internal.consumer.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.ImageUtils;
import net.obnovel.tracker.view.component_view.ClickListener;

/**
 * Adapter to provide the list of users, with an "add new" item at position 0
 */
public class UserItemAdapter extends RecyclerView.Adapter<UserItemAdapter.ViewHolder> {
    private ClickListener clickListener;
    private List<UserInfo> listSegments = new ArrayList<>();
    private List<LastLocation> lastLocationList = new ArrayList<>();
    private Context context;
    /**
     * Adapter position of the highlighted row; 0 points at the "add new" row, which
     * onBindViewHolder never highlights, so 0 also means no user is highlighted.
     */
    private int selected = 0;  // Selected Item from the Friends List

    public UserItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public UserItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        view = layoutInflater.inflate(R.layout.item_user, parent, false);
        return new UserItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserItemAdapter.ViewHolder holder, int position) {
        // Sets values to the various Views of the ViewHolder
        if (position == 0) {
            // Holders are recycled, so each branch sets visibility, image and background itself;
            // otherwise a row that showed a user could keep that user's letter icon or highlight.
            // The row background must be a GradientDrawable for these casts.
            holder.letterImageView.setVisibility(View.GONE);
            holder.profileImageView.setImageResource(R.drawable.addnew);
            ((GradientDrawable) holder.userItemLayout.getBackground()).setColor(ContextCompat
                    .getColor(context, android.R.color.transparent));

        } else {
            // If the User is selected then highlight them
            if (position == selected) {
                ((GradientDrawable) holder.userItemLayout.getBackground()).setColor(ContextCompat
                        .getColor(context, R.color.colorBtnColor));
            } else {
                ((GradientDrawable) holder.userItemLayout.getBackground()).setColor(ContextCompat
                        .getColor(context, android.R.color.transparent));
            }

            // Shift by one for the "add new" row: position 1 reads index 0.
            UserInfo userInfo = listSegments.get(position - 1);
            holder.letterImageView.setVisibility(View.VISIBLE);

            String userName = userInfo.getName();
            holder.letterImageView.setLetter(userName);
            holder.letterImageView.setLetterSize(20);
            holder.letterImageView.setLetterTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.letterImageView.setLetterColor(context.getResources().getColor(R.color.white));
            holder.letterImageView.setShapeColor(context.getResources().getColor(R.color.colorBtnColor));

            // ImageView valued could be set from the icon URL
            if (userInfo.getIcon() != null) {
                ImageUtils.loadCircleImage(context, holder.profileImageView, userInfo.getIcon());
            } else {
                // Cleared so a recycled holder does not keep the previous user's picture.
                holder.profileImageView.setImageDrawable(null);
            }
        }
    }


    @Override
    public int getItemCount() {
        // One more than the user count, so an empty list still shows the "add new" row.
        return listSegments.size() + 1;
    }


    public UserInfo getItemUserInfo(int position) {
        // Expects an adapter position of 1 or more, as passed to the click listener; position 3
        // returns the user at index 2.
        return listSegments.get(position - 1);
    }

    public UserInfo getItemUserInfoById(String id) {
        // Linear scan; with duplicate ids the first match wins, and null is returned when none
        // matches.
        for (UserInfo user : listSegments) {
            if (user.getUserId().equals(id)) {
                return user;
            }
        }
        return null;
    }

    public int getPositionById(String id) {
        // Returns an adapter position, so index 0 gives 1; 0 is returned for an unknown id, which
        // selects the unhighlighted "add new" row.
        for (int i = 0; i < listSegments.size(); i++) {
            if (listSegments.get(i).getUserId().equals(id)) {
                return i + 1;
            }
        }
        return 0;
    }

    public LastLocation getItemLastLocations(String id) {
        // Searches the locations set by the two-list updateUserList; the first entry with that
        // user id is returned, otherwise null.
        for (LastLocation location : lastLocationList) {
            if (location.getUserId().equals(id)) {
                return location;
            }
        }
        return null;
    }


    public void updateUserList(List<UserInfo> listSegments) {
        // Copies the given elements into the adapter's own list; the locations and the selected
        // position are left as they were.
        this.listSegments.clear();
        this.listSegments.addAll(listSegments);
        notifyDataSetChanged();
    }

    public void updateUserList(List<UserInfo> listSegments, List<LastLocation> lastLoc) {
        this.listSegments.clear();
        this.listSegments.addAll(listSegments);
        this.lastLocationList.clear();
        this.lastLocationList.addAll(lastLoc);
        notifyDataSetChanged();
    }

    public void updateSelectedItem(int position) {
        // The old row is rebound first so its highlight is cleared, then the new one is
        // highlighted. With selected 2 and a call for 3, rows 2 and 3 are rebound; a position at
        // or past getItemCount (5 with three users) is stored but not rebound.
        notifyItemChanged(selected);
        selected = position;
        if (selected < getItemCount()) {
            notifyItemChanged(selected);
        }
    }

    public void updateSelectedItem(String id) {
        // An unknown id maps to 0, so the highlight moves to no user.
        int pos = getPositionById(id);
        notifyItemChanged(selected);
        selected = pos;
        if (selected < getItemCount()) {
            notifyItemChanged(selected);
        }
    }

    public void setOnClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public List<UserInfo> getListSegments() {
        // Returns the adapter's own list; changes made through it are not followed by a rebind.
        return listSegments;
    }

    // Class for the ViewHolder that will hold the Views that will be visible in the List
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView profileImageView;
        FrameLayout userItemLayout;
        MaterialLetterIcon letterImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            profileImageView = itemView.findViewById(R.id.profileImageView);
            letterImageView = itemView.findViewById(R.id.letterImageView);
            userItemLayout = itemView.findViewById(R.id.userItemLayout);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position still counts the "add new" row, so 0 means that row and users start
                // at 1; it can be RecyclerView.NO_POSITION (-1) while a layout is pending.
                clickListener.itemClicked(v, getAdapterPosition());
            }

        }
    }

}
