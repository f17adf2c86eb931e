/*
 * List adapter for the users being followed, showing each user's name and a rounded avatar with an
 * unfollow button. The list is replaced through setInfos. UnfollowClickListener and
 * UnfollowUserTask later remove entries from the package-visible users list directly and refresh
 * this adapter.
 */
package com.lorrono.baodiantvhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class FollowUserAdapter extends BaseAdapter {
	/**
	 * Package-visible so the unfollow task can remove a user from it; getCount reports 0 while it
	 * is null.
	 */
	ArrayList<User> users;

	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public FollowUserAdapter() {
		users = new ArrayList<User>();
		inflater = LayoutInflater.from(ApplicationContext.mContext);
		bitmapUtils = AppUtils.getBitmapUtils();
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowViewHolder viewHolder = null;
		// Rows are recycled: a new view gets a holder stored in its tag, and a reused view reads
		// that holder back instead of looking the views up again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_follow, null);
			viewHolder = new FollowViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FollowViewHolder) convertView.getTag();
		}

		final User user = users.get(position);
		viewHolder.nameView.setText(user.getUserName());
		// The avatar is fetched asynchronously, and the callback replaces it with a rounded copy
		// once it arrives.
		bitmapUtils.display(viewHolder.avatarView,
				user.getUserImage(),
				new RoundAvatarLoadCallback(this));
		// A fresh listener is set on every bind so a recycled row unfollows the user now shown,
		// not the one it showed before.
		viewHolder.cancelView.setOnClickListener(new UnfollowClickListener(this, user));
		return convertView;
	}

	public void setInfos(ArrayList<User> users) {
		// The given list is kept as is, so later changes to it show up after the next refresh.
		this.users = users;
		this.notifyDataSetChanged();
	}

	class FollowViewHolder {

		TextView nameView;
		TextView cancelView;
		ImageView avatarView;

		public FollowViewHolder(View view) {

			nameView = (TextView) view.findViewById(R.id.user_name);
			cancelView = (TextView) view.findViewById(R.id.cancel_my_follow);
			avatarView = (ImageView) view.findViewById(R.id.user_avatar);
		}
	}

}
