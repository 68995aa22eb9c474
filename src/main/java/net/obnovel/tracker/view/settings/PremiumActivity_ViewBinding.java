/*
 * Connects a PremiumActivity to its layout. The constructor looks up four views in the given root,
 * stores three of them in the activity's fields and routes each view's clicks to a matching
 * activity method. unbind later reverses all of this. Clicks pass through
 * DebouncingOnClickListener, which filters rapid repeated clicks.
 */
package net.obnovel.tracker.view.settings;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.obnovel.tracker.R;

public final class PremiumActivity_ViewBinding implements Unbinder {
  private PremiumActivity target;

  private View subscribesBtnView;

  private View yearPlanViewView;

  private View monthPlanViewView;

  private View closeViewView;

  @UiThread
  public PremiumActivity_ViewBinding(PremiumActivity target) {
    // The window's decor view is the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PremiumActivity_ViewBinding(final PremiumActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the description string, if the id is absent, so each of
    // these views must exist in the layout.
    view = Utils.findRequiredView(source, R.id.subscribesBtn, "field 'subscribesBtn' and method 'subscribesBtnClick'");
    // castView checks that the found view is a Button and uses the description in its error
    // otherwise.
    target.subscribesBtn = Utils.castView(view, R.id.subscribesBtn, "field 'subscribesBtn'", Button.class);
    subscribesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subscribesBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.yearPlanView, "field 'yearPlanView' and method 'yearPlanViewClick'");
    target.yearPlanView = Utils.castView(view, R.id.yearPlanView, "field 'yearPlanView'", LinearLayout.class);
    yearPlanViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.yearPlanViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.monthPlanView, "field 'monthPlanView' and method 'monthPlanViewClick'");
    target.monthPlanView = Utils.castView(view, R.id.monthPlanView, "field 'monthPlanView'", LinearLayout.class);
    monthPlanViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.monthPlanViewClick();
      }
    });
    // closeView has only a click method and no field, so it is not cast or assigned to the
    // activity.
    view = Utils.findRequiredView(source, R.id.closeView, "method 'closeViewClick'");
    closeViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    PremiumActivity target = this.target;
    // Bindings can be cleared only once; a second call to unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subscribesBtn = null;
    target.yearPlanView = null;
    target.monthPlanView = null;

    // Removing the listeners and dropping the references stops the views from calling into the
    // activity or keeping it reachable.
    subscribesBtnView.setOnClickListener(null);
    subscribesBtnView = null;
    yearPlanViewView.setOnClickListener(null);
    yearPlanViewView = null;
    monthPlanViewView.setOnClickListener(null);
    monthPlanViewView = null;
    closeViewView.setOnClickListener(null);
    closeViewView = null;
  }
}
