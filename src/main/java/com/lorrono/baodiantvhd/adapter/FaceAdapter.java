/*
 * Shows face icons, one per FaceInfo, and reuses each item view through a holder that keeps its
 * image view.
 */
package com.lorrono.baodiantvhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.json.entity.FaceInfo;

import java.util.List;

/**
 * 表情适配器
 */
public class FaceAdapter extends BaseAdapter {

    private Context context = null;
    private List<FaceInfo> faces = null;

    public FaceAdapter(Context context, List<FaceInfo> faces) {
        this.context = context;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return faces != null ? faces.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return faces != null ? faces.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.face_listitem, parent, false);
            holder = new FaceViewHolder();
            holder.faceView = (ImageView) convertView.findViewById(R.id.facelistitem_imgFace);
            convertView.setTag(holder);
        } else {
            holder = (FaceViewHolder) convertView.getTag();
        }

        FaceInfo faceInfo = faces.get(position);
        // Only entries with a nonzero resource id set the image.
        if (faceInfo != null && faceInfo.m_nResId != 0) {
            holder.faceView.setImageResource(faceInfo.m_nResId);
            // The add-image entry gets a selector background. Every other icon clears the
            // background to 0, so a recycled view that last showed the add entry does not keep it.
            if (faceInfo.m_nResId == R.drawable.f_add_image) {
                holder.faceView.setBackgroundResource(R.drawable.f_add_image_selector);
            } else {
                holder.faceView.setBackgroundResource(0);
            }
        }
        return convertView;
    }

    class FaceViewHolder {
        public ImageView faceView;
    }
}
