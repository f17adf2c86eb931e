package com.lorrono.baodiantvhd.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that loops: its adapter is wrapped with a copy of the last page before the first
 * and a copy of the first after the last (LoopPagerAdapterWrapper), and LoopPageChangeListener
 * moves off those copies. Callers see real positions only.
 */
public class LoopViewPager extends ViewPager {

    OnPageChangeListener outerPageChangeListener;

    LoopPagerAdapterWrapper adapterWrapper;

    DurationScroller scroller;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnPageChangeListener(new LoopPageChangeListener(this));
    }

    /**
     * The listener gets real positions. A second listener is chained to the first, so the pager
     * container and the indicator both hear the pager.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        if (outerPageChangeListener == null || listener == null) {
            outerPageChangeListener = listener;
        } else {
            outerPageChangeListener = new ChainedListener(outerPageChangeListener, listener);
        }
    }

    public void setScroller(DurationScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        adapterWrapper = new LoopPagerAdapterWrapper(adapter);
        super.setAdapter(adapterWrapper);
        setCurrentItem(0, false);
    }

    /** The real adapter. */
    @Override
    public PagerAdapter getAdapter() {
        return adapterWrapper != null ? adapterWrapper.getRealAdapter() : null;
    }

    /** The real position. */
    @Override
    public int getCurrentItem() {
        return adapterWrapper != null ? adapterWrapper.toRealPosition(super.getCurrentItem()) : 0;
    }

    /** The position inside the wrapped adapter, copies included. */
    public int getInnerCurrentItem() {
        return super.getCurrentItem();
    }

    /**
     * Takes a real position; the real count itself lands on the trailing copy of the first page,
     * so stepping on from the last page keeps the loop going.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapterWrapper == null) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        super.setCurrentItem(adapterWrapper.toInnerPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    /** The real position of the page before the current one (wrapping). */
    public int getPreItem() {
        int count = adapterWrapper != null ? adapterWrapper.getRealCount() : 0;
        return count == 0 ? 0 : (getCurrentItem() - 1 + count) % count;
    }

    /** The real position of the page after the current one (wrapping). */
    public int getNextItem() {
        int count = adapterWrapper != null ? adapterWrapper.getRealCount() : 0;
        return count == 0 ? 0 : (getCurrentItem() + 1) % count;
    }

    private static class ChainedListener implements OnPageChangeListener {
        private final OnPageChangeListener first;
        private final OnPageChangeListener second;

        ChainedListener(OnPageChangeListener first, OnPageChangeListener second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            first.onPageScrolled(position, positionOffset, positionOffsetPixels);
            second.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            first.onPageSelected(position);
            second.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            first.onPageScrollStateChanged(state);
            second.onPageScrollStateChanged(state);
        }
    }
}
