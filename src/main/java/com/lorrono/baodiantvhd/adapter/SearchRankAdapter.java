/*
 * Adapter that lays the search ranking out three terms per row, in left, middle and right cells.
 * Row r shows items 3r, 3r+1 and 3r+2. Each filled cell gets a listener that holds only the row
 * index; the listener computes the item index again and searches for that term.
 */
package com.lorrono.baodiantvhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.fragment.SearchFragment;

import java.util.List;

public class SearchRankAdapter extends BaseAdapter
{

	List<String> items;

	SearchFragment fragment;

    private MainFragmentActivity activity;

	public SearchRankAdapter(List<String> items, SearchFragment fragment, Activity activity)
	{
		this.items = items;
		this.fragment = fragment;
        this.activity = (MainFragmentActivity)activity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Rows are the item count divided by three, rounded up: 7 items give 7/3 + 1 = 3 rows, 6
		// items give 2.
		if (items == null || items.size() == 0)
      return 0;
    if (items.size() % 3 == 0)
      return items.size() / 3;
    return items.size() / 3 + 1;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		SearchRankViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_rank, parent, false);
			viewHolder = new SearchRankViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (SearchRankViewHolder) convertView.getTag();
		}

		// Each cell is filled only when its index exists in the list; otherwise it is emptied.
		if (items.size() > position * 3)
		{
			// Because position is below the row count, index position*3 always exists, so the left
			// cell needs no clearing branch.
			viewHolder.leftText.setText(items.get(position * 3));
			viewHolder.leftText.setOnClickListener(new SearchRankLeftClickListener(this, position));
		}
		if (items.size() > position * 3 + 1)
		{
			viewHolder.middleText.setText(items.get(position * 3 + 1));
			viewHolder.middleText.setOnClickListener(new SearchRankMiddleClickListener(this, position));
		} else
		{
			// A cleared cell also loses its listener, so tapping an empty slot in a reused row
			// does nothing; with 7 items, row 2 shows item 6 on the left and leaves the other two
			// cells blank.
			viewHolder.middleText.setText("");
			viewHolder.middleText.setOnClickListener(null);
		}
		if (items.size() > position * 3 + 2)
		{
			viewHolder.rightText.setText(items.get(position * 3 + 2));
			viewHolder.rightText.setOnClickListener(new SearchRankRightClickListener(this, position));
		} else
		{
			viewHolder.rightText.setText("");
			viewHolder.rightText.setOnClickListener(null);
		}
		return convertView;
	}
	
	public void setData(List<String> data)
	{
		items = data;
		notifyDataSetChanged();
	}
	
	class SearchRankViewHolder
	{
		TextView leftText;
		TextView middleText;
		TextView rightText;
		
		public SearchRankViewHolder(View view)
		{
			leftText = (TextView) view.findViewById(R.id.left_tv);
			middleText = (TextView) view.findViewById(R.id.middle_tv);
			rightText = (TextView) view.findViewById(R.id.right_tv);
		}
	}
	
}
