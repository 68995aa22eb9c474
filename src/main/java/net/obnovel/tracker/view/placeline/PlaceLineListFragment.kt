package net.obnovel.tracker.view.placeline

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner

import butterknife.BindView
import butterknife.ButterKnife

import com.dranetec.library.internal.consumer.models.UserInfo
import com.dranetec.library.internal.transmitter.trueness.models.ResponceListLocations

import net.obnovel.tracker.R
import net.obnovel.tracker.util.Utils
import net.obnovel.tracker.view.MainWindow
import net.obnovel.tracker.view.component_view.ClickListener
import net.obnovel.tracker.view.component_view.DividerItemDecoration
import net.obnovel.tracker.view.placeline.adapter.PlaceLineItemAdapter
import net.obnovel.tracker.view.placeline.adapter.SpinnerUserAdapter

class PlaceLineListFragment : Fragment() {
    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.noLoadedLayout)
    lateinit var noLoadedLayout: FrameLayout
    @BindView(R.id.loadingLayout)
    lateinit var loadingLayout: FrameLayout
    @BindView(R.id.userSpinner)
    lateinit var userSpinner: Spinner
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar


    var selectedUserId: String? = null

    lateinit var adapter: PlaceLineItemAdapter
    lateinit var spinnerAdapter: SpinnerUserAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_placeline_list, container, false)
        ButterKnife.bind(this@PlaceLineListFragment, view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews must run first: updateUsers uses the lateinit spinnerAdapter and userSpinner.
        // The parent fragment must be a PlaceLineMapFragment, or the cast throws.
        initViews()
        updateUsers((parentFragment as PlaceLineMapFragment).presenter.users)
    }

    private fun initViews() {


        spinnerAdapter = SpinnerUserAdapter(activity!!, R.layout.spinner_user_item)
        userSpinner.dropDownWidth = Utils.getWidth(context)
        userSpinner.adapter = spinnerAdapter
        userSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The overlay shown here is hidden again by finishUpdating once updateLocationList
                // delivers the loaded list.
                startLoading()
                (parentFragment as PlaceLineMapFragment).clearMap()
                val userInfo: UserInfo = spinnerAdapter.getItem(position) as UserInfo
                selectedUserId = userInfo.userId
                (parentFragment as PlaceLineMapFragment).loadLocationList(userInfo)
            }
        }


        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(activity!!))
        adapter = PlaceLineItemAdapter(context!!, this)
        adapter.clickListener = object : ClickListener {
            override fun itemClicked(view: View?, position: Int) {
                val location = adapter.getLocation(position)
                (parentFragment as PlaceLineMapFragment).lastPlaceLinePosition = adapter.getNewPosition(position)
                (parentFragment as PlaceLineMapFragment).showPlaceLine(location)
            }
        }

        recyclerView.adapter = adapter

        toolbar.inflateMenu(R.menu.menu_place_line_user)
        // The first menu item is only offered to premium subscribers
        if (!(activity as MainWindow).isSubscribedToPremium) {
            // Relies on the menu order: index 0 is the entry hidden from non-subscribers.
            val item = toolbar.menu.getItem(0)
            item.isVisible = false
        }
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.itemRefresh -> (parentFragment as PlaceLineMapFragment).updateStateFabClick()
                    R.id.item30Day -> (parentFragment as PlaceLineMapFragment).loadMonthPlaceLine()
                }

                // Every menu click counts as handled, including ids not matched above.
                return true

            }
        })
    }

    fun shareLocation() {
        val fragment = parentFragment as PlaceLineMapFragment
        // Requires at least one loaded location. An empty list throws here.
        val lastLatLng = adapter.locationList[0].lastLatLng
        fragment.shareLocation(lastLatLng)
    }


    private fun updateUsers(users: List<UserInfo>) {
        spinnerAdapter.updateSpinner(users)
        // Falls back to the first user. Each index whose userId matches the parent's selectedUser
        // overrides it, so the last match wins. Each selection change can fire onItemSelected and
        // start a load.
        userSpinner.setSelection(0)
        users.indices
                .filter { users[it].userId == (parentFragment as PlaceLineMapFragment).selectedUser?.userId }
                .forEach { userSpinner.setSelection(it) }
    }


    fun updateLocationList(locationList: List<ResponceListLocations>, hasPremium: Boolean) {
        adapter.replacePlaceLineList(locationList)
        // The premium button is added after the replace, so it follows the new list.
        if (!hasPremium) adapter.addPremiumBtn()
        finishUpdating()
        // The check uses the incoming list, not the adapter, so a list holding only the premium
        // button still shows the empty layout.
        if (locationList.isEmpty()) {
            noLoadedLayout.visibility = View.VISIBLE
        } else {
            noLoadedLayout.visibility = View.GONE
        }
    }

    fun finishUpdating() {
        loadingLayout.visibility = View.GONE
    }

    fun startLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    companion object {
        var TAG = PlaceLineListFragment::class.java.simpleName!!
        val instance: PlaceLineListFragment
            get() {

                // Each access builds a new fragment; no instance is shared.
                return PlaceLineListFragment()
            }
    }
}
