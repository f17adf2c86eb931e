/*
 * Clears WatchHistoryPopup.popup whenever the window is dismissed, so show() finds no stale
 * window.
 */
package com.lorrono.baodiantvhd.view;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
		WatchHistoryPopup owner;

		PopupDismissListener(WatchHistoryPopup owner) {
			this.owner = owner;
		}

		@Override
		public void onDismiss() {
			owner.popup = null;

		}
	}
