/*
 * Draws a centred row of circles, one per page of the bound ViewPager, and fills the circle at
 * currentPage. setViewPager installs this view as the pager's page-change listener. onPageSelected
 * then updates currentPage and redraws, and every callback is passed on to the optional listener
 * given to setOnPageChangeListener. notifyDataSetChanged only invalidates.
 */
package com.lorrono.baodiantvhd.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound pager, the current page's filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3dp in pixels; at density 2.0 this is 6px, and the stroke width is 2px.
     */
    private final float radius;
    private ViewPager viewPager;
    /**
     * Receives forwarded callbacks, since this view itself takes the pager's listener slot.
     */
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFF6F00);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFF9E9E9E);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // On a LoopViewPager, this call is chained after any listener already set instead of
        // replacing it.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager first; viewPager is dereferenced without a check.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Diameter plus stroke plus vertical padding plus 1; at density 2.0 with no padding,
        // 12+2+0+1 = 15px.
        int height = (int) (2 * radius + strokePaint.getStrokeWidth() + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /** The page count is read here, so a pager whose adapter was replaced draws right. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        // After the adapter shrinks, a stale page index could point past the last circle, so it is
        // re-read from the pager.
        if (currentPage >= count) {
            currentPage = viewPager.getCurrentItem();
        }
        // Centres are three radii apart and the row is centred; width 300, 5 pages, radius 6 gives
        // gap 18 and startX (300-72)/2 = 114, so centres run from 114 to 186.
        float gap = radius * 3;
        float startX = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * gap;
            if (i == currentPage) {
                // The fill is drawn before the outline so the outline stays on top of it.
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }
}
