/*
 * Shows one text tab per page of a ViewPager inside a horizontal scroller, and draws an indicator
 * bar, a full-width underline and dividers over the tabs. setViewPager registers the private
 * PageListener and builds the tabs through notifyDataSetChanged. From then on, the listener's
 * scroll callbacks update currentPosition and currentPositionOffset, which onDraw reads to slide
 * the indicator and scrollToChild uses to keep the tab in view, while page selection restyles the
 * tabs through updateTabStyles. notifyDataSetChanged reads the pager's adapter without a null
 * check, so setViewPager has to come first.
 */
package com.lorrono.baodiantvhd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of text tabs, one per page of a ViewPager. Tapping a tab shows its page; paging
 * moves the indicator and keeps the selected tab in view. The selected tab gets its own text
 * colour and background.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view; child i is the TextView for page i, and updateTabStyles,
     * scrollToChild and onDraw all look tabs up by that index.
     */
    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;

    private int tabCount;
    /**
     * Page at the left edge of the current scroll and the fraction (0 to under 1) moved towards
     * the next page, as last reported by onPageScrolled; onDraw interpolates the indicator between
     * these two tabs.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Last scroll target; scrollToChild skips scrollTo when a scroll frame gives the same value.
     */
    private int lastScrollX = 0;

    private final Paint rectPaint;
    private final Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand = false;

    /**
     * Pixels left free before the followed tab, so part of the previous tab stays visible; 52dp
     * set in the constructor.
     */
    private int scrollOffset;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int dividerWidth = 1;
    private int tabTextSize = 15;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextColor = 0xFF666666;
    /**
     * 0 means no background is set on the selected tab.
     */
    private int selectedTabBackgroundResId = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to at least the strip's width, so weighted tabs from
        // setShouldExpand share the whole width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this, the indicator, underline and dividers
        // would not be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        // Sizes in dp become pixels and are truncated by the int cast; at density 2.0, 52dp gives
        // 104px and 3dp gives 6px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        // dividerWidth is used as raw pixels, not converted from dp.
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so it no longer moves this strip once another pager is
        // bound.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // An adapter is required because notifyDataSetChanged reads its count and titles straight
        // away.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch; a page with a null title gets an empty tab.
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        currentPosition = pager.getCurrentItem();
        // Offset is reset so the indicator sits exactly under the current tab until the next
        // scroll callback.
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // With shouldExpand, width 0 and weight 1 split the row equally; otherwise each tab is as
        // wide as its text plus padding. The choice is fixed when a tab is created, which is why
        // setShouldExpand rebuilds.
        LinearLayout.LayoutParams lp = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, lp);
    }

    /**
     * Applies text size, colours and backgrounds; the tab of the pager's current page is the
     * selected one.
     */
    private void updateTabStyles() {
        // Without a pager no index matches, so every tab gets the normal style.
        int selected = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
            if (i == selected) {
                tab.setTextColor(selectedTabTextColor);
                // The else branch resets to transparent, so a tab that loses selection drops the
                // selected background.
                if (selectedTabBackgroundResId != 0) {
                    tab.setBackgroundResource(selectedTabBackgroundResId);
                }
            } else {
                tab.setTextColor(tabTextColor);
                tab.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        // Worked example: tab 2 with left 300, offset 0 and scrollOffset 104 gives 196; tab 0 with
        // offset 0 skips the subtraction and scrolls to its left edge.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tabs, getChildAt(currentPosition) would return null.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // indicator line under the current tab, sliding towards the next one while paging
        if (indicatorHeight > 0) {
            rectPaint.setColor(indicatorColor);
            View currentTab = tabsContainer.getChildAt(currentPosition);
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // Example: offset 0.25, current tab 0..100, next tab 100..260 gives left
            // 0.25×100+0.75×0=25 and right 0.25×260+0.75×100=140.
            if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
                lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
            }
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // underline across the whole strip
        rectPaint.setColor(underlineColor);
        // Uses the tab row's width, not the view's, so the underline spans content scrolled out of
        // view. It is drawn after the indicator, so it paints over the indicator's bottom rows.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // dividers between tabs
        dividerPaint.setColor(dividerColor);
        // tabCount-1 dividers, none after the last tab, inset by dividerPadding at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores callbacks for pages that have no tab yet, for example when the adapter grew
            // before notifyDataSetChanged ran.
            if (position >= tabCount) {
                return;
            }
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Fraction × current tab width gives pixels, so the strip follows the drag; 0.5 on a
            // 200px tab scrolls 100px past it.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, snaps to the current tab with no partial offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only restyles; the indicator position comes from onPageScrolled.
            updateTabStyles();
        }
    }

    public void setSelectedTabBackground(int resId) {
        this.selectedTabBackgroundResId = resId;
        updateTabStyles();
    }

    /**
     * Value in pixels; 0 or less stops the indicator from being drawn.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        updateTabStyles();
    }

    public void setSelectedTextColor(int textColor) {
        this.selectedTabTextColor = textColor;
        updateTabStyles();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * Rebuilding is needed because layout params are chosen when tabs are created; without a pager
     * this only takes effect at setViewPager.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }
}
