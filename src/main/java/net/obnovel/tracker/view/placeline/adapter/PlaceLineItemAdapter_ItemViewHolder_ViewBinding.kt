/*
 * Fills all nine lateinit view fields of ItemViewHolder from the source view by id. Each lookup
 * throws when a view is missing or is not of the expected class. ButterKnife.bind finds this class
 * by the holder's binary name with _ViewBinding added, and the constructor does every assignment,
 * so all fields are set before the holder's init registers its click listener. unbind clears only
 * the stored target and leaves the holder's fields pointing at their views.
 */
package net.obnovel.tracker.view.placeline.adapter

import android.support.annotation.UiThread
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import net.obnovel.tracker.R

class `PlaceLineItemAdapter$ItemViewHolder_ViewBinding` @UiThread
constructor(target: PlaceLineItemAdapter.ItemViewHolder, source: View) : Unbinder {
    private var target: PlaceLineItemAdapter.ItemViewHolder?=null

    init {

        this.target = target

        // The assignments are independent lookups, so their order does not need to match the
        // declaration order in ItemViewHolder.
        target.staticMapView = Utils.findRequiredViewAsType<ImageView>(source, R.id.staticMapView, "field 'staticMapView'", ImageView::class.java)
        target.maxSpeedView = Utils.findRequiredViewAsType<TextView>(source, R.id.maxSpeedView, "field 'maxSpeedView'", TextView::class.java)
        target.shareImage = Utils.findRequiredViewAsType<ImageView>(source, R.id.shareImage, "field 'shareImage'", ImageView::class.java)
        target.incidentLayout = Utils.findRequiredViewAsType<LinearLayout>(source, R.id.incidentLayout, "field 'incidentLayout'", LinearLayout::class.java)
        target.placeLineStateImageView = Utils.findRequiredViewAsType<ImageView>(source, R.id.placeLineStateImageView, "field 'placeLineStateImageView'", ImageView::class.java)
        target.titlePlaceView = Utils.findRequiredViewAsType<TextView>(source, R.id.titlePlaceView, "field 'titlePlaceView'", TextView::class.java)
        target.loaderSnapshot = Utils.findRequiredViewAsType<ProgressBar>(source, R.id.loaderSnapshot, "field 'loaderSnapshot'", ProgressBar::class.java)
        target.timeStampPlaceView = Utils.findRequiredViewAsType<TextView>(source, R.id.timeStampPlaceView, "field 'timeStampPlaceView'", TextView::class.java)
        target.midSpeedView = Utils.findRequiredViewAsType<TextView>(source, R.id.midSpeedView, "field 'midSpeedView'", TextView::class.java)
    }

    override fun unbind() {
        // A null target means unbind already ran, so a second call throws IllegalStateException.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
    }
}
