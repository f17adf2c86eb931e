/*
 * Deletes one watch-history entry on the server off the main thread, passing the entry's id to
 * ApiClient.deleteVideoHistory. The returned string reaches onDeleteFinished, which does nothing
 * with it, so removing the row from the list is left to HistoryAdapter.deleteCheckedItem.
 */
package com.lorrono.baodiantvhd.adapter;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.json.entity.VideoHistory;
import com.lorrono.baodiantvhd.net.ApiClient;

class DeleteHistoryTask extends AsyncTask<Void, Void, String>{
	final HistoryAdapter adapter;
	final VideoHistory history;
    
    DeleteHistoryTask(HistoryAdapter adapter, VideoHistory history) {
        this.adapter = adapter;
        this.history = history;
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
    	return deleteInBackground(params);
    }

	protected String deleteInBackground(Void... params) {
		return ApiClient.deleteVideoHistory(history.getId());
	}

    @Override
    protected void onPostExecute(String result) {
    	onDeleteFinished(result);
    }
    
	protected void onDeleteFinished(String result) {
	}

}
