/*
 * Looks up PlaceLineListFragment's user spinner, loading and empty-state frames, list and toolbar
 * in the given root view and stores them in the fragment's fields; unbind clears those fields
 * again.
 */
package net.obnovel.tracker.view.placeline;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.obnovel.tracker.R;

public final class PlaceLineListFragment_ViewBinding implements Unbinder {
  private PlaceLineListFragment target;

  @UiThread
  public PlaceLineListFragment_ViewBinding(PlaceLineListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when an id is missing
    // or the view has the wrong type, so the layout must contain all five ids.
    target.userSpinner = Utils.findRequiredViewAsType(source, R.id.userSpinner, "field 'userSpinner'", Spinner.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.noLoadedLayout = Utils.findRequiredViewAsType(source, R.id.noLoadedLayout, "field 'noLoadedLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PlaceLineListFragment target = this.target;
    // Only one unbind is allowed: the target reference is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userSpinner = null;
    target.loadingLayout = null;
    target.recyclerView = null;
    target.toolbar = null;
    target.noLoadedLayout = null;
  }
}
