/*
 * Builds a lookup table from each xUtils HttpHandler.State ordinal to a fixed case number, WAITING
 * 1 through FAILURE 6, so code can switch on these numbers instead of on the enum.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lidroid.xutils.http.HttpHandler;

class HttpStateSwitchMap {
	/**
	 * The table is sized to the number of State constants, and any ordinal not assigned below
	 * stays 0.
	 */
	static final int[] $SwitchMap$com$lidroid$xutils$http$HttpHandler$State = new int[HttpHandler.State.values().length];
	static {
		// Each assignment has its own try, so a State constant that is absent at run time raises
		// NoSuchFieldError and leaves only that slot at 0.
		try {
			$SwitchMap$com$lidroid$xutils$http$HttpHandler$State[HttpHandler.State.WAITING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lidroid$xutils$http$HttpHandler$State[HttpHandler.State.STARTED
					.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lidroid$xutils$http$HttpHandler$State[HttpHandler.State.LOADING
					.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lidroid$xutils$http$HttpHandler$State[HttpHandler.State.CANCELLED
					.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lidroid$xutils$http$HttpHandler$State[HttpHandler.State.SUCCESS
					.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lidroid$xutils$http$HttpHandler$State[HttpHandler.State.FAILURE
					.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
