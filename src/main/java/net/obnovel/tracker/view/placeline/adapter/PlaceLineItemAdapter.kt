/*
 * Builds a RecyclerView list of place-line entries in which date header rows sit between location
 * rows, with an optional premium row at the end. replacePlaceLineList copies the new locations
 * into locationList, then initTypeList rebuilds allItems (the view type of each adapter position)
 * and dayMap (header text keyed by adapter position), and only then notifies the view, so both
 * tables are current before any bind. Binding turns an adapter position into a location index by
 * subtracting the number of header positions below it. Each location row looks up its address on a
 * background thread through Geocoder and posts the title back to the main looper. The route map
 * and speeds are shown only for entries whose motion type is not 1.
 */
package net.obnovel.tracker.view.placeline.adapter

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.dranetec.library.internal.transmitter.trueness.models.ResponceListLocations

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import net.obnovel.tracker.R
import net.obnovel.tracker.util.MapUtil
import net.obnovel.tracker.util.ShareUtil
import net.obnovel.tracker.view.component_view.ClickListener
import net.obnovel.tracker.view.placeline.PlaceLineListFragment
import net.obnovel.tracker.view.settings.PremiumActivity

class PlaceLineItemAdapter(private val context: Context, var fragment: Fragment) : RecyclerView.Adapter<PlaceLineItemAdapter.ViewHolder>() {

    /**
     * View type for each adapter position, either TYPE_DAY or TYPE_ITEM; its size is the row count
     * while no premium row is shown.
     */
    private val allItems: ArrayList<Int>
    /**
     * Header text keyed by the adapter position of each TYPE_DAY row; getLocation and
     * getNewPosition count every key below a position as one header to skip.
     */
    private val dayMap: HashMap<Int, String>

    var clickListener: ClickListener? = null
    /**
     * Starts as an empty ArrayList, which replacePlaceLineList clears and refills in place through
     * a cast to ArrayList.
     */
    var locationList: List<ResponceListLocations> = ArrayList()
    /**
     * When false, itemCount grows by one and the last position becomes TYPE_PREMIUM; initTypeList
     * sets it back to true.
     */
    var hasPremium = true

    init {
        this.allItems = ArrayList()
        this.dayMap = HashMap()
    }

    /**
     * Walks locationList in order and appends a header before the first entry, one TYPE_ITEM per
     * entry, and a header between entries i and i+1 when their start days of month differ. For
     * example, three entries that started on the 5th, 5th and 4th give [DAY, ITEM, ITEM, DAY,
     * ITEM] with dayMap keys 0 and 3. An empty list leaves both tables empty.
     */
    private fun initTypeList() {
        hasPremium = true
        allItems.clear()
        dayMap.clear()
        for (i in 0 until locationList.size) {
            if (i == 0) {
                allItems.add(TYPE_DAY)
                var currentTime = System.currentTimeMillis()
                val placelineTime = locationList[0].endLongAtString
                // 300000 ms is five minutes: if the newest entry ended less than that before now,
                // the first header uses the "now" string; otherwise it shows the entry's start as
                // weekday, day and short month.
                if (currentTime - placelineTime < 300000) {

                    dayMap[0] = context.getString(R.string.placeLineMonthNow)
                } else {
                    val formatPlaceLine = SimpleDateFormat("EEEE, dd MMM", Locale.getDefault())
                    dayMap[0] = context.getString(R.string.placeLineMonthPreviously, formatPlaceLine.format(locationList[0].startedAtString))
                }
            }
            allItems.add(TYPE_ITEM)
            if (i + 1 < locationList.size) {

                // When the first entry is that recent, a header dated by the second entry always
                // follows it at position 2 (after header 0 and item 1), whatever the day; continue
                // skips the day comparison so this pair gets no second header.
                if (i == 0) {
                    var currentTime = System.currentTimeMillis()
                    val placelineTime = locationList[0].endLongAtString
                    if (currentTime - placelineTime < 300000) {
                        allItems.add(TYPE_DAY)
                        val formatDayLine = SimpleDateFormat("EEEE, dd MMM", Locale.getDefault())
                        dayMap[2] = context.getString(R.string.placeLineMonthPreviously, formatDayLine.format(locationList[i + 1].startedAtString))
                        continue
                    }
                }

                // Adjacent entries are compared by the day of month of their start times, entry
                // i+1 against entry i.
                val cal1 = Calendar.getInstance()
                cal1.timeInMillis = locationList[i + 1].startedLongAtString
                val day1 = cal1[Calendar.DAY_OF_MONTH]

                val cal2 = Calendar.getInstance()
                cal2.timeInMillis = locationList[i].startedLongAtString
                val day2 = cal2[Calendar.DAY_OF_MONTH]

                if (day1 != day2) {
                    allItems.add(TYPE_DAY)
                    val formatPlaceLine = SimpleDateFormat("EEEE, dd MMM", Locale.getDefault())
                    // The key is the header's own position, which is the index just appended.
                    dayMap[allItems.size - 1] = formatPlaceLine.format(locationList[i + 1].startedAtString)
                }
            }
        }

    }

    /**
     * Inflates the layout that matches the type from getItemViewType; any other type falls to a
     * base ViewHolder built with a null view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        when (viewType) {
            TYPE_ITEM -> {
                val v1 = LayoutInflater.from(parent.context).inflate(R.layout.item_placeline, parent, false)
                viewHolder = ItemViewHolder(v1)

            }
            TYPE_DAY -> {
                val v2 = LayoutInflater.from(parent.context).inflate(R.layout.item_day, parent, false)
                viewHolder = DayViewHolder(v2)
            }
            TYPE_PREMIUM -> {
                val v3 = LayoutInflater.from(parent.context).inflate(R.layout.item_premium, parent, false)
                viewHolder = PremiumViewHolder(v3)
            }
            else ->{
                viewHolder = ViewHolder(null)
            }


        }
        return viewHolder
    }

    /**
     * Turns an adapter position into a locationList index by subtracting one for each header
     * position below it. For example, with headers at 0 and 3, position 4 has two headers below it
     * and maps to index 2.
     */
    fun getLocation(pos: Int): ResponceListLocations {
        var pos = pos
        val iList = (0 until pos).filter { dayMap.containsKey(it) }
        for (t in iList) {
            pos--
        }
        return locationList[pos]
    }

    /**
     * Does the same conversion as getLocation but returns the index itself; with headers at 0 and
     * 3, position 2 gives 1.
     */
    fun getNewPosition(pos: Int): Int {
        var pos = pos
        val iList = (0 until pos).filter { dayMap.containsKey(it) }
        for (t in iList) {
            pos--
        }
        return pos
    }

    /**
     * Reads locationList directly, for callers that already hold a list index and not an adapter
     * position.
     */
    fun getLocationByPosLocation(pos: Int): ResponceListLocations {
        return locationList[pos];
    }

    /**
     * Uses the string with only timeinterval0 when the duration text is exactly "0", and otherwise
     * the string that joins timeinterval with the duration.
     */
    private fun locationInterval(location: ResponceListLocations): String {
        val timeDuration = location.getTimeIntervalDurationString(context)

        return if (timeDuration == "0") {
            context.getString(R.string.placeLineTimeWithHour0, location.timeinterval0)
        } else context.getString(R.string.placeLineTimeWithHour, location.timeinterval, timeDuration)

    }

    /**
     * Switches on the same type that getItemViewType reports, so each cast matches the holder
     * subclass that onCreateViewHolder created for it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val type = getItemViewType(position)
        when (type) {
            TYPE_DAY -> {
                val dayHolder = holder as DayViewHolder

                // The route button appears only on the top header and only when that header holds
                // the "now" text; every other header hides it, which also resets recycled holders.
                if (position == 0 && dayMap[0].equals(context.getString(R.string.placeLineMonthNow), ignoreCase = false)) {

                    dayHolder.howRouteTextView.visibility = View.VISIBLE
                    dayHolder.howRouteTextView.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            (fragment as PlaceLineListFragment).shareLocation()
                        }
                    })

                } else
                    dayHolder.howRouteTextView.visibility = View.GONE

                // dayMap is keyed by adapter position, so a header finds its text directly.
                dayHolder.dayTextView.text = dayMap[position]
            }
            TYPE_ITEM -> {
                val itemholder = holder as ItemViewHolder
                // Item positions must be converted to list indexes because header rows sit between
                // them.
                showPlacelineItem(itemholder, getLocation(position))
            }

            TYPE_PREMIUM -> {
                val premiumholder = holder as PremiumViewHolder
                // Opens PremiumActivity with the FROM extra set to "MainWindow".
                premiumholder.buyPremiumView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent(context, PremiumActivity::class.java)
                        intent.putExtra("FROM", "MainWindow")
                        context.startActivity(intent)
                    }
                })
            }

        }

    }


    /**
     * Fills a location row: the motion type picks the icon, updateAddress fills the title later,
     * and the interval text is set at once. Motion types 8 and 16 share the drive icon, and
     * unknown values fall back to the pin.
     */
    private fun showPlacelineItem(holder: ItemViewHolder, location: ResponceListLocations) {
        var typeIcon: Int
        val motionType = location.motionType
        when (motionType) {
            8, 16 -> {
                typeIcon = R.drawable.ic_drive
            }
            2 -> {
                typeIcon = R.drawable.ic_walk
            }
            64 -> {
                typeIcon = R.drawable.ic_plane
            }
            4 -> {
                typeIcon = R.drawable.ic_run
            }
            32 -> {
                typeIcon = R.drawable.ic_train
            }
            else -> {
                typeIcon = R.drawable.ic_pin
            }
        }

        //Addresses
        updateAddress(holder, location)
        //timeStamp
        val timeInterval = locationInterval(location)
        holder.timeStampPlaceView.text = timeInterval


        holder.placeLineStateImageView.setImageResource(typeIcon)
        // The loader is hidden here and then passed to MapUtil along with the map view.
        holder.loaderSnapshot.visibility = View.GONE
        // motion type 1 is a stationary place: no route map or speeds
        if (motionType != 1) {
            holder.incidentLayout.visibility = View.VISIBLE
            holder.staticMapView.visibility = View.VISIBLE
            holder.shareImage.visibility = View.VISIBLE
            // The route points are encoded as a polyline string, which is the path format MapUtil
            // receives.
            val path = PolyUtil.encode(location.latLngList)
            MapUtil.loadStaticMapWithRoute(context, holder.staticMapView, path, holder.loaderSnapshot)

            holder.midSpeedView.text = location.getMidSpeedString(context)
            holder.maxSpeedView.text = location.getMaxSpeedString(context)
        } else {
            holder.incidentLayout.visibility = View.GONE
            holder.staticMapView.visibility = View.GONE
            holder.shareImage.visibility = View.GONE
            // Clearing the drawable keeps a recycled holder from showing the route image of the
            // row it showed before.
            holder.staticMapView.setImageDrawable(null)
        }

        // The share icon is hidden while ShareUtil.sharingNews runs on the row view and is shown
        // again afterwards, so the view is passed without the icon visible.
        holder.shareImage.setOnClickListener({
            holder.shareImage.visibility =View.GONE
            ShareUtil.sharingNews(context, holder.itemView)
            holder.shareImage.visibility =View.VISIBLE
        })

    }


    /**
     * Geocoder.getFromLocation blocks on I/O, so each bind starts a thread for the lookup. The
     * title is set back on the main looper because views may only be changed on the UI thread,
     * and only while the holder still shows this location, so a late lookup for an earlier
     * binding of a recycled holder is dropped.
     */
    private fun updateAddress(holder: ItemViewHolder, location: ResponceListLocations) {
        holder.titlePlaceView.tag = location
        val thread = Thread(object : Runnable {
            override fun run() {
                var address: String
                val motionType = location.motionType
                val standartAddress = getAddress(location)
                // Moving types (8, 16 and 32 as drive, 2 walk, 64 plane, 4 run) add the length in
                // km to the title, type 1 uses the stationary format, and any other type shows
                // only the address.
                when (motionType) {
                    8, 16, 32 -> {
                        address = context.getString(R.string.placeLineTileDrive, standartAddress, location.getLengthInKmString(context))
                    }
                    1 -> {
                        address = context.getString(R.string.placeLineTileStationary, standartAddress)
                    }
                    2 -> {
                        address = context.getString(R.string.placeLineTileWalk, standartAddress, location.getLengthInKmString(context))
                    }
                    64 -> {
                        address = context.getString(R.string.placeLineTilePlane, standartAddress, location.getLengthInKmString(context))
                    }
                    4 -> {
                        address = context.getString(R.string.placeLineTileRun, standartAddress, location.getLengthInKmString(context))
                    }
                    else -> {
                        address = standartAddress
                    }
                }
                val finalAddress = address
                val mainHandler = Handler(Looper.getMainLooper())
                val myRunnable = object : Runnable {
                    override fun run() {
                        if (holder.titlePlaceView.tag === location) holder.titlePlaceView.text = finalAddress
                    }
                }
                mainHandler.post(myRunnable)

            }
        })
        thread.start()

    }

    /**
     * Starts from the geocoded address of the last point, which is empty when the lookup fails,
     * and adds the place label in parentheses. If the label contains the expectedHome text, the
     * home string is followed by whatever comes after its last occurrence; expectedOffice is
     * handled the same way, and any other label is used as it is. Home is checked first, so a
     * label containing both gets the home form.
     */
    private fun getAddress(location: ResponceListLocations): String {
        var address: String

        val point = location.lastLatLng
        address = geoCoder(point).toString()
        val place = location.place
        if (place == null || place.length == 0) {
            return address
        }
        val expectedHome = context.getString(R.string.expectedHome)

        if (place.contains(expectedHome)) {
            address += " (" + context.getString(R.string.home) + " " + place.substringAfterLast(expectedHome).trim() + ")"
        } else {
            val expectedOffice = context.getString(R.string.expectedOffice)

            if (place.contains(expectedOffice)) {
                address += " (" + context.getString(R.string.office) + " " + place.substringAfterLast(expectedOffice).trim() + ")"
            } else {
                address += " ($place)"
            }
        }
        return address
    }

    /**
     * Runs a blocking Geocoder lookup for one result and returns its first address line. It
     * returns an empty string when the list is null or empty or an IOException is thrown. It is
     * called from the thread that updateAddress starts.
     */
    fun geoCoder(point: LatLng): String {
        var address: String
        val coder = Geocoder(context)
        val adresList: List<Address>?

        address = ""

        try {
            adresList = coder.getFromLocation(point.latitude, point.longitude, 1)

            if (adresList != null && adresList.isNotEmpty()) {
                address = adresList[0].getAddressLine(0)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        return address
    }


    /**
     * With the premium row on, the last position (itemCount - 1, which equals allItems.size) is
     * TYPE_PREMIUM; every other position reads allItems.
     */
    override fun getItemViewType(position: Int): Int {
        if (!hasPremium && (position + 1) == itemCount)
            return TYPE_PREMIUM
        else
            return allItems[position]
    }

    /**
     * Counts one extra row for the premium row when hasPremium is false.
     */
    override fun getItemCount(): Int {
        if (!hasPremium)
            return allItems.size + 1
        else
            return allItems.size
    }

    /**
     * Counts locations only, not header or premium rows.
     */
    fun getLocationListSize(): Int {
        return locationList.size
    }

    /**
     * Copies the given elements into the adapter's own list before rebuilding. Because
     * initTypeList sets hasPremium to true, a premium row shown earlier disappears until
     * addPremiumBtn is called again.
     */
    fun replacePlaceLineList(locationList: List<ResponceListLocations>) {
        (this.locationList as ArrayList<ResponceListLocations>).clear()
        (this.locationList as ArrayList<ResponceListLocations>).addAll(locationList)
        initTypeList()
        notifyDataSetChanged()
    }

    /**
     * Base holder for all three row types, so the adapter can use one type parameter.
     */
    open class ViewHolder(v:View?): RecyclerView.ViewHolder(v)

    /**
     * Reports taps to clickListener with adapterPosition, which counts header rows; getLocation or
     * getNewPosition turns that position into a list index. If no listener is set, taps are
     * ignored.
     */
    inner class ItemViewHolder(v: View) : ViewHolder(v), View.OnClickListener {

        @BindView(R.id.titlePlaceView)
        lateinit var titlePlaceView: TextView
        @BindView(R.id.shareImage)
        lateinit var shareImage: ImageView
        @BindView(R.id.timeStampPlaceView)
        lateinit var timeStampPlaceView: TextView
        @BindView(R.id.placeLineStateImageView)
        lateinit var placeLineStateImageView: ImageView

        @BindView(R.id.staticMapView)
        lateinit var staticMapView: ImageView

        @BindView(R.id.incidentLayout)
        lateinit var incidentLayout: LinearLayout

        @BindView(R.id.midSpeedView)
        lateinit var midSpeedView: TextView

        @BindView(R.id.maxSpeedView)
        lateinit var maxSpeedView: TextView

        @BindView(R.id.loaderSnapshot)
        lateinit var loaderSnapshot: ProgressBar


        init {
            ButterKnife.bind(this, v)
            v.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (clickListener != null)
                clickListener!!.itemClicked(v, adapterPosition)
        }
    }

    /**
     * Holds a header's date text and the route button that onBindViewHolder shows only on a
     * current top header.
     */
    inner class DayViewHolder(v: View) : ViewHolder(v) {

        @BindView(R.id.dayTextView)
        lateinit var dayTextView: TextView

        @BindView(R.id.howRouteTextView)
        lateinit var howRouteTextView: TextView
        init {
            ButterKnife.bind(this, v)
        }

    }

    /**
     * Holds the button that opens PremiumActivity.
     */
    inner class PremiumViewHolder(v: View) : ViewHolder(v) {

        @BindView(R.id.buyPremiumView)
        lateinit var buyPremiumView: Button

        init {
            ButterKnife.bind(this, v)
        }
    }

    /**
     * Shows the premium footer; after the flag flips, itemCount includes one more row, the last.
     */
    fun addPremiumBtn(){
        hasPremium = false
        // With five list rows, itemCount becomes 6 and the insert is reported at position 5.
        notifyItemInserted(itemCount - 1)
    }




    /**
     * View type codes. allItems stores only TYPE_ITEM and TYPE_DAY; TYPE_PREMIUM is only returned
     * for the trailing row.
     */
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_DAY = 1
        const val TYPE_PREMIUM = 2
    }

}
