/*
 * Connects PlaceLineMapFragment to its inflated layout: each required view is found by id and
 * stored in a fragment field, and three views get debounced click listeners that call the
 * fragment's click methods. Views that carry listeners are also held in this object's own fields,
 * because unbind must remove their listeners after the fragment's references have been nulled.
 * Construct this once per view hierarchy on the UI thread and call unbind only once; a second call
 * throws.
 */
package net.obnovel.tracker.view.placeline;

import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.obnovel.tracker.R;

public final class PlaceLineMapFragment_ViewBinding implements Unbinder {
  private PlaceLineMapFragment target;

  /**
   * Kept apart from target.mapRightSwitch so its listener can still be removed in unbind after the
   * fragment fields are cleared; the two fields below serve the same purpose.
   */
  private View mapRightSwitchView;

  private View mapLeftSwitchView;

  private View linerCountryDonaldView;

  @UiThread
  public PlaceLineMapFragment_ViewBinding(final PlaceLineMapFragment target, View source) {
    this.target = target;

    View view;
    // The view is fetched with findRequiredView and then cast, because the same instance needs
    // both the field assignment and the click listener. The description string appears in the
    // exception if the id is missing or the cast fails.
    view = Utils.findRequiredView(source, R.id.mapRightSwitch, "field 'mapRightSwitch' and method 'mapRightSwitchClick$app_release'");
    target.mapRightSwitch = Utils.castView(view, R.id.mapRightSwitch, "field 'mapRightSwitch'", FloatingActionButton.class);
    mapRightSwitchView = view;
    // DebouncingOnClickListener ignores a click that arrives before the main thread has re-enabled
    // clicks after an earlier debounced click, so a quick double tap calls mapRightSwitchClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mapRightSwitchClick$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.mapLeftSwitch, "field 'mapLeftSwitch' and method 'mapLeftSwitchClick$app_release'");
    target.mapLeftSwitch = Utils.castView(view, R.id.mapLeftSwitch, "field 'mapLeftSwitch'", FloatingActionButton.class);
    mapLeftSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mapLeftSwitchClick$app_release();
      }
    });
    // Views with no listener are looked up and cast in one call; each must exist in the layout, or
    // construction throws.
    target.bottomSheetContainer = Utils.findRequiredViewAsType(source, R.id.bottomSheetContainer, "field 'bottomSheetContainer'", FrameLayout.class);
    target.recyclerViewUsers = Utils.findRequiredViewAsType(source, R.id.recyclerViewUsers, "field 'recyclerViewUsers'", RecyclerView.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottomSheet, "field 'bottomSheet'", FrameLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", FrameLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.flagCountry = Utils.findRequiredViewAsType(source, R.id.countryFlag, "field 'flagCountry'", ImageView.class);
    target.bookContacts = Utils.findRequiredViewAsType(source, R.id.image_book_contacts, "field 'bookContacts'", ImageView.class);
    target.phoneEditor = Utils.findRequiredViewAsType(source, R.id.phone_editor_donald, "field 'phoneEditor'", EditText.class);
    target.donaldLayout = Utils.findRequiredViewAsType(source, R.id.donald_layout, "field 'donaldLayout'", LinearLayout.class);
    target.placeLineSwitcher = Utils.findRequiredViewAsType(source, R.id.placeLineSwitcher, "field 'placeLineSwitcher'", FrameLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.prefixCoutry = Utils.findRequiredViewAsType(source, R.id.prefixCountry, "field 'prefixCoutry'", TextView.class);
    target.searchButton = Utils.findRequiredViewAsType(source, R.id.button_search_number, "field 'searchButton'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // linerCountryDonald has a click handler but no field, so the view is kept only in
    // linerCountryDonaldView for unbind.
    view = Utils.findRequiredView(source, R.id.linerCountryDonald, "method 'linearClick$app_release'");
    linerCountryDonaldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearClick$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    PlaceLineMapFragment target = this.target;
    // The target is cleared before anything else, so a repeated unbind fails at once instead of
    // reaching listener views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapRightSwitch = null;
    target.mapLeftSwitch = null;
    target.bottomSheetContainer = null;
    target.recyclerViewUsers = null;
    target.bottomSheet = null;
    target.loadingLayout = null;
    target.coordinatorLayout = null;
    target.flagCountry = null;
    target.bookContacts = null;
    target.phoneEditor = null;
    target.donaldLayout = null;
    target.placeLineSwitcher = null;
    target.appBarLayout = null;
    target.prefixCoutry = null;
    target.searchButton = null;
    target.toolbar = null;

    // Removing the listeners releases the anonymous listeners, which hold the fragment, so the
    // views no longer keep the fragment reachable through them.
    mapRightSwitchView.setOnClickListener(null);
    mapRightSwitchView = null;
    mapLeftSwitchView.setOnClickListener(null);
    mapLeftSwitchView = null;
    linerCountryDonaldView.setOnClickListener(null);
    linerCountryDonaldView = null;
  }
}
