/*
 * Replaces the duration of every scroll request with one stored value, so a pager driven by this
 * scroller animates each page change at a single configured speed. While the zero flag is set,
 * scrolls finish at once instead; LoopPageChangeListener sets it around a jump and clears it right
 * after.
 */
package com.lorrono.baodiantvhd.view.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {

    /**
     * Milliseconds, used by both startScroll overloads.
     */
    private int scrollDuration = 1200;              // 滑动速度
    private boolean zero;

    public DurationScroller(Context context) {
        super(context);
    }

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }



    public DurationScroller(Context context, Interpolator interpolator,
                            boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored: with the default of 1200, a request for 250 still
        // animates over 1200 ms, or over 0 ms while zero is set.
        super.startScroll(startX, startY, dx, dy, zero?0:scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, zero?0:scrollDuration);
    }

    public int getScrollDuration() {
        return scrollDuration;
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public boolean isZero() {
        return zero;
    }

    public void setZero(boolean zero) {
        this.zero = zero;
    }
}
