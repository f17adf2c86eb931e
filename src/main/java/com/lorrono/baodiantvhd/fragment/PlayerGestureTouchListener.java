/*
 * Turns drags on the player into seeking, brightness and volume changes, and turns short taps into
 * a controls click. ACTION_DOWN records baselines (volume, position, brightness and start point).
 * ACTION_MOVE compares the current raw point with that start point. ACTION_UP clears the axis
 * locks, hides the gesture overlays and sends message 1007 again after 5000 ms.
 */
package com.lorrono.baodiantvhd.fragment;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

class PlayerGestureTouchListener implements View.OnTouchListener {
    final VideoPlayerFragment fragment;

    PlayerGestureTouchListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While seekingActive is set, the listener returns false, so the event is not consumed and
        // the view handles it in its usual way.
        if (this.fragment.seekingActive) {
            return false;
        }
        float currentX;
        float currentY;
        float xDelta;
        float yDelta;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.fragment.playerHandler.removeMessages(1007);
                this.fragment.initialVolume = this.fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                this.fragment.initialPosition = this.fragment.videoView.getCurrentPosition();
                this.fragment.initialBrightness = this.fragment.getSystemBrightness();
                this.fragment.touchStartX = event.getRawX();
                this.fragment.touchStartY = event.getRawY();
                // a touch on the left half of the player controls brightness, the right half volume
                if (this.fragment.touchStartX < this.fragment.activity.getPlayerWidth() / 2) {
                    this.fragment.touchAdjustsBrightness = true;
                    break;
                }
                this.fragment.touchAdjustsBrightness = false;
                break;
            case MotionEvent.ACTION_UP:
                this.fragment.playerHandler.sendEmptyMessageDelayed(1007, 5000);
                this.fragment.horizontalLocked = false;
                this.fragment.verticalLocked = false;
                this.fragment.touchVolumeLayout.setVisibility(View.GONE);
                this.fragment.touchForwardLayout.setVisibility(View.GONE);
                this.fragment.touchBrightnessLayout.setVisibility(View.GONE);
                currentX = event.getRawX();
                currentY = event.getRawY();
                xDelta = currentX - this.fragment.touchStartX;
                yDelta = currentY - this.fragment.touchStartY;
                // When the touch moved at most 10 px either way, it is passed to clickHelper as a
                // click on controlsLayout.
                if (Math.abs(xDelta) <= 10.0f && Math.abs(yDelta) <= 10.0f) {
                    this.fragment.clickHelper.onClick(this.fragment.controlsLayout);
                }
                break;
            // On ACTION_MOVE, a drag beyond 50 px locks an axis until ACTION_UP. Seeking sets
            // horizontalLocked, which blocks vertical handling. Vertical handling sets
            // verticalLocked, which blocks seeking.
            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();
                currentY = event.getRawY();
                // Deltas are measured from the touch start, not from the previous move event, so
                // each call passes the total distance so far. Raw Y grows downward, so a positive
                // yDelta means a downward drag.
                xDelta = currentX - this.fragment.touchStartX;
                yDelta = currentY - this.fragment.touchStartY;
                float xChange = Math.abs(xDelta);
                float yChange = Math.abs(yDelta);
                if (xDelta > 50.0f && xChange > yChange && !this.fragment.verticalLocked) {
                    this.fragment.seekForward(xChange);
                    this.fragment.horizontalLocked = true;
                    break;
                } else if (xDelta >= -50.0f || xChange <= yChange || this.fragment.verticalLocked) {
                    if (yDelta > 50.0f && yChange > xChange && !this.fragment.horizontalLocked) {
                        // Vertical amounts are scaled by 3: a 60 px downward drag on the left half
                        // calls decreaseBrightness(180), while a drag of 50 px or less changes
                        // nothing.
                        if (this.fragment.touchAdjustsBrightness) {
                            this.fragment.decreaseBrightness(3.0f * yChange);
                        } else {
                            this.fragment.decreaseVolume(3.0f * yChange);
                        }
                        this.fragment.verticalLocked = true;
                        break;
                    } else if (yDelta < -50.0f && yChange > xChange && !this.fragment.horizontalLocked) {
                        if (this.fragment.touchAdjustsBrightness) {
                            this.fragment.increaseBrightness(3.0f * yChange);
                        } else {
                            this.fragment.increaseVolume(3.0f * yChange);
                        }
                        this.fragment.verticalLocked = true;
                        break;
                    }
                } else {
                    this.fragment.seekBackward(xChange);
                    this.fragment.horizontalLocked = true;
                    break;
                }
            // A move that matches no branch falls through to here and ends with no change.
            default:
                break;
        }
        // Each handled event returns true, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
