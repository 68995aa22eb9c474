/*
 * Shows one row per follower card with two switches that mirror, for a single shared Place,
 * whether that user is included in its arrivals and in its leaves. Binding fills the switches from
 * the Place with their listeners detached, then attaches listeners that send a subscribeToPlace
 * request carrying both switch states. While a request is pending both switches are locked. On
 * success the changed flag is written into the Place, and on error the toggled switch is set back
 * silently. Each holder records the user it is currently bound to, so a late callback can tell
 * whether its row has since been re-bound.
 */
package net.obnovel.tracker.view.places.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranetec.library.callbacks.DraneTecCallback;
import com.dranetec.library.internal.common.util.UserPreferencesImpl;
import com.dranetec.library.internal.consumer.models.FollowersCards;
import com.dranetec.library.internal.transmitter.trueness.TruenessNetworkManager;
import com.dranetec.library.internal.transmitter.trueness.models.RequestSubscribeToPlace;
import com.dranetec.library.models.ErrorResponse;
import com.dranetec.library.models.SuccessResponse;

import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.model.Place;

public class PlacesEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The same Place instance serves every row: binding reads arrivesInclude and leavesInclude,
     * and only successful requests write to it through setArrives and setLeaves.
     */
    Place place;
    private ItemClickListener itemClickListener;
    private List<FollowersCards> listSegments;

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }

    public PlacesEditorAdapter(List<FollowersCards> listSegments, Context mContext, Place place) {
        this.listSegments = listSegments;
        this.mContext = mContext;
        this.place = place;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_place_notification, parent, false);
        return new PlaceNotification(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        final PlaceNotification holder = (PlaceNotification) viewHolder;

        holder.segmentName.setText(listSegments.get(position).getName());
        // Kept final so the listeners and their callbacks refer to the user this bind was for,
        // even after the holder moves on to another user.
        final int userId = listSegments.get(position).getUserId();
        holder.userId = userId;

        // A recycled row still has the listeners of its previous user; drop them before restoring the states
        holder.comeIn.setOnCheckedChangeListener(null);
        holder.comeOut.setOnCheckedChangeListener(null);

        // These calls only show the stored state. With a listener still attached, binding a row
        // that showed an arriving user to one that doesn't would fire a request for the new user.
        if (place.arrivesInclude(userId)) {
            holder.comeIn.setChecked(true);
        } else {
            holder.comeIn.setChecked(false);
        }

        if (place.leavesInclude(userId)) {
            holder.comeOut.setChecked(true);
        } else {
            holder.comeOut.setChecked(false);
        }

        // Each bind creates new listeners that capture this holder and this userId.
        holder.comeIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Kept so onError can attach this same listener again after its silent revert.
                final CompoundButton.OnCheckedChangeListener listener = this;
                // Both switches lock, not only the toggled one, so a second request cannot start
                // while one is pending; setClickable stops taps, not setChecked calls from code.
                holder.comeIn.setClickable(false);
                holder.comeOut.setClickable(false);

                // The request sends the new arrive value and the leave switch's current state as a
                // pair, e.g. turning arrive on while leave is on sends (true, true).
                TruenessNetworkManager.getInstance(mContext.getApplicationContext()).
                        subscribeToPlace(new RequestSubscribeToPlace(
                                        UserPreferencesImpl.getInstance(mContext.getApplicationContext()).getTruenessSecretKey(),
                                        userId,
                                        place.getPlaceId(),
                                        isChecked,
                                        holder.comeOut.isChecked()),
                                new DraneTecCallback() {
                                    @Override
                                    public void onSuccess(@NonNull SuccessResponse response) {
                                        // The Place changes only after the server accepts, so a
                                        // later bind shows the confirmed state rather than the
                                        // tapped one.
                                        place.setArrives(userId, isChecked);
                                        // Both switches unlock once the reply arrives, whichever
                                        // switch was toggled.
                                        holder.comeIn.setClickable(true);
                                        holder.comeOut.setClickable(true);
                                    }

                                    @Override
                                    public void onError(@NonNull ErrorResponse errorResponse) {
                                        // On failure this switch returns to its previous state,
                                        // without a new request, and both become clickable again.
                                        // The other switch is left as it was. A row re-bound to
                                        // another user meanwhile already shows that user's state.
                                        if (holder.userId == userId) {
                                            holder.comeIn.setOnCheckedChangeListener(null);
                                            // !isChecked is the state before the tap, e.g. a
                                            // failed attempt to turn arrive on shows it off again.
                                            holder.comeIn.setChecked(!isChecked);
                                            holder.comeIn.setOnCheckedChangeListener(listener);
                                        }
                                        holder.comeIn.setClickable(true);
                                        holder.comeOut.setClickable(true);
                                    }
                                });
            }
        });

        holder.comeOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                final CompoundButton.OnCheckedChangeListener listener = this;
                holder.comeIn.setClickable(false);
                holder.comeOut.setClickable(false);

                // Same request with the roles swapped: the arrive switch's current state and the
                // new leave value, e.g. turning leave off while arrive is on sends (true, false).
                TruenessNetworkManager.getInstance(mContext.getApplicationContext()).
                        subscribeToPlace(new RequestSubscribeToPlace(
                                        UserPreferencesImpl.getInstance(mContext.getApplicationContext()).getTruenessSecretKey(),
                                        userId,
                                        place.getPlaceId(),
                                        holder.comeIn.isChecked(),
                                        isChecked),
                                new DraneTecCallback() {
                                    @Override
                                    public void onSuccess(@NonNull SuccessResponse response) {
                                        // Only the leave flag is written, since the arrive flag
                                        // was not changed by this tap.
                                        place.setLeaves(userId, isChecked);
                                        holder.comeIn.setClickable(true);
                                        holder.comeOut.setClickable(true);
                                    }

                                    @Override
                                    public void onError(@NonNull ErrorResponse errorResponse) {
                                        // On failure only the leave switch is reverted, without a
                                        // new request, before both are re-enabled; not on a row
                                        // re-bound to another user meanwhile.
                                        if (holder.userId == userId) {
                                            holder.comeOut.setOnCheckedChangeListener(null);
                                            // Shows the state before the tap again, e.g. a failed
                                            // attempt to turn leave off shows it on.
                                            holder.comeOut.setChecked(!isChecked);
                                            holder.comeOut.setOnCheckedChangeListener(listener);
                                        }
                                        holder.comeIn.setClickable(true);
                                        holder.comeOut.setClickable(true);
                                    }
                                });
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per follower card; the Place itself adds no rows.
        return listSegments.size();
    }

    /**
     * Holds the row's name label and its two switches, looked up once when the row is created and
     * reused on every bind.
     */
    public class PlaceNotification extends RecyclerView.ViewHolder {
        TextView segmentName;
        SwitchCompat comeIn, comeOut;
        /** The user the row is bound to now. */
        int userId;

        public PlaceNotification(View v) {
            super(v);
            segmentName = v.findViewById(R.id.nameSubscribeInPlaceEditor);
            comeIn = v.findViewById(R.id.switch_come_in);
            comeOut = v.findViewById(R.id.switch_come_out);
        }
    }
}
