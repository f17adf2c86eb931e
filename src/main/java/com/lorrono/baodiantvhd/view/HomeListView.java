/*
 * A ListView that stops intercepting a drag when the drag is mostly horizontal and began over the
 * first row, so that row's child views can take the swipe. Across each gesture it keeps the last
 * touch point and the summed absolute travel on each axis, and resets them on every down event.
 */
package com.lorrono.baodiantvhd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class HomeListView extends ListView {

    private float lastX, lastY;
    private float accumulatedDeltaX, accumulatedDeltaY;

    public HomeListView(Context context) {
        super(context);
    }

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                accumulatedDeltaX = 0f;
                accumulatedDeltaY = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The row is found from the previous point, before that point is updated below; -1
                // means no row is there.
                int pos = pointToPosition((int) lastX, (int) lastY);
                float curX = ev.getX();
                float curY = ev.getY();

                // Summing absolute steps measures path length: moves of (+5,+2) then (-4,+1) give
                // X 9 and Y 3, so the drag counts as horizontal.
                accumulatedDeltaX += Math.abs(curX - lastX);
                accumulatedDeltaY += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;

                // Mostly horizontal drag on the first item: let the child handle it
                if (accumulatedDeltaX > accumulatedDeltaY && pos == 0) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
