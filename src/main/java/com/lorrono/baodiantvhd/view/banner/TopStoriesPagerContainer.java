/*
 * Wraps a LoopViewPager that must be its first child and forwards every touch on the container to
 * that pager. The touches are shifted so the gesture appears to begin at the container's center.
 * The container also registers itself for the pager's page changes, tracking whether a scroll is
 * in progress and redrawing itself during scrolls.
 */
package com.lorrono.baodiantvhd.view.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class TopStoriesPagerContainer extends RelativeLayout implements OnPageChangeListener {

    private LoopViewPager viewPager;
    boolean scrolling=false;
    private Point center = new Point();
    private Point downPoint = new Point();


    public TopStoriesPagerContainer(Context context) {
        super(context);
        init();
    }

    public TopStoriesPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopStoriesPagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    @Override
    protected void onFinishInflate() {
        // Any failure, such as a missing first child or one that is not a LoopViewPager, is
        // reported as an IllegalStateException.
        try {
            viewPager = (LoopViewPager)getChildAt(0);
            viewPager.setOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }




    public LoopViewPager getViewPager() {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The touch forwarding offset depends on this center, so it is recomputed on each size
        // change.
        center.x = w / 2;
        center.y = h / 2;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Forward touches to the pager as if they started at its center
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is recorded only on ACTION_DOWN, so every event in the gesture is
                // shifted by the same offset. For example, a down at (20, 30) in a 400x200
                // container moves each event by (180, 70).
                downPoint.x = (int) ev.getX();
                downPoint.y = (int) ev.getY();
                break;
        }
        ev.offsetLocation(center.x - downPoint.x, center.y - downPoint.y);
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
        int positionOffsetPixels) {
        // Redraws on each scroll step, but only while the pager is not idle.
        if(scrolling){
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Any state other than idle, whether dragging or settling, counts as scrolling.
        this.scrolling = !(state == ViewPager.SCROLL_STATE_IDLE );
    }
}
