/*
 * Supplies one inflated page per banner. Each page shows the banner's image, loaded with Universal
 * Image Loader with rounded corners, and its description as a title. A page is added to the
 * container when instantiated and removed when destroyed. The page view itself serves as the key
 * object. Replacing the list through setBannerData tells the pager to rebuild its pages.
 */
package com.lorrono.baodiantvhd.view.banner;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.json.entity.Banner;

import java.util.ArrayList;

public class TopStoriesPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<Banner> banners;
    /**
     * Shared options: memory and disk caching, RGB_565 bitmaps, subsampled decoding, and corners
     * rounded by the home_item_corner dimension, read from the application context when the
     * adapter is created.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.home_item_corner))).build();
    public TopStoriesPagerAdapter(FragmentActivity activity, ArrayList<Banner> banners) {
        super();
        this.inflater = LayoutInflater.from(activity);
        this.banners = banners;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        // With an empty list no view is created and null is returned; getCount also returns 0 in
        // that case.
        if (banners.size() != 0) {
            // Inflated without a parent; the view is attached to the container explicitly below.
            v = inflater.inflate(R.layout.item_main_top_view, null);
            ImageView imageView=(ImageView) v.findViewById(R.id.image);
            TextView titleTV=(TextView) v.findViewById(R.id.title);
            ImageLoader.getInstance().displayImage(banners.get(position).getImageUrl(), imageView, imageOptions);
            titleTV.setText(banners.get(position).getDescription());
            container.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
    public void setBannerData(ArrayList<Banner> banners){
        // The list is kept by reference, so later changes to it show up here only after another
        // notify.
        this.banners=banners;
        this.notifyDataSetChanged();
    }
}
