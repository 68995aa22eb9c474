/*
 * Feeds a RecyclerView from a list of FriendsElement rows, mapping each element's TypeCard to one
 * of five view types that pick a layout and a holder: header text, friend or invite, incoming
 * request, and an empty-state block. Binding fills in names, a letter icon and an optional round
 * profile photo. Request rows send accept or decline through TruenessNetworkManager and, on
 * success, ask the owning FriendsFragment to reload through rewriteData while it is resumed.
 * Friend rows record the long-pressed index before their context menu opens, and the fragment can
 * read it back through getCurrentPositionLongClick or getPosition.
 */
package net.obnovel.tracker.view.friends.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.HTTextUtils;
import com.dranetec.library.internal.consumer.models.FriendsElement;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.util.ImageUtils;
import net.obnovel.tracker.view.friends.FriendsFragment;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Stored by reference and never modified here, so changes the caller makes to this list show
     * up in getItemCount and in every later bind.
     */
    private List<FriendsElement> listSegments;
    /**
     * The owning fragment, whose analytics, isResumed, getContext and rewriteData are used by the
     * request-row callbacks.
     */
    private FriendsFragment parent;
    /**
     * Index of the last long-pressed friend or invite row, set just before its context menu opens;
     * it stays 0 until the first long press.
     */
    private int currentPositionLongClick;
    /**
     * Set through setPosition to the same value as currentPositionLongClick; it is not the index
     * passed to onBindViewHolder.
     */
    private int position;

    public FriendsAdapter(List<FriendsElement> listSegments, Context context, FriendsFragment parent) {
        this.listSegments = listSegments;
        this.mContext = context;
        this.parent = parent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Here parent is the RecyclerView's ViewGroup, which shadows the fragment field of the
        // same name. The view types come from getItemViewType: 0 header, 1 friend, 2 request, 3
        // invite, 4 empty state.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_text, parent, false);
            return new TextHolder(view);
        } else if (viewType == 1 || viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_standart_element, parent, false);
            return new Friend(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_request_element, parent, false);
            return new RequestFriend (view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.not_friends, parent, false);
            return new NotFriendsHolder (view);
        }
        // Any other type, such as the -1 that getItemViewType gives for an unmatched TypeCard,
        // yields no holder; onBindViewHolder skips null holders.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) return;

        if (holder instanceof TextHolder) {
            TextHolder textHolder = (TextHolder) holder;

            // Each of these three header cards picks its own string resource at size 22. A
            // SecondTextForFriend row also lands in TextHolder, but none of these checks matches
            // it, so its text is not set here.
            if (listSegments.get(position).getType() == FriendsElement.TypeCard.MainTextForFriends) {
                textHolder.segmentText.setText(mContext.getResources().getString(R.string.main_text_for_friend));
                textHolder.segmentText.setTextSize(22);
            }
            if (listSegments.get(position).getType() == FriendsElement.TypeCard.TextForMyInvites) {
                textHolder.segmentText.setText(mContext.getResources().getString(R.string.my_invite));
                textHolder.segmentText.setTextSize(22);
            }
            if (listSegments.get(position).getType() == FriendsElement.TypeCard.TextForRequestFriends) {
                textHolder.segmentText.setText(mContext.getResources().getString(R.string.request_to_friends));
                textHolder.segmentText.setTextSize(22);
            }
        } else if (holder instanceof RequestFriend) {
            RequestFriend friend = (RequestFriend) holder;

            friend.segmentName.setText(listSegments.get(position).getName());
            // Holders are recycled, so each bind first hides the photo and shows the letter icon,
            // then shows the photo only when this element has an icon; without the reset, a
            // previous row's photo could stay visible.
            friend.profileImageView.setVisibility(View.INVISIBLE);
            friend.imageView.setLetter(listSegments.get(position).getName());
            friend.imageView.setLetterColor(mContext.getResources().getColor(R.color.white));
            friend.imageView.setShapeColor(Color.BLACK);
            friend.imageView.setVisibility(View.VISIBLE);

            if (listSegments.get(position).getIcon() != null) {
                ImageUtils
                        .loadCircleImage(mContext, friend.profileImageView, listSegments.get(position).getIcon());
                friend.profileImageView.setVisibility(View.VISIBLE);
            }

            // The listeners capture this bind's position and read listSegments at that index when
            // clicked. Yes sends confirmSubscribe(userId, true), and No below sends false with the
            // same callbacks.
            friend.buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.analytics.logEvent("FriendsConfirmSubscribeClick", new Bundle());
                    TruenessNetworkManager
                            .getInstance(mContext.getApplicationContext())
                            .confirmSubscribe(listSegments.get(position).getUserId(),
                                    true, new DraneTecCallback() {
                                        @Override
                                        public void onSuccess(@NonNull SuccessResponse response) {
                                            // The response can arrive after the user has left the
                                            // screen; the isResumed check keeps rewriteData and
                                            // the toast from running on a fragment that is no
                                            // longer in the foreground.
                                            if (parent.isResumed()) parent.rewriteData();
                                        }

                                        @Override
                                        public void onError(@NonNull ErrorResponse errorResponse) {
                                            if (parent.isResumed()) {
                                                Toast.makeText(parent.getContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                }
            });
            friend.buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    parent.analytics.logEvent("FriendsNotConfirmSubscribeClick", new Bundle());
                    TruenessNetworkManager
                            .getInstance(mContext.getApplicationContext())
                            .confirmSubscribe(listSegments.get(position).getUserId(),
                                    false, new DraneTecCallback() {
                                        @Override
                                        public void onSuccess(@NonNull SuccessResponse response) {
                                            if (parent.isResumed()) parent.rewriteData();
                                        }

                                        @Override
                                        public void onError(@NonNull ErrorResponse errorResponse) {
                                            if (parent.isResumed()) {
                                                Toast.makeText(parent.getContext(), errorResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                }
            });

        } else if (holder instanceof Friend) {
            Friend friend = (Friend) holder;

            final String currentName;
            // A contact with an empty name falls back to its phone number, which then serves as
            // both the row label and the letter icon's source.
            if (HTTextUtils.isEmpty(listSegments.get(position).getName())) {
                currentName = listSegments.get(position).getPhone();
            } else {
                currentName = listSegments.get(position).getName();
            }
            friend.segmentName.setText(currentName);
            friend.profileImageView.setVisibility(View.INVISIBLE);
            friend.imageView.setLetter(currentName);
            friend.imageView.setLetterColor(mContext.getResources().getColor(R.color.white));
            friend.imageView.setShapeColor(Color.BLACK);
            friend.imageView.setVisibility(View.VISIBLE);

            if (listSegments.get(position).getIcon() != null) {
                ImageUtils
                        .loadCircleImage(mContext, friend.profileImageView, listSegments.get(position).getIcon());
                friend.profileImageView.setVisibility(View.VISIBLE);
            }
            // Returning false leaves the long press unconsumed, so Android goes on to show the
            // context menu that the Friend holder registered. The index is stored first so that
            // code handling the menu choice can look up the row.
            friend.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setPosition(position);
                    currentPositionLongClick = position;
                    return false;
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return listSegments.size();
    }

    /**
     * Maps a TypeCard to the view type used by onCreateViewHolder. For example, a RequestFriend
     * element gives 2, which inflates item_request_element into a RequestFriend holder. All four
     * header cards share 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (listSegments.get(position).getType() == FriendsElement.TypeCard.MainTextForFriends ||
                listSegments.get(position).getType() == FriendsElement.TypeCard.SecondTextForFriend ||
                listSegments.get(position).getType() == FriendsElement.TypeCard.TextForMyInvites ||
                listSegments.get(position).getType() == FriendsElement.TypeCard.TextForRequestFriends) {
            return 0;
        } else if (listSegments.get(position).getType() == FriendsElement.TypeCard.Friend) {
            return 1;
        } else if (listSegments.get(position).getType() == FriendsElement.TypeCard.RequestFriend) {
            return 2;
        } else if (listSegments.get(position).getType() == FriendsElement.TypeCard.InviteFriend) {
            return 3;
        } else if (listSegments.get(position).getType() == FriendsElement.TypeCard.NotFriend) {
            return 4;
        }
        return -1;
    }

    public class TextHolder extends RecyclerView.ViewHolder {
        TextView segmentText;

        public TextHolder(View itemView) {
            super(itemView);
            segmentText = itemView.findViewById(R.id.text_for_item);
        }
    }

    /**
     * Empty-state row; onBindViewHolder sets nothing on it, so it shows the not_friends layout as
     * inflated.
     */
    public class NotFriendsHolder extends RecyclerView.ViewHolder {
        LinearLayout notFriendsLayout;

        public NotFriendsHolder(View itemView) {
            super(itemView);
            notFriendsLayout = itemView.findViewById(R.id.not_friends_layout);
        }
    }

    /**
     * Incoming request row whose accept and decline buttons get fresh listeners on every bind.
     */
    public class RequestFriend extends RecyclerView.ViewHolder {
        TextView segmentName;
        MaterialLetterIcon imageView;
        ImageButton buttonYes;
        ImageButton buttonNo;
        ImageView profileImageView;

        public RequestFriend(View itemView) {
            super(itemView);
            segmentName = itemView.findViewById(R.id.mame_request_element);
            imageView = itemView.findViewById(R.id.image_request_element);
            profileImageView = itemView.findViewById(R.id.profileImageView);
            buttonYes = itemView.findViewById(R.id.buttonYes);
            buttonNo = itemView.findViewById(R.id.buttonNo);
        }
    }

    /**
     * Row for friends and invites that registers itself as the context-menu builder for its whole
     * item view.
     */
    public class Friend extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{
        TextView segmentName;
        MaterialLetterIcon imageView;
        ImageView profileImageView;

        public Friend(View itemView) {
            super(itemView);
            segmentName = itemView.findViewById(R.id.name_element);
            imageView = itemView.findViewById(R.id.image_element);
            profileImageView = itemView.findViewById(R.id.profileImageView);

            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Adds one item with group 0, id 103 and order 0; the selection goes to the host's
            // context-item handling, not to this adapter.
            menu.add(0, 103, 0, R.string.delete_place);
        }
    }

    /**
     * Returns the index recorded by the most recent long press on a friend or invite row.
     */
    public int getCurrentPositionLongClick() {
        return currentPositionLongClick;
    }

    public int getPosition() {
        return position;
    }


    public void setPosition(int position) {
        this.position = position;

    }
}
