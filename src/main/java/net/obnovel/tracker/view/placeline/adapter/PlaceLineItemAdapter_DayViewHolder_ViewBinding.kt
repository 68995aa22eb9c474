/*
 * Sets DayViewHolder's two header views from the source view by id during construction, and throws
 * if a view is missing or has the wrong class. ButterKnife.bind finds this class through the
 * holder's binary name with _ViewBinding added. unbind clears only the stored target.
 */
package net.obnovel.tracker.view.placeline.adapter

import android.support.annotation.UiThread
import android.view.View
import android.widget.TextView

import butterknife.Unbinder
import butterknife.internal.Utils

import net.obnovel.tracker.R

class `PlaceLineItemAdapter$DayViewHolder_ViewBinding` @UiThread
constructor(target: PlaceLineItemAdapter.DayViewHolder, source: View) : Unbinder {
    private var target: PlaceLineItemAdapter.DayViewHolder?=null

    init {

        this.target = target

        target.dayTextView = Utils.findRequiredViewAsType<TextView>(
                source, R.id.dayTextView, "field 'dayTextView'", TextView::class.java)
        target.howRouteTextView = Utils.findRequiredViewAsType<TextView>(source, R.id.howRouteTextView, "field 'howRouteTextView'", TextView::class.java)
    }

    override fun unbind() {
        // A null target means unbind already ran, so a second call throws.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null
    }
}
