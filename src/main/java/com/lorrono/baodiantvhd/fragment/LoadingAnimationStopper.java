/*
 * Runnable that stops the frame animation of the fragment's loading image. The image's drawable
 * must be an AnimationDrawable, or the cast fails.
 */
package com.lorrono.baodiantvhd.fragment;

import android.graphics.drawable.AnimationDrawable;

class LoadingAnimationStopper implements Runnable {
    final VideoPlayerFragment fragment;

    LoadingAnimationStopper(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((AnimationDrawable) this.fragment.loadingImage.getDrawable()).stop();
    }
}
