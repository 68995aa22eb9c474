/*
 * Adapts a list of UserInfo to a spinner, showing each user's name both in the closed view and in
 * the drop-down rows. The adapter keeps its own list rather than the ArrayAdapter's storage. Data
 * must therefore come in through updateSpinner, which swaps the list, notifies the spinner and
 * returns the position the caller should select.
 */
package net.obnovel.tracker.view.placeline.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.dranetec.library.internal.common.util.UserPreferencesImpl
import com.dranetec.library.internal.consumer.models.UserInfo

import net.obnovel.tracker.R

/**
 * Spinner with user`s names
 */
class SpinnerUserAdapter(context: Context, resourceId: Int) : ArrayAdapter<UserInfo>(context, resourceId) {

    /**
     * Count, item lookup and both view methods all read this list rather than the base adapter's
     * items, so the spinner is empty until updateSpinner runs.
     */
    private var values: List<UserInfo> = mutableListOf()


    override fun getCount(): Int {
        return values.size
    }

    override fun getItem(position: Int): UserInfo? {
        return values[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new row is inflated on every call; convertView is ignored.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val cv = layoutInflater.inflate(R.layout.spinner_user_item, parent, false)

        cv.findViewById<TextView>(R.id.userNameView).text = values[position].name
        return cv
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val cv = layoutInflater.inflate(R.layout.spinner_inner_item, parent, false)
        cv.findViewById<TextView>(R.id.userNameView).text = values[position].name
        return cv
    }

    private val layoutInflater: LayoutInflater
        get() = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    /**
     * Updating spinner and selection current user
     */
    fun updateSpinner(users: List<UserInfo>): Int {
        values = users
        notifyDataSetChanged()
        //region Getting which user is now selected to select him at spinner

        val currUser: UserPreferencesImpl = UserPreferencesImpl.getInstance(context)
        // Gives the position of the stored current user, or 0 when none matches. For example, ids
        // [5, 7] with current user 7 give 1.
        return users.indices.firstOrNull { currUser.userId == users[it].userId } ?: 0
        //endregion

    }
}
