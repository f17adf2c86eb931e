/*
 * List adapter for a live room's online members, showing the avatar, name and a role badge for
 * each member. setOnlineUsers swaps in a new list and clear empties the current one. Each getView
 * reuses a cached holder and passes it to bindMember. Bitmaps are loaded asynchronously through
 * the shared BitmapUtils.
 */
package com.lorrono.baodiantvhd.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.fragment.OnlineUsersFragment;
import com.lorrono.baodiantvhd.json.entity.OnlineMember;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.BitmapUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class OnlineMemberAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Resources resources;
    private BitmapUtils bitmapUtils;
    private OnlineUsersFragment fragment;
    private List<OnlineMember> members;

    /**
     * The resources and inflater are taken from the fragment, so it must already be attached to a
     * context when this adapter is built.
     */
    public OnlineMemberAdapter(OnlineUsersFragment fragment) {
        this.fragment = fragment;
        this.resources = fragment.getResources();
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.bitmapUtils = AppUtils.getBitmapUtils();
        this.members = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view created here gets its holder stored as a tag; a recycled view gets that holder
        // back, so findViewById runs once per row view.
        OnlineMemberViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_online_user, parent, false);
            holder = new OnlineMemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OnlineMemberViewHolder) convertView.getTag();
        }

        bindMember(position, holder);
        return convertView;
    }

    private void bindMember(int position, OnlineMemberViewHolder holder) {
        OnlineMember member = members.get(position);
        // A null member leaves the row's views as they were.
        if (member != null) {
            bitmapUtils.display(holder.ivMemberAvatar, member.getAvatar());
            holder.tvMemberName.setText(member.getName());
            String role = member.getRole();
            // A null or blank role gets the audience badge, the same as an unrecognised one.
            if (role != null && !"".equals(role.trim())) {
                // The checks are substring checks in order, so a role containing both "star" and
                // "super" gets the star badge; for example "superstar" is shown as star, not
                // manager.
                if (role.contains("star")) {
                    holder.tvMemberStatus.setText("明星");
                    holder.tvMemberStatus.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_member_status_star));
                } else if (role.contains("super")) {
                    holder.tvMemberStatus.setText("管理员");
                    holder.tvMemberStatus.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_member_status_manager));
                } else {
                    holder.tvMemberStatus.setText("观众");
                    holder.tvMemberStatus.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_member_status_audience));
                }
            } else {
                holder.tvMemberStatus.setText("观众");
                holder.tvMemberStatus.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_member_status_audience));
            }
        }
    }

    public void setOnlineUsers(List<OnlineMember> data) {
        // The caller's list is kept by reference, so clear below empties that same list object.
        this.members = data;
        notifyDataSetChanged();
    }

    public void clear() {
        // A null list is skipped.
        if (members != null) {
            members.clear();
            notifyDataSetChanged();
        }
    }

    static class OnlineMemberViewHolder {
        public CircleImageView ivMemberAvatar;
        public TextView tvMemberStatus;
        public TextView tvMemberName;

        public OnlineMemberViewHolder(View view) {
            ivMemberAvatar = (CircleImageView) view.findViewById(R.id.iv_member_avatar);
            tvMemberStatus = (TextView) view.findViewById(R.id.tv_member_status);
            tvMemberName = (TextView) view.findViewById(R.id.tv_member_name);
        }
    }
}
