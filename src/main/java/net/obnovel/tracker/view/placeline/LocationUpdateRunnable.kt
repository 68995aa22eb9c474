/*
 * Builds a display label for one LastLocation and hands it to the UI thread. It geocodes the
 * position through the fragment, then appends a tag taken from the place field. Finally it posts a
 * LocationTextRunnable to the main looper, so the view itself is only written there. run does not
 * switch threads itself, so the geocoding runs on whatever thread executes it.
 */
package net.obnovel.tracker.view.placeline

import android.os.Handler
import android.os.Looper

import com.dranetec.library.internal.consumer.models.LastLocation

import net.obnovel.tracker.R

internal class LocationUpdateRunnable(private val fragment: PlaceLineMapFragment, private val selectedLocation: LastLocation) : Runnable {

    override fun run() {
        //region Get the geo coder address
        var locationStr = fragment.geoCoder(selectedLocation.position)

        //region Get the special location info
        //region Home
        if (selectedLocation.place != null) {
            // A place containing the expectedHome marker gets the text after its last occurrence,
            // trimmed. For example, a place of "<expectedHome> Mom" appends " (<home> Mom)". The
            // !! on context throws if the fragment has none.
            if (selectedLocation.place!!.contains(fragment.context!!.getString(R.string.expectedHome))) {
                var locationName = selectedLocation.place!!
                locationName = locationName.substringAfterLast(fragment.context!!.getString(R.string.expectedHome)).trim()
                locationStr = locationStr + " (${fragment.context!!.getString(R.string.home)} " + locationName + ")"
                //endregion
                //region Office
            } else if (selectedLocation.place!!.contains(fragment.context!!.getString(R.string.expectedOffice))) {
                var locationName = selectedLocation.place!!
                locationName = locationName.substringAfterLast(fragment.context!!.getString(R.string.expectedOffice)).trim()
                locationStr = locationStr + " (${fragment.context!!.getString(R.string.office)} " + locationName + ")"
                //endregion
            } else {
                // Any other non-null place is appended in parentheses unchanged.
                locationStr = locationStr + " (" + selectedLocation.place + ")"
            }
        }
        //endregion
        //endregion

        Handler(Looper.getMainLooper()).post(LocationTextRunnable(fragment, locationStr))
    }

}
