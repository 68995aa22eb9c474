/*
 * Shows a list of Place objects as rows with a place icon, the place name and, for popular places,
 * a plus marker. A tap on a row calls one of the two ItemClickListener callbacks with the row
 * position, chosen by the place's type. A long press first stores the row position in two fields
 * and then lets the view build its context menu with two items. Code that handles the chosen menu
 * item can read getCurrentPositionLongClick to learn which row was pressed. The list is kept by
 * reference, and getItemCount reads its size on each call.
 */
package net.obnovel.tracker.view.places.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obnovel.tracker.R;
import net.obnovel.tracker.model.Place;

public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private Fragment fragment;
    private ItemClickListener placeClickListener, popularAddClickListener;
    private List<Place> listSegments;
    /**
     * A long press writes the same row position into both fields, and nothing resets them, so they
     * keep the last long-pressed row until the next long press.
     */
    private int position, currentPositionLongClick;

    public interface ItemClickListener {
        void onItemClickListener(int position);
    }

    public PlacesAdapter(List<Place> listSegments, Context mContext, Fragment fragment,
                         ItemClickListener placeClickListener,
                         ItemClickListener popularAddClickListener) {
        this.listSegments = listSegments;
        this.mContext = mContext;
        this.fragment = fragment;
        this.placeClickListener = placeClickListener;
        this.popularAddClickListener = popularAddClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout's params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standart_element, parent, false);
        // Every row gets this one holder type whatever viewType is, which is what makes the cast
        // in onBindViewHolder hold.
        RecyclerView.ViewHolder vh = new PlacesAdapter.PlaceCard(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final PlaceCard placeCard = (PlaceCard) holder;

        // The icon is set again on each bind, so a recycled row never keeps another image.
        placeCard.imageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.ic_place_black_48dp));

        placeCard.imageView.setVisibility(View.VISIBLE);

        // Returning false leaves the long click unconsumed, so the view goes on to open the
        // context menu that PlaceCard registered; the position is stored before that menu appears.
        placeCard.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setPosition(position);
                currentPositionLongClick = position;
                return false;
            }
        });

        placeCard.segmentName.setText(listSegments.get(position).getName());

        // The place type chooses both the plus marker and which callback a tap reaches, e.g. a
        // PopularPlace at position 3 calls popularAddClickListener with 3, any other type calls
        // placeClickListener with 3.
        if (listSegments.get(position).getType() == Place.TypePlace.PopularPlace) {

            // Show Plus Button, when Adapter have set Popular Place
            placeCard.imagePlus.setVisibility(View.VISIBLE);
            placeCard.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popularAddClickListener.onItemClickListener(position);
                }
            });

        } else {
            // A reused row may still show the plus of a popular place.
            placeCard.imagePlus.setVisibility(View.GONE);
            placeCard.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeClickListener.onItemClickListener(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listSegments.size();
    }

    /**
     * Registers itself on its row as the context-menu creator, so every row offers the same menu
     * on long press.
     */
    public class PlaceCard extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView segmentName;
        ImageView imageView, imagePlus;

        public PlaceCard(View v) {
            super(v);
            segmentName = v.findViewById(R.id.name_element);
            imageView = v.findViewById(R.id.profileImageView);
            imagePlus = v.findViewById(R.id.plus);
            v.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            // Group 0 and order 0 for both items; 101 (delete) and 102 (change) are the item ids a
            // menu selection reports back.
            menu.add(0, 101, 0, R.string.delete_place);
            menu.add(0, 102, 0, R.string.change_place);

        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Read by menu handling to map a selected item back to the row that was long-pressed.
     */
    public int getCurrentPositionLongClick() {
        return currentPositionLongClick;
    }

    public void setCurrentPositionLongClick(int currentPositionLongClick) {
        this.currentPositionLongClick = currentPositionLongClick;
    }
}
