/*
 * Callback reporting a click with the clicked view and its item position.
 */
package net.obnovel.tracker.view.component_view;

import android.view.View;

public interface ClickListener {
    void itemClicked(View v, int position);
}
