/*
 * Lists blocked users, one row each, showing the name, the avatar and a remove control. setInfos
 * installs the list and refreshes. getView reuses a recycled row's holder or inflates a new one,
 * then binds the user at that position and attaches a BlackListRemoveListener holding this adapter
 * and that user. The avatar loads through the shared bitmapUtils with a RoundBitmapLoadCallBack.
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

public class UserBlacklistAdapter extends BaseAdapter {

    ArrayList<User> users = new ArrayList<>();
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    /**
     * ApplicationContext.mContext must be set first, since the inflater is created from it here.
     */
    public UserBlacklistAdapter() {
        inflater = LayoutInflater.from(ApplicationContext.mContext);
        bitmapUtils = AppUtils.getBitmapUtils();
    }

    @Override
    public int getCount() {
        // A null list, which setInfos accepts, gives zero rows.
        return (users != null) ? users.size() : 0;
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
        final UserViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_blacklist, null);
            holder = new UserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder)convertView.getTag();
        }
        User user = users.get(position);
        holder.nameView.setText(user.getUserName());
        bitmapUtils.display(holder.avatarView, user.getUserImage(), new RoundBitmapLoadCallBack(this));
        // A new listener on each bind ties a recycled row's remove control to the user now shown.
        holder.removeView.setOnClickListener(new BlackListRemoveListener(this, user));
        return convertView;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setInfos(ArrayList<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    class UserViewHolder {
        TextView nameView;
        TextView removeView;
        ImageView avatarView;
        public UserViewHolder(View view) {
            nameView = (TextView)view.findViewById(R.id.user_name);
            removeView = (TextView)view.findViewById(R.id.remove_blacklist);
            avatarView = (ImageView)view.findViewById(R.id.user_avatar);
        }
    }
}
