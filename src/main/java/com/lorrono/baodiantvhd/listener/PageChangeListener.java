package com.lorrono.baodiantvhd.listener;

/**
 * Asks the owner of a pager to show another page.
 */
public interface PageChangeListener {
    void onPageChange(int index);
}
