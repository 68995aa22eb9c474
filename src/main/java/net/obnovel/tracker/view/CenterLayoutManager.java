/*
 * A linear layout manager whose smooth scrolls stop with the target item centred in the list
 * instead of aligned to an edge. Each smoothScrollToPosition call builds a fresh
 * CenterSmoothScroller, which takes its direction from the outer manager and supplies its own
 * speed and end offset.
 */
package net.obnovel.tracker.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {

        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class CenterSmoothScroller extends LinearSmoothScroller {

        private static final float MILLISECONDS_PER_INCH = 300f;

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return CenterLayoutManager.this
                    .computeScrollVectorForPosition(targetPosition);
        }


        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // This gives milliseconds per pixel: 300 ms per inch divided by dots per inch, so at
            // 480 dpi each pixel takes 0.625 ms and a 1000 px scroll about 625 ms.
            return MILLISECONDS_PER_INCH / (float) displayMetrics.densityDpi;
        }



        // Scroll so that the center of the view lines up with the center of the box
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference
        ) {
            int boxSize = boxEnd - boxStart;
            int viewSize = viewEnd - viewStart;
            // snapPreference is ignored. With a box of 0..1000 and a view of 100..300 this returns
            // 500 - 200 = 300, moving the view 300 px so its centre reaches 500.
            return (boxStart + (boxSize / 2)) - (viewStart + (viewSize / 2));
        }
    }

}
