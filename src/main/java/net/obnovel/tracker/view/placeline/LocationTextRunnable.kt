/*
 * Sets the fragment's location view text to the given string.
 */
package net.obnovel.tracker.view.placeline

internal class LocationTextRunnable(private val fragment: PlaceLineMapFragment, private val locationStr: String) : Runnable {
    override fun run() {
        fragment.locationView.text = locationStr
    }

}
