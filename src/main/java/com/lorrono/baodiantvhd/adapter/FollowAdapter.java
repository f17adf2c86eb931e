/*
 * Lists users by name and avatar. Each avatar loads through the shared BitmapUtils with a callback
 * that rounds it before display. setInfos swaps in a new user list and refreshes, and getCount
 * treats a null list as empty.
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

public class FollowAdapter extends BaseAdapter {
    private ArrayList<User> users;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;

    public FollowAdapter() {
        users = new ArrayList<User>();
        // Uses the application context, so the adapter can be built without an activity.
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
        FollowViewHolder holder = null;
        if(convertView == null) {
            // Inflated with no parent, so the layout params declared on the item's root in XML are
            // not applied.
            convertView = inflater.inflate(R.layout.item_follow_me, null);
            holder = new FollowViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (FollowViewHolder) convertView.getTag();
        }

        final User user = users.get(position);
        holder.nameView.setText(user.getUserName());
        // A new callback per bind; it rounds the loaded bitmap before setting it on this row's
        // avatar view.
        bitmapUtils.display(holder.avatarView, user.getUserImage(), new RoundAvatarCallback(this));

        return convertView;
    }

    class FollowViewHolder {
        TextView nameView;
        ImageView avatarView;

        public FollowViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.user_name);
            avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        }
    }

    public void setInfos(ArrayList<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }
}
