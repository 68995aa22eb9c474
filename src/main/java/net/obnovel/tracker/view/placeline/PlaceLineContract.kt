/*
 * Pairs the view and presenter interfaces of the place-line screen. The presenter loads users,
 * last locations and location lists. The view renders them, switches between map screens or shows
 * an ErrorResponse.
 */
package net.obnovel.tracker.view.placeline

import com.dranetec.library.internal.consumer.models.LastLocation
import com.dranetec.library.internal.consumer.models.UserInfo
import com.dranetec.library.internal.transmitter.trueness.models.ResponceListLocations
import com.dranetec.library.models.ErrorResponse

import net.obnovel.tracker.mvp.MvpPresenter
import net.obnovel.tracker.mvp.MvpView

interface PlaceLineContract {

    interface View : MvpView {

        fun initMap()

        fun initViews()

        fun showAvailableUser(users: List<UserInfo>)

        /**
         * This overload passes the user list together with a list of LastLocation values.
         */
        fun showAvailableUser(users: List<UserInfo>,
                              locationList:List<LastLocation>)

        fun goToDonaldMap()

        fun goToTrueTrackerMap()

        fun showLastUserLocations(lastLocations: List<LastLocation>, isZoom: Boolean)

        fun showPlaceLineFragment(user: UserInfo)

        fun showLocationList(locationList: List<ResponceListLocations>)

        fun showError(response: ErrorResponse)

    }

    /**
     * This interface is bound to View, so attachView accepts only this contract's view type.
     */
    interface Presetenter : MvpPresenter<View> {

        fun loadUsers()

        fun loadPlaceLine(selectedUserId: String)

        fun loadPlaceLine(selectedUserId: String, countDays: Long)

        fun loadLastLocationUsers()

        fun loadLastLocationWithUsers(isUpdate: Boolean)

        fun getLastLocationForce(selectedUserId: String)
    }
}
