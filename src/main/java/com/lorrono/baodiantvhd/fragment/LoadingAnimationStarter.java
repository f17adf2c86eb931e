/*
 * Runnable that starts the frame animation of the fragment's loading image. The image's drawable
 * must be an AnimationDrawable, or the cast fails.
 */
package com.lorrono.baodiantvhd.fragment;

import android.graphics.drawable.AnimationDrawable;

class LoadingAnimationStarter implements Runnable {
    final VideoPlayerFragment fragment;

    LoadingAnimationStarter(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((AnimationDrawable) this.fragment.loadingImage.getDrawable()).start();
    }
}
