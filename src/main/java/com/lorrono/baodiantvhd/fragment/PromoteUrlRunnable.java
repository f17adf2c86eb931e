/*
 * Carries a URL from PromoteUrlFragment's ShareJsBridge and, when run, asks the bridge's fragment
 * to show the share dialog for it.
 */
package com.lorrono.baodiantvhd.fragment;

/**
 * 把链接交给PromoteUrlFragment处理的Runnable
 * 
 */
class PromoteUrlRunnable implements Runnable {
	final PromoteUrlFragment.ShareJsBridge owner;
	final String url;

	PromoteUrlRunnable(PromoteUrlFragment.ShareJsBridge owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		owner.fragment.showShareDialog(url);
	}
}
