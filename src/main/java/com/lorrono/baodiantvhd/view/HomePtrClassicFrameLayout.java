/*
 * A pull-to-refresh layout that lets mostly horizontal drags skip its own pull handling. It tracks
 * the last touch point and the summed absolute travel on each axis over each gesture.
 */
package com.lorrono.baodiantvhd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class HomePtrClassicFrameLayout extends PtrClassicFrameLayout {

    private float lastX, lastY;
    private float accumulatedDeltaX, accumulatedDeltaY;

    public HomePtrClassicFrameLayout(Context context) {
        super(context);
    }

    public HomePtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Down events always take the normal path, so the refresh logic still sees the gesture
            // start, and the sums restart at zero.
            case MotionEvent.ACTION_DOWN:
                accumulatedDeltaX = 0f;
                accumulatedDeltaY = 0f;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                accumulatedDeltaX += Math.abs(curX - lastX);
                accumulatedDeltaY += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                
                // Horizontal drag: bypass pull-to-refresh handling
                if (accumulatedDeltaX > accumulatedDeltaY) {
                    return dispatchTouchEventSupper(event);
                }
        }
        return super.dispatchTouchEvent(event);
    }
}
