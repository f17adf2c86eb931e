/*
 * Lays out categories three to a row inside the given CategoryMorePopup, so list position i shows
 * entries 3i to 3i+2. setInfos filters and stores the list, and getCount turns its size into a row
 * count. getView binds each cell and greys the one whose id matches the CategoryDetailFragment now
 * in the content container. Tapping a cell tells the MainFragment which tab to mark, swaps a new
 * CategoryDetailFragment into that container on the back stack, and dismisses the popup.
 */
package com.lorrono.baodiantvhd.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.fragment.CategoryDetailFragment;
import com.lorrono.baodiantvhd.fragment.MainFragment;
import com.lorrono.baodiantvhd.json.entity.Category;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.view.CategoryMorePopup;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class CategoryTabAdapter extends BaseAdapter {

	/**
	 * Null until setInfos is first called; while it is null or empty, getCount reports 0 rows, so
	 * no row is bound.
	 */
	ArrayList<Category> categories;
	private LayoutInflater inflater;
	private MainFragment fragment;
	private BitmapUtils bitmapUtils;
	private CategoryMorePopup popup;

	public CategoryTabAdapter(Activity activity, MainFragment fragment, CategoryMorePopup popup) {
		this.fragment = fragment;
		this.popup = popup;
		inflater = LayoutInflater.from(activity);
		bitmapUtils = AppUtils.getBitmapUtils();
	}

	@Override
	public int getCount() {
		if (categories != null && categories.size() > 0) {
			// Rounds up to whole rows of three: 7 categories give 7/3+1 = 3 rows, and 6 give
			// exactly 2.
			return categories.size() % 3 == 0 ? categories.size() / 3 : categories.size() / 3 + 1;
		}
		return 0;
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		CategoryViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, null);
			viewHolder = new CategoryViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) convertView.getTag();
		}
		// Stays 0 when the content container holds anything other than a CategoryDetailFragment,
		// so no cell is highlighted then unless some category has id 0.
		int selectId = 0;
		FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
		Fragment selectedFragment = manager.findFragmentById(R.id.content);
		if (selectedFragment != null && selectedFragment instanceof CategoryDetailFragment) {
			selectId = ((CategoryDetailFragment) selectedFragment).getCategoryId();
		}

		// This index is in range because every row counted by getCount starts below the list size.
		final Category category = categories.get(i * 3);
		bitmapUtils.display(viewHolder.imageOne, category.getIcon());
		viewHolder.titleOne.setText(category.getTitle());

		viewHolder.itemOne.setOnClickListener(new CategoryClickListener(category, i * 3 + 1));

		// Both colours are set on each bind because a recycled row may still carry the highlight
		// of the category it showed before.
		if (selectId == category.getId()) {
			viewHolder.itemOne.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.light_grey));
		} else {
			viewHolder.itemOne.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.white));
		}

		// Cell two needs index 3i+1. With 7 categories, row 2 starts at index 6, so cells two and
		// three are hidden there; INVISIBLE keeps their space so cell one stays in place.
		if (i * 3 + 1 < categories.size()) {
			final Category secondCategory = categories.get(i * 3 + 1);
			bitmapUtils.display(viewHolder.imageTwo, secondCategory.getIcon());
			viewHolder.itemTwo.setVisibility(View.VISIBLE);
			viewHolder.titleTwo.setText(secondCategory.getTitle());

			viewHolder.itemTwo.setOnClickListener(new CategoryClickListener(secondCategory, i * 3 + 2));

			if (selectId == secondCategory.getId()) {
				viewHolder.itemTwo.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.light_grey));
			} else {
				viewHolder.itemTwo.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.white));
			}
		} else {
			viewHolder.itemTwo.setVisibility(View.INVISIBLE);
		}

		if (i * 3 + 2 < categories.size()) {
			final Category thirdCategory = categories.get(i * 3 + 2);
			bitmapUtils.display(viewHolder.imageThree, thirdCategory.getIcon());
			viewHolder.itemThree.setVisibility(View.VISIBLE);
			viewHolder.titleThree.setText(thirdCategory.getTitle());
			viewHolder.itemThree.setOnClickListener(new CategoryClickListener(thirdCategory, i * 3 + 2));

			if (selectId == thirdCategory.getId()) {
				viewHolder.itemThree.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.light_grey));
			} else {
				viewHolder.itemThree.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.white));
			}
		} else {
			viewHolder.itemThree.setVisibility(View.INVISIBLE);
		}


		return convertView;
	}

	private class CategoryClickListener implements View.OnClickListener {

		Category category;
		int position;

		public CategoryClickListener(Category category, int position) {
			this.category = category;
			this.position = position;

		}

		@Override
		public void onClick(View view) {
			fragment.setTabBackground(category.getId());

			CategoryDetailFragment detailFragment = CategoryDetailFragment.newInstance(category.getId(), category.getTitle());
			// Replacing the content container and adding the change to the back stack lets Back
			// return to the previous content. getView reads this container to pick the highlighted
			// cell, so the next redraw greys this category.
			FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.content, detailFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			
			popup.dismiss();
			
		}
	}

	class CategoryViewHolder {
		TextView titleOne;
		TextView titleTwo;
		TextView titleThree;
		ImageView imageOne;
		ImageView imageTwo;
		ImageView imageThree;
		RelativeLayout itemOne;
		RelativeLayout itemTwo;
		RelativeLayout itemThree;

		public CategoryViewHolder(View contentView) {
			titleOne = (TextView) contentView.findViewById(R.id.tab_category_one_text);
			titleTwo = (TextView) contentView.findViewById(R.id.tab_category_two_text);
			titleThree = (TextView) contentView.findViewById(R.id.tab_category_three_text);
			imageOne = (ImageView) contentView.findViewById(R.id.tab_category_one_image);
			imageTwo = (ImageView) contentView.findViewById(R.id.tab_category_two_image);
			imageThree = (ImageView) contentView.findViewById(R.id.tab_category_three_image);
			itemOne = (RelativeLayout) contentView.findViewById(R.id.tab_category_one_rl);
			itemTwo = (RelativeLayout) contentView.findViewById(R.id.tab_category_two_rl);
			itemThree = (RelativeLayout) contentView.findViewById(R.id.tab_category_three_rl);
		}
	}

	/**
	 * Removes each of the six listed ids from the caller's list itself, looping over a copy so the
	 * removals cannot break the loop with a ConcurrentModificationException. The filtered original
	 * is kept, not the copy, and a null argument throws at addAll.
	 */
	public void setInfos(ArrayList<Category> categories) {
		ArrayList<Category> copy = new ArrayList<>();
		copy.addAll(categories);
		for (Category cate : copy) {
			if (cate.getId() == 16 || cate.getId() == 2 || cate.getId() == 1
			 || cate.getId() == 83485 || cate.getId() == 88551 || cate.getId() == 81060){
				categories.remove(cate);
			}

		}
		this.categories = categories;
		notifyDataSetChanged();
	}

}
