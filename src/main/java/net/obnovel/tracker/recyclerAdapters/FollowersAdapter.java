/*
 * Shows a mixed list of follower cards in a RecyclerView: header texts, pending follower requests
 * with accept and decline buttons, and current followers with a long-press context menu.
 * getItemViewType maps each card's type to a number, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder fills the holder according to its class. Accept or
 * decline calls confirmSubscribe with the card's user id and, on success, calls onResume on the
 * parent fragment. A long press on a follower row records its position, exposed through
 * getCurrentPositionLongClick, and the row's context menu offers a single entry with id 103.
 */
package net.obnovel.tracker.recyclerAdapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.consumer.models.FollowersCards;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.List;
import java.util.Random;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.ImageUtils;
import net.obnovel.tracker.view.FollowerFragment;

public class FollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference as passed to the constructor; every position used below indexes this list
     * and getItemCount returns its size.
     */
    private List<FollowersCards> listSegments;
    /**
     * Position of the last long-pressed follower row; stays 0 until the first long press.
     */
    private int currentPositionLongClick;
    /**
     * Used to load icons, read the white color resource and reach the network manager through its
     * application context.
     */
    private Context mContext;
    /**
     * Its onResume is called after an accept or decline request succeeds.
     */
    private FollowerFragment parentFragment;

    /**
     * Holder for a pending request row; it has both a letter icon and a photo view, and binding
     * makes only one of them visible.
     */
    public class RequestFollowers extends RecyclerView.ViewHolder {
        TextView segmentName;
        MaterialLetterIcon imageView;
        ImageView profileImageView;
        ImageButton buttonYes;
        ImageButton buttonNo;

        public RequestFollowers(View view) {
            super(view);
            segmentName = view.findViewById(R.id.mame_request_element);
            imageView = view.findViewById(R.id.image_request_element);
            profileImageView = view.findViewById(R.id.profileImageView);
            buttonYes = view.findViewById(R.id.buttonYes);
            buttonNo = view.findViewById(R.id.buttonNo);
        }
    }

    /**
     * Holder for a follower row; it registers itself as the context menu listener for the whole
     * row view.
     */
    public class Follower extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView segmentName;
        MaterialLetterIcon imageView;
        ImageView profileImageView;

        public Follower(View view) {
            super(view);
            segmentName = view.findViewById(R.id.name_element);
            imageView = view.findViewById(R.id.image_element);
            profileImageView = view.findViewById(R.id.profileImageView);

            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Group 0, item id 103, order 0; the title is Russian for "Delete". The row it applies
            // to is the position stored by the long-click listener set in onBindViewHolder.
            menu.add(0, 103, 0, "Удалить");
        }
    }

    /**
     * Holder with a single text view, used for all three header card types.
     */
    public class TextHolder extends RecyclerView.ViewHolder {
        TextView segmentText;

        public TextHolder(View view) {
            super(view);
            segmentText = view.findViewById(R.id.text_for_item);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // view types come from getItemViewType: 0, 2, 3 are headers, 1 is a pending request
        if (viewType == 0 || viewType == 2 || viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
            return new TextHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request_element, parent, false);
            return new RequestFollowers(view);
        } else {
            // Type 4 (Follower) and the fallback type 5 both use the standard follower layout.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standart_element, parent, false);
            return new Follower(view);
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binding dispatches on holder class; onCreateViewHolder chose that class from the view
        // type, so the class and the card type agree.
        if(holder instanceof TextHolder) {
            TextHolder textHolder = (TextHolder) holder;
            // Header types 0, 2 and 3 map to exactly these three card types, so one branch always
            // sets the text; sizes are in sp.
            if (listSegments.get(position).getType() == FollowersCards.TypeCard.TextForRequestFollower) {
                // The Russian header texts read, in order, "Follower requests", "These users
                // receive data about your location" and "Share your location and get a week of
                // premium account free".
                textHolder.segmentText.setText("Заявки в подписчики");
                textHolder.segmentText.setTextSize(24);
            }
            if (listSegments.get(position).getType() == FollowersCards.TypeCard.TextForFollower) {
                textHolder.segmentText.setText("Данные пользователи получают данные о Вашем местоположении");
                textHolder.segmentText.setTextSize(22);
            }
            if (listSegments.get(position).getType() == FollowersCards.TypeCard.TextForPremium) {
                textHolder.segmentText.setText("Делитесь локацией и получайте неделю премиум аккаунта бесплатно");
                textHolder.segmentText.setTextSize(17);
            }
        } else if(holder instanceof RequestFollowers) {
            RequestFollowers requestHolder = (RequestFollowers) holder;
            requestHolder.segmentName.setText(listSegments.get(position).getName());
            // Both image views are hidden first because holders are recycled; exactly one is made
            // visible below.
            requestHolder.profileImageView.setVisibility(View.INVISIBLE);
            requestHolder.imageView.setVisibility(View.INVISIBLE);

            // A non-null icon is loaded as a circular photo; otherwise a letter icon built from
            // the name is shown.
            if(listSegments.get(position).getIcon() != null){
                ImageUtils.loadCircleImage(mContext,
                        requestHolder.profileImageView,
                        listSegments.get(position).getIcon());
                requestHolder.profileImageView.setVisibility(View.VISIBLE);
            } else {
                requestHolder.imageView.setLetter(listSegments.get(position).getName());
                requestHolder.imageView.setLetterColor(mContext.getResources().getColor(R.color.white));

                // A new Random on every bind gives the letter icon a new color each time the row
                // is rebound; alpha 255 is opaque, and each channel falls in 0..255 because
                // nextInt(256) excludes 256.
                Random rnd = new Random();
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

                requestHolder.imageView.setShapeColor(color);
                requestHolder.imageView.setVisibility(View.VISIBLE);
            }


            // The click reads the card at the position captured when the row was bound.
            requestHolder.buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Yes button sends true and the No button below sends false, each with the
                    // card's user id; onError does nothing.
                    TruenessNetworkManager.getInstance(mContext.getApplicationContext()).confirmSubscribe(listSegments.get(position).getUserId(), true, new DraneTecCallback() {
                        @Override
                        public void onSuccess(@NonNull SuccessResponse successResponse) {
                            // The adapter itself does not change its list here; it only calls the
                            // fragment's onResume.
                            parentFragment.onResume();
                        }

                        @Override
                        public void onError(@NonNull ErrorResponse errorResponse) {

                        }
                    });
                }
            });
            requestHolder.buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TruenessNetworkManager.getInstance(mContext.getApplicationContext()).confirmSubscribe(listSegments.get(position).getUserId(), false, new DraneTecCallback() {
                        @Override
                        public void onSuccess(@NonNull SuccessResponse successResponse) {
                            parentFragment.onResume();
                        }

                        @Override
                        public void onError(@NonNull ErrorResponse errorResponse) {
                        }
                    });
                }
            });

            if(listSegments.get(position).getIcon() != null){
                ImageUtils.loadCircleImage(mContext,
                        requestHolder.profileImageView,
                        listSegments.get(position).getIcon());
            }
        } else {
            // Any holder that is neither a header nor a request is a Follower, since
            // onCreateViewHolder builds one for every other view type.
            Follower followerHolder = (Follower) holder;
            followerHolder.segmentName.setText(listSegments.get(position).getName());
            followerHolder.profileImageView.setVisibility(View.INVISIBLE);
            followerHolder.imageView.setVisibility(View.INVISIBLE);

            if(listSegments.get(position).getIcon() != null){
                ImageUtils.loadCircleImage(mContext,
                        followerHolder.profileImageView,
                        listSegments.get(position).getIcon());
                followerHolder.profileImageView.setVisibility(View.VISIBLE);
            } else {
                followerHolder.imageView.setLetter(listSegments.get(position).getName());
                followerHolder.imageView.setLetterColor(mContext.getResources().getColor(R.color.white));

                Random rnd = new Random();
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

                followerHolder.imageView.setShapeColor(color);
                followerHolder.imageView.setVisibility(View.VISIBLE);
            }
            followerHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Stores the bind-time position so getCurrentPositionLongClick can report
                    // which row the context menu belongs to.
                    currentPositionLongClick = position;
                    // Returning false leaves the long press unconsumed, so the view still goes on
                    // to show the context menu built by Follower.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every card, headers included, so header rows take up positions in the list.
        return listSegments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These numbers must match onCreateViewHolder: 0, 2 and 3 give header rows, 1 a request
        // row, and 4 or the fallback 5 a follower row. For example, a TextForPremium card returns
        // 3 and gets a TextHolder.
        if (listSegments.get(position).getType() == FollowersCards.TypeCard.TextForRequestFollower)
            return 0;
        else if (listSegments.get(position).getType() == FollowersCards.TypeCard.RequestFollower)
            return 1;
        else if (listSegments.get(position).getType() == FollowersCards.TypeCard.TextForFollower)
            return 2;
        else if (listSegments.get(position).getType() == FollowersCards.TypeCard.TextForPremium)
            return 3;
        else if (listSegments.get(position).getType() == FollowersCards.TypeCard.Follower)
            return 4;
        else
            return 5;
    }

    /**
     * Returns 0 if no follower row has been long-pressed yet.
     */
    public int getCurrentPositionLongClick() {
        return currentPositionLongClick;
    }

    /**
     * Stores the list, context and fragment as given; the list must be non-null because
     * getItemCount reads its size.
     */
    public FollowersAdapter(List<FollowersCards> listSegments, Context mContext, FollowerFragment parentFragment) {
        this.listSegments = listSegments;
        this.mContext = mContext;
        this.parentFragment = parentFragment;
    }
}
