package com.lorrono.baodiantvhd.net;

import android.os.AsyncTask;

import java.util.List;

/**
 * This is a top-level class, so it reaches the fetch logic through the AsyncDataLoader reference it
 * is given.
 */
class SuggesterTask extends AsyncTask<String, Void, List<String>> {

	final AsyncDataLoader outer;
	final AsyncDataLoader.SuggesterCallback callback;
	
	SuggesterTask(AsyncDataLoader outer, AsyncDataLoader.SuggesterCallback callback) {
		super();
		this.outer    = outer;
		this.callback = callback;
	}
	
	@Override
	protected List<String> doInBackground(String... params) {
		return fetchSuggestions(params);
	}

	@Override
	protected void onPostExecute(List<String> result) {
		this.deliverSuggestions(result);
	}
	
	protected List<String> fetchSuggestions(String... params) {
		return this.outer.fetchSuggester(params[0]);
	}
	
	protected void deliverSuggestions(List<String> result) {
		// With a null callback the result is dropped.
		if (this.callback != null) {
			this.callback.onCallBack(result);
		}
	}
}
