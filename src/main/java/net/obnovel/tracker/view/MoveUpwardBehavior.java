/*
 * Coordinator behavior that lifts its view above a showing snackbar and slides it back down when
 * the snackbar is removed.
 */
package net.obnovel.tracker.view;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

@Keep
public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    public MoveUpwardBehavior() {
    }

  public MoveUpwardBehavior(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
      return dependency instanceof Snackbar.SnackbarLayout;
    }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
      // The offset is the snackbar's translation minus its height, capped at 0 so the view only
      // moves up; for example, a snackbar 48 high at rest gives -48.
      float translationY = Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight());
    ViewCompat.setTranslationY(child, translationY);
      return true;
    }

  @Override
  public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
      // Animates back to zero rather than jumping once the snackbar is gone.
      ViewCompat.animate(child).translationY(0).start();
    }
}
