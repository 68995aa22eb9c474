/*
 * Sets PremiumViewHolder's one button from the source view when ButterKnife.bind constructs this
 * class, which it finds by the holder's name; unbind clears only the stored target and throws if
 * called again.
 */
package net.obnovel.tracker.view.placeline.adapter

import android.support.annotation.UiThread
import android.view.View
import android.widget.Button

import butterknife.Unbinder
import butterknife.internal.Utils

import net.obnovel.tracker.R

class `PlaceLineItemAdapter$PremiumViewHolder_ViewBinding` @UiThread
constructor(target: PlaceLineItemAdapter.PremiumViewHolder, source: View) : Unbinder {
    private var target: PlaceLineItemAdapter.PremiumViewHolder?=null

    init {

        this.target = target

        target.buyPremiumView = Utils.findRequiredViewAsType<Button>(source, R.id.buyPremiumView, "field 'buyPremiumView'", Button::class.java)
    }

    override fun unbind() {
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

        this.target = null
    }
}
