/*
 * Draws a divider drawable under each visible RecyclerView child after the children are drawn, so
 * it sits on top of them. The divider is inset on the left by a padding given in dp. The three
 * constructors differ only in the padding and in which drawable resource they load, and onDrawOver
 * reads these fields on every pass.
 */
package net.obnovel.tracker.view.component_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView

import net.obnovel.tracker.R
import net.obnovel.tracker.util.Utils

class DividerItemDecoration : RecyclerView.ItemDecoration {

    private var context: Context
    private var divider: Drawable?

    private var padding: Int

    constructor(context: Context) {
        this.context = context
        divider = ContextCompat.getDrawable(context, R.drawable.divider)
        padding = 0
    }

    constructor(context: Context, padding: Int) {
        this.context = context
        divider = ContextCompat.getDrawable(context, R.drawable.divider)
        this.padding = padding
    }

    constructor(context: Context, padding: Int, dividerResourceId: Int) {
        this.context = context
        divider = ContextCompat.getDrawable(context, dividerResourceId)
        this.padding = padding
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State?) {
        // The dp padding is converted through Utils.dpToPx, added to the parent's left padding and
        // truncated by toInt; for example, a parent padding of 8 plus a converted 16 gives left
        // 24.
        val left = (parent.paddingLeft + Utils.dpToPx(context, padding)).toInt()
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height; a child bottom of 200, margin 4 and height 2 give bounds 204 to
            // 206.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider!!.intrinsicHeight

            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(c)
        }
    }
}
