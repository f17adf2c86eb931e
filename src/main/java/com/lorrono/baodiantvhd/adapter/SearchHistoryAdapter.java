/*
 * List adapter for recent search terms, showing at most showCount entries from the stored history.
 * Tapping a term runs that search again through SearchFragment, and the delete button removes the
 * term and has the fragment save the shortened list.
 */
package com.lorrono.baodiantvhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.fragment.SearchFragment;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	
	List<String> history;
	
	SearchFragment fragment;
	
	private Activity activity;

	/**
	 * Starts at 0, so no rows appear until setShowCount is called.
	 */
	private int showCount;

	public SearchHistoryAdapter(List<String> history, SearchFragment fragment, Activity activity) {
		this.history = history;
		this.fragment = fragment;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// Shows the smaller of the history size and showCount: with 7 terms and showCount 5 it
		// shows 5, with 3 terms it shows 3.
		return history == null ? 0 : history.size() >= showCount ? showCount : history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_recent_history, parent, false);
			convertView.setTag(new SearchHistoryViewHolder(convertView));
		}
		SearchHistoryViewHolder viewHolder = (SearchHistoryViewHolder) convertView.getTag();
		viewHolder.historyText.setText(history.get(position));
		// New listeners capture this position on each bind, so a recycled row acts on the term it
		// now shows.
		viewHolder.historyText.setOnClickListener(new SearchHistoryItemClickListener(this, position));
		viewHolder.deleteButton.setOnClickListener(new SearchHistoryDeleteClickListener(this, position));
		return convertView;
	}
	
	public void setData(List<String> data) {
		this.history = data;
		notifyDataSetChanged();
	}

	class SearchHistoryViewHolder {
		TextView historyText;
		ImageView deleteButton;
		
		public SearchHistoryViewHolder(View view) {
			historyText = (TextView) view.findViewById(R.id.search_history_tv);
			deleteButton = (ImageView) view.findViewById(R.id.search_history_del);
		}
	}

	public void setShowCount(int count) {
		this.showCount = count;
		notifyDataSetChanged();
	}
	
}
