/*
 * Presents an adapter of N pages as N+2 by mapping each inner position to a real one and
 * forwarding each PagerAdapter call to the wrapped adapter. LoopViewPager installs this wrapper
 * and converts positions with toRealPosition and toInnerPosition.
 */
package com.lorrono.baodiantvhd.view.banner;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps LoopViewPager's adapter: inner position 0 shows the last real page, 1..N the real pages,
 * N+1 the first real page again. An empty adapter stays empty.
 */
class LoopPagerAdapterWrapper extends PagerAdapter {

    private final PagerAdapter adapter;

    LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    PagerAdapter getRealAdapter() {
        return adapter;
    }

    int getRealCount() {
        return adapter.getCount();
    }

    int toRealPosition(int position) {
        int realCount = getRealCount();
        // Avoids a modulo by zero when the adapter is empty.
        if (realCount == 0) {
            return 0;
        }
        // With 3 real pages, inner 0 gives -1 % 3 = -1, which is lifted to 2; inner 4 gives 3 % 3
        // = 0; inner 2 gives 1.
        int realPosition = (position - 1) % realCount;
        if (realPosition < 0) {
            realPosition += realCount;
        }
        return realPosition;
    }

    int toInnerPosition(int realPosition) {
        // No bounds check: real N maps to inner N+1, the trailing copy of page 0.
        return realPosition + 1;
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount == 0 ? 0 : realCount + 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A copy and its original ask the real adapter for the same real position, so both may be
        // instantiated at the same time.
        return adapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
