/*
 * Each row reuses the history row layout but hides its delete control and clears its text
 * drawables, and the text itself is the tap target. The keyword list is held by reference and is
 * read again at tap time through SearchTipClickListener.
 */
package com.lorrono.baodiantvhd.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.fragment.SearchFragment;

import java.util.List;

/**
 * Lists the search tips for the typed text. Tapping one runs that search in the SearchFragment.
 */
public class SearchTipAdapter extends BaseAdapter{

	MainFragmentActivity activity;
	SearchFragment searchFragment;
	List<String> keywords;



	/**
	 * The activity must be a MainFragmentActivity, or the cast throws ClassCastException; keywords
	 * may be null, which counts as no rows.
	 */
	public SearchTipAdapter(List<String> keywords, SearchFragment searchFragment, Activity activity) {
		this.keywords = keywords;
		this.activity = (MainFragmentActivity)activity;
		this.searchFragment = searchFragment;
	}

	@Override
	public int getCount() {
		return keywords == null? 0 : keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HistoryViewHolder holder = null;
		if(view == null){
			view = View.inflate(activity, R.layout.item_search_recent_history, null);
			holder = new HistoryViewHolder(view);
			view.setTag(holder);
		}else{
			holder = (HistoryViewHolder)view.getTag();
		}

		//分割线
		holder.bottomLine.setVisibility(View.VISIBLE);
		// The divider is first made visible and then hidden only on the last row, because a
		// recycled view may have been the last row before.
		if(position == getCount()-1){
			holder.bottomLine.setVisibility(View.INVISIBLE);
		}
		
		//删除键
		holder.deleteButton.setVisibility(View.GONE);
		holder.text.setText(keywords.get(position));

		   //删除历史图标
	    holder.text.setCompoundDrawablesWithIntrinsicBounds(
	    		0,  //drawableLeft
	    		0,  //drawableTop
	    		0,  //drawableRight
	    		0); //drawableBottom
	    
		// The listener keeps the position, not the text, so it reads whatever keyword sits at that
		// index when tapped.
		holder.text.setOnClickListener(new SearchTipClickListener(this, position));

		return view;
	}

	class HistoryViewHolder{
		TextView text;
		ImageView deleteButton;
		View bottomLine;

		public HistoryViewHolder(View view){
			text = (TextView)view.findViewById(R.id.search_history_tv);
			deleteButton = (ImageView)view.findViewById(R.id.search_history_del);
			bottomLine = view.findViewById(R.id.base_bottom_line_view);
		}

	}

	/**
	 * Replaces the list reference and redraws; null is accepted and gives an empty list.
	 */
	public void setData(List<String> keywords) {
		this.keywords = keywords;
		notifyDataSetChanged();
	}
}
