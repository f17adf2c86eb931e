/*
 * Sits between a LoopViewPager and its outer listener, passing inner positions through
 * adapterWrapper.toRealPosition before forwarding them. When the pager comes to rest on the first
 * or last inner page, the listener jumps to the matching real position. During scrolling this
 * happens without animation, and on the idle state it happens through a scroll made instant by the
 * scroller's zero flag. Selection events are forwarded only when the real position changes. Scroll
 * offsets on the last real page are flattened, so the outer listener sees either that page or page
 * 0.
 */
package com.lorrono.baodiantvhd.view.banner;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

class LoopPageChangeListener implements OnPageChangeListener {
    final LoopViewPager pager;
    private float lastPositionOffset;
    private float lastSelectedPosition;

    LoopPageChangeListener(LoopViewPager pager) {
        this.pager = pager;
        // -1 means no event has been seen yet, so the first offset check fails and the first
        // selection is always forwarded.
        this.lastPositionOffset = -1;
        this.lastSelectedPosition = -1;
    }

    @Override
    public void onPageSelected(int position) {
        int realPosition = pager.adapterWrapper.toRealPosition(position);
        // Repeated selections of the same real page are not forwarded again.
        if (lastSelectedPosition != realPosition) {
            lastSelectedPosition = realPosition;
            if (pager.outerPageChangeListener != null) {
                pager.outerPageChangeListener.onPageSelected(realPosition);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        int realPosition = position;

        if (pager.adapterWrapper != null) {
            realPosition = pager.adapterWrapper.toRealPosition(position);

            //Infinite Scrolling
            if (positionOffset==0  && this.lastPositionOffset==0 && (position == 0 || position == (pager.adapterWrapper.getCount() -1))) {
                // Two zero offsets in a row mean the pager has settled on an edge inner page
                // rather than passing through it, so it can jump to the real page without
                // animation.
                pager.setCurrentItem(realPosition, false);
            }
        }
        // Stored after the check, so the next call compares against this offset.
        lastPositionOffset = positionOffset;

        if (pager.outerPageChangeListener != null ) {
            if (realPosition != pager.adapterWrapper.getRealCount() - 1) {
                pager.outerPageChangeListener.onPageScrolled(realPosition,
                        positionOffset,
                        positionOffsetPixels);
            } else {
                // Past halfway toward the next page, the last real page is reported as page 0. For
                // example, with 5 real pages, an offset of 0.7 on page 4 reports (0, 0, 0) and 0.3
                // reports (4, 0, 0).
                if (positionOffset > .5) {
                    pager.outerPageChangeListener.onPageScrolled(0, 0, 0);
                } else {
                    pager.outerPageChangeListener.onPageScrolled(realPosition, 0, 0);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        int pos;
        if(pager.adapterWrapper!=null) {
            pos = pager.getInnerCurrentItem();
            int realPosition = pager.adapterWrapper.toRealPosition(pos);
            if (state == ViewPager.SCROLL_STATE_IDLE && (pos == 0 || pos == (pager.adapterWrapper.getCount() - 1))) {
                // Zero duration makes this animated setCurrentItem finish instantly; resetting the
                // flag afterwards keeps normal swipes at their configured duration.
                pager.scroller.setZero(true);
                pager.setCurrentItem(realPosition, true);
                pager.scroller.setZero(false);
            }
        }

        if (pager.outerPageChangeListener != null) {
            pager.outerPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
