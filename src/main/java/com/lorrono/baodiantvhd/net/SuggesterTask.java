/*
 * Runs a search-suggestion request off the UI thread by calling the given AsyncDataLoader's
 * fetchSuggester with the first execute argument. It then passes the list, which may be null or
 * empty, to the callback on the UI thread. If no callback was given, nothing is delivered.
 */
package com.lorrono.baodiantvhd.net;

import android.os.AsyncTask;

import java.util.List;

/**
 * 搜索推荐: fetches through the AsyncDataLoader it is given.
 */
class SuggesterTask extends AsyncTask<String, Void, List<String>> {

	final AsyncDataLoader loader;
	final AsyncDataLoader.SuggesterCallback callback;
	
	SuggesterTask(AsyncDataLoader loader, AsyncDataLoader.SuggesterCallback callback) {
		super();
		this.loader   = loader;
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
		// execute must be given at least one argument; params[0] is the suggestion URL.
		return this.loader.fetchSuggester(params[0]);
	}
	
	protected void deliverSuggestions(List<String> result) {
		if (this.callback != null) {
			this.callback.onCallBack(result);
		}
	}
}
