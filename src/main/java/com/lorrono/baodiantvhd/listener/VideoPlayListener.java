package com.lorrono.baodiantvhd.listener;

/**
 * The video screen's play listener; an OnPlayListener the episode lists can call.
 */
public interface VideoPlayListener extends OnPlayListener {
}
