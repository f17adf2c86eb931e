/*
 * Feeds a ListView with home-page rows of two kinds: menu rows with a category header, icon and a
 * link to that category, and item rows holding up to four serie tiles. setHomeInfos installs the
 * list and refreshes, and getView picks the row type from isMenu, reuses or inflates the matching
 * layout and holder, then binds each present tile and hides each absent one. Tile pictures load
 * through the shared ImageLoader, with each ImageView's tag recording the URL last bound to it,
 * and a tile click opens VideoActivity through SerieClickListener. ApplicationContext must hold
 * its context and screen width before the adapter is built or rows are bound.
 */
package com.lorrono.baodiantvhd.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.fragment.MainFragment;
import com.lorrono.baodiantvhd.json.entity.HomeItem;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class HomeItemAdapter extends BaseAdapter {

    /**
     * Used as the context for inflating rows and as the activity that starts VideoActivity in
     * SerieClickListener.
     */
    FragmentActivity activity;
    MainFragment mainFragment;
    private ListView listView;
    private LayoutInflater inflater;
    private ArrayList<HomeItem> homeItems;
    private BitmapUtils bitmapUtils;

    /**
     * Built once per adapter at construction, so ApplicationContext.mContext must already be set.
     * Images are cached on disk only and decoded as RGB_565, which takes 2 bytes per pixel instead
     * of 4 for ARGB_8888 and so halves a bitmap's memory. They are downsampled by a whole-number
     * factor and drawn with corners rounded to the home_item_corner dimension in pixels.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(ApplicationContext.mContext.getResources().getDimensionPixelSize(R.dimen.home_item_corner)))
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .build();

    /**
     * Starts with an empty list, so the ListView shows no rows until setHomeInfos is called.
     */
    public HomeItemAdapter(FragmentActivity activity, ListView listView, MainFragment mainFragment) {
        this.activity = activity;
        this.listView = listView;
        this.mainFragment = mainFragment;
        inflater = LayoutInflater.from(activity);
        homeItems = new ArrayList<>();
        bitmapUtils = AppUtils.getBitmapUtils();
    }

    /**
     * There are two row layouts: type 0 for menu rows and type 1 for item rows, matching
     * getItemViewType. ListView only hands back a recycled view of the same type, which is what
     * lets getView cast the tag to that type's holder.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A null list, which setHomeInfos accepts, counts as zero rows instead of throwing.
     */
    @Override
    public int getCount() {
        if (homeItems == null || homeItems.size() == 0) {
            return 0;
        }
        return homeItems.size();
    }

    /**
     * Rows are read straight from homeItems in getView, so these two methods give no per-row data:
     * null here and 0 for the id.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns type 0 when the HomeItem is a menu entry and 1 otherwise. With no data it answers 0,
     * though no row is requested then.
     */
    @Override
    public int getItemViewType(int position) {
        if (homeItems == null || homeItems.size() == 0) {
            return 0;
        }
        return homeItems.get(position).isMenu() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for this row's type gets filled in; on a menu row homeItemHolder stays
        // null.
        HomeItemHolder homeItemHolder = null;
        HomeMenuHolder homeMenuHolder = null;
        // Computed once and then used to choose the layout, the holder and the binding branch, so
        // all three agree.
        int itemViewType = getItemViewType(position);
        // A new row inflates the layout for its type and keeps its holder in the tag. Inflating
        // against parent without attaching lets the ListView supply matching layout params.
        if (convertView == null) {
            switch (itemViewType) {
                case 0:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_menu, parent, false);
                    homeMenuHolder = new HomeMenuHolder(convertView);
                    convertView.setTag(homeMenuHolder);
                    break;
                case 1:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_item, parent, false);
                    homeItemHolder = new HomeItemHolder(convertView);
                    convertView.setTag(homeItemHolder);
                    break;
            }
        } else {
            // A recycled view came from a row of the same type, so its tag holds that type's
            // holder.
            switch (itemViewType) {
                case 0:
                    homeMenuHolder = (HomeMenuHolder) convertView.getTag();
                    break;
                case 1:
                    homeItemHolder = (HomeItemHolder) convertView.getTag();
                    break;
            }
        }

        switch (itemViewType) {
            case 0:
                HomeItem homeItemMenu = homeItems.get(position);
                homeMenuHolder.rightText.setText("" + homeItemMenu.getCategoryName());
                // The header shows the category name and its icon, loaded by bitmapUtils with an
                // ImageWidthLoadCallback that is handed this adapter.
                bitmapUtils.display(homeMenuHolder.leftIcon, homeItemMenu.getIconUrl(), new ImageWidthLoadCallback(this));
                homeMenuHolder.goMoreText.setVisibility(View.VISIBLE);
                // A fresh listener on each bind, so a recycled header acts on the HomeItem now
                // shown and not the one it was first built for.
                homeMenuHolder.goMoreText.setOnClickListener(new CategoryClickListener(this, homeItemMenu));
                // no break: continues into the item case
            case 1:
                // For a menu row this reads the same HomeItem again, now for its four serie slots.
                // Each slot that is null is hidden, and that hide step checks homeItemHolder first
                // because it is null on menu rows.
                HomeItem homeItem = homeItems.get(position);
                final Serie serieOne = homeItem.getSerieOne();
                final Serie serieTwo = homeItem.getSerieTwo();
                final Serie serieThree = homeItem.getSerieThree();
                final Serie serieFour = homeItem.getSerieFour();
                // these categories, and a serie without a video, show the serie icon instead of the
                // video thumbnail
                boolean useSerieIcon = false;
                if (homeItem.getCategoryId() == 82259 ||
                    homeItem.getCategoryId() == 16 ||
                    homeItem.getCategoryId() == 2) {
                    useSerieIcon = true;
                } else {
                    useSerieIcon = false;
                }
                // Tile height is derived from a quarter of the screen width less 50dp, kept at
                // 16:9. Example: with dWidth 1280 and dip2px(50.0F) returning 100, imageWidth is
                // (1280 - 100) / 4 = 295 and imageHeight is 295 * 9 / 16 = 165 after integer
                // division. The width stays MATCH_PARENT, and this one params object is applied to
                // all four images.
                int imageWidth = (ApplicationContext.dWidth - AppUtils.dip2px(50.0F)) / 4;
                int imageHeight = imageWidth * 9 / 16;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
                // Slot one first shows the tile, then shows the gold frame only when getStarOnline
                // is true, so a recycled tile does not keep the previous serie's frame.
                if (serieOne != null) {
                    homeItemHolder.layoutOne.setVisibility(View.VISIBLE);
                    if (serieOne.getStarOnline()) {
                        homeItemHolder.goldFrameOne.setVisibility(View.VISIBLE);
                    } else {
                        homeItemHolder.goldFrameOne.setVisibility(View.GONE);
                    }
                    // The picture URL is the serie icon for the listed categories or when there is
                    // no video, and the video's image otherwise. The ImageView tag keeps the URL
                    // last bound to it. When a recycled view had a different URL, the default
                    // loading drawable replaces the stale picture before the tag moves to the new
                    // URL. A first bind, with no tag yet, skips that reset.
                    if (useSerieIcon || serieOne.getVideo() == null) {
                        if (homeItemHolder.imageOne.getTag() != null &&
                            !homeItemHolder.imageOne.getTag().equals(serieOne.getIcon().getUrl())) {
                            // Example: a tile tagged with an earlier row's URL and now bound to a
                            // different URL is blanked here. Rebinding the same row with the same
                            // URL keeps the current picture, so it does not flicker.
                            homeItemHolder.imageOne.setImageResource(R.drawable.loading_default);
                        }
                        homeItemHolder.imageOne.setTag(serieOne.getIcon().getUrl());
                    } else {
                        if (homeItemHolder.imageOne.getTag() != null &&
                            !homeItemHolder.imageOne.getTag().equals(serieOne.getVideo().getImageurls().getUrl())) {
                            homeItemHolder.imageOne.setImageResource(R.drawable.loading_default);
                        }
                        homeItemHolder.imageOne.setTag(serieOne.getVideo().getImageurls().getUrl());
                    }

                    // The category label shows the serie's new category in its own colour, or is
                    // hidden when there is none.
                    if (serieOne.getNewCategory() != null) {
                        homeItemHolder.categoryOne.setVisibility(View.VISIBLE);
                        homeItemHolder.categoryOne.setOnClickListener(new CategoryTagOneClickListener(this));
                        homeItemHolder.categoryOne.setText(serieOne.getNewCategory().getCategoryName());
                        // For this cast to succeed, the label's background must be a
                        // GradientDrawable in the layout; setColor tints that shape.
                        GradientDrawable myGrad = (GradientDrawable)homeItemHolder.categoryOne.getBackground();
                        // colors outside the int range fall back to black
                        if (serieOne.getNewCategory().getCategoryColor() <= Integer.MAX_VALUE &&
                                serieOne.getNewCategory().getCategoryColor() >= Integer.MIN_VALUE) {
                            // OR-ing with 0xFF000000 forces full opacity whatever alpha the value
                            // carries. A colour of 0x3366CC (3368652) becomes 0xFF3366CC, and an
                            // int such as 0x803366CC, which is negative, also ends up as
                            // 0xFF3366CC.
                            myGrad.setColor(0xFF000000 | (int)serieOne.getNewCategory().getCategoryColor());
                        } else {
                            myGrad.setColor(Color.parseColor("#000000"));
                        }
                    } else {
                        // Hiding matters for recycled tiles, which could otherwise still show the
                        // label of an earlier serie.
                        homeItemHolder.categoryOne.setVisibility(View.GONE);
                    }
                    // Applies the computed 16:9 height before the image load.
                    homeItemHolder.imageOne.setLayoutParams(layoutParams);
                    // The tag was set to this same URL above, so the check passes whenever the URL
                    // is not null. A null URL leaves a null tag, and no load starts.
                    if (useSerieIcon || serieOne.getVideo() == null) {
                        if (homeItemHolder.imageOne.getTag() != null &&
                            homeItemHolder.imageOne.getTag().equals(serieOne.getIcon().getUrl())) {
                            ImageLoader.getInstance().displayImage(serieOne.getIcon().getUrl(), homeItemHolder.imageOne, displayOptions);
                        }
                    } else {
                        if (homeItemHolder.imageOne.getTag() != null &&
                            homeItemHolder.imageOne.getTag().equals(serieOne.getVideo().getImageurls().getUrl())) {
                            ImageLoader.getInstance().displayImage(serieOne.getVideo().getImageurls().getUrl(), homeItemHolder.imageOne, displayOptions);
                        }
                    }
                    // Only when a video is present does the click listener get the online count;
                    // without one it passes 0, while the label still shows getOnlineCount. Title
                    // and play count come from the video when there is one, and from the serie
                    // itself otherwise.
                    int onlineOne = 0;
                    if (serieOne.getVideo() != null) {
                        homeItemHolder.seriesTitleOne.setText(serieOne.getVideo().getTitle());
                        homeItemHolder.playCountOne.setText(AppUtils.formatInt(serieOne.getVideo().getPlaysCount()));
                        homeItemHolder.onlineCountOne.setText(AppUtils.formatInt(serieOne.getOnlineCount()));
                        onlineOne = serieOne.getOnlineCount();
                    } else {
                        homeItemHolder.seriesTitleOne.setText(serieOne.getTitle());
                        homeItemHolder.playCountOne.setText(AppUtils.formatInt(serieOne.getPlaysCount()));
                        homeItemHolder.onlineCountOne.setText(AppUtils.formatInt(serieOne.getOnlineCount()));
                    }
                    // The listener captures this serie, the count and the row position at bind
                    // time, replacing whatever a recycled view held.
                    homeItemHolder.layoutOne.setOnClickListener(new SerieClickListener(serieOne, onlineOne, position));
                } else {
                    // homeItemHolder is null on a menu row, so this guard keeps the hide step from
                    // dereferencing it.
                    if (homeItemHolder != null) {
                        homeItemHolder.layoutOne.setVisibility(View.GONE);
                    }
                }
                // Slot two repeats slot one's steps with its own views: frame, URL tag, category
                // colour, image load, texts and click.
                if (serieTwo != null) {
                    homeItemHolder.layoutTwo.setVisibility(View.VISIBLE);
                    if (serieTwo.getStarOnline()) {
                        homeItemHolder.goldFrameTwo.setVisibility(View.VISIBLE);
                    } else {
                        homeItemHolder.goldFrameTwo.setVisibility(View.GONE);
                    }
                    // useSerieIcon is shared by all four slots, while getVideo() is checked per
                    // serie, so one row can mix icons and video thumbnails.
                    if (useSerieIcon || serieTwo.getVideo() == null) {
                        if (homeItemHolder.imageTwo.getTag() != null &&
                            !homeItemHolder.imageTwo.getTag().equals(serieTwo.getIcon().getUrl())) {
                            homeItemHolder.imageTwo.setImageResource(R.drawable.loading_default);
                        }
                        homeItemHolder.imageTwo.setTag(serieTwo.getIcon().getUrl());
                    } else {
                        if (homeItemHolder.imageTwo.getTag() != null &&
                            !homeItemHolder.imageTwo.getTag().equals(serieTwo.getVideo().getImageurls().getUrl())) {
                            homeItemHolder.imageTwo.setImageResource(R.drawable.loading_default);
                        }
                        homeItemHolder.imageTwo.setTag(serieTwo.getVideo().getImageurls().getUrl());
                    }
                    // Each category label gets its own listener class, constructed with this
                    // adapter only.
                    if (serieTwo.getNewCategory() != null) {
                        homeItemHolder.categoryTwo.setVisibility(View.VISIBLE);
                        homeItemHolder.categoryTwo.setOnClickListener(new CategoryTagTwoClickListener(this));
                        homeItemHolder.categoryTwo.setText(serieTwo.getNewCategory().getCategoryName());
                        GradientDrawable myGrad = (GradientDrawable)homeItemHolder.categoryTwo.getBackground();
                        // The range check comes before the int cast. A value past
                        // Integer.MAX_VALUE, such as 4294967295, would otherwise be cut to its low
                        // 32 bits; here it takes black instead.
                        if (serieTwo.getNewCategory().getCategoryColor() <= Integer.MAX_VALUE &&
                                serieTwo.getNewCategory().getCategoryColor() >= Integer.MIN_VALUE) {
                            myGrad.setColor(0xFF000000 | (int)serieTwo.getNewCategory().getCategoryColor());
                        } else {
                            myGrad.setColor(Color.parseColor("#000000"));
                        }
                    } else {
                        homeItemHolder.categoryTwo.setVisibility(View.GONE);
                    }
                    homeItemHolder.imageTwo.setLayoutParams(layoutParams);
                    // Loads only when the tag still equals the chosen URL, which holds right after
                    // retagging unless that URL is null.
                    if (useSerieIcon || serieTwo.getVideo() == null) {
                        if (homeItemHolder.imageTwo.getTag() != null &&
                            homeItemHolder.imageTwo.getTag().equals(serieTwo.getIcon().getUrl())) {
                            ImageLoader.getInstance().displayImage(serieTwo.getIcon().getUrl(), homeItemHolder.imageTwo, displayOptions);
                        }
                    } else {
                        if (homeItemHolder.imageTwo.getTag() != null &&
                            homeItemHolder.imageTwo.getTag().equals(serieTwo.getVideo().getImageurls().getUrl())) {
                            ImageLoader.getInstance().displayImage(serieTwo.getVideo().getImageurls().getUrl(), homeItemHolder.imageTwo, displayOptions);
                        }
                    }
                    // Like onlineOne, this stays 0 for a serie with no video.
                    int onlineTwo = 0;
                    if (serieTwo.getVideo() != null) {
                        homeItemHolder.seriesTitleTwo.setText(serieTwo.getVideo().getTitle());
                        homeItemHolder.playCountTwo.setText(AppUtils.formatInt(serieTwo.getVideo().getPlaysCount()));
                        homeItemHolder.onlineCountTwo.setText(AppUtils.formatInt(serieTwo.getOnlineCount()));
                        onlineTwo = serieTwo.getOnlineCount();
                    } else {
                        homeItemHolder.seriesTitleTwo.setText(serieTwo.getTitle());
                        homeItemHolder.playCountTwo.setText(AppUtils.formatInt(serieTwo.getPlaysCount()));
                        homeItemHolder.onlineCountTwo.setText(AppUtils.formatInt(serieTwo.getOnlineCount()));
                    }
                    homeItemHolder.layoutTwo.setOnClickListener(new SerieClickListener(serieTwo, onlineTwo, position));
                } else {
                    // The tile is hidden rather than left as it was, so a recycled row with fewer
                    // series shows no leftover tile.
                    if (homeItemHolder != null) {
                        homeItemHolder.layoutTwo.setVisibility(View.GONE);
                    }
                }
                // Slot three is bound the same way, with the shared useSerieIcon and layoutParams.
                if (serieThree != null) {
                    homeItemHolder.layoutThree.setVisibility(View.VISIBLE);
                    if (serieThree.getStarOnline()) {
                        homeItemHolder.goldFrameThree.setVisibility(View.VISIBLE);
                    } else {
                        homeItemHolder.goldFrameThree.setVisibility(View.GONE);
                    }
                    if (useSerieIcon || serieThree.getVideo() == null) {
                        if (homeItemHolder.imageThree.getTag() != null &&
                            !homeItemHolder.imageThree.getTag().equals(serieThree.getIcon().getUrl())) {
                            homeItemHolder.imageThree.setImageResource(R.drawable.loading_default);
                        }
                        homeItemHolder.imageThree.setTag(serieThree.getIcon().getUrl());
                    } else {
                        if (homeItemHolder.imageThree.getTag() != null &&
                            !homeItemHolder.imageThree.getTag().equals(serieThree.getVideo().getImageurls().getUrl())) {
                            homeItemHolder.imageThree.setImageResource(R.drawable.loading_default);
                        }
                        homeItemHolder.imageThree.setTag(serieThree.getVideo().getImageurls().getUrl());
                    }

                    if (serieThree.getNewCategory() != null) {
                        homeItemHolder.categoryThree.setVisibility(View.VISIBLE);
                        homeItemHolder.categoryThree.setOnClickListener(new CategoryTagThreeClickListener(this));
                        homeItemHolder.categoryThree.setText(serieThree.getNewCategory().getCategoryName());
                        GradientDrawable myGrad = (GradientDrawable)homeItemHolder.categoryThree.getBackground();
                        if (serieThree.getNewCategory().getCategoryColor() <= Integer.MAX_VALUE &&
                                serieThree.getNewCategory().getCategoryColor() >= Integer.MIN_VALUE) {
                            myGrad.setColor(0xFF000000 | (int)serieThree.getNewCategory().getCategoryColor());
                        } else {
                            myGrad.setColor(Color.parseColor("#000000"));
                        }
                    } else {
                        homeItemHolder.categoryThree.setVisibility(View.GONE);
                    }
                    homeItemHolder.imageThree.setLayoutParams(layoutParams);
                    if (useSerieIcon || serieThree.getVideo() == null) {
                        if (homeItemHolder.imageThree.getTag() != null &&
                            homeItemHolder.imageThree.getTag().equals(serieThree.getIcon().getUrl())) {
                            ImageLoader.getInstance().displayImage(serieThree.getIcon().getUrl(), homeItemHolder.imageThree, displayOptions);
                        }
                    } else {
                        if (homeItemHolder.imageThree.getTag() != null &&
                            homeItemHolder.imageThree.getTag().equals(serieThree.getVideo().getImageurls().getUrl())) {
                            ImageLoader.getInstance().displayImage(serieThree.getVideo().getImageurls().getUrl(), homeItemHolder.imageThree, displayOptions);
                        }
                    }
                    int onlineThree = 0;
                    if (serieThree.getVideo() != null) {
                        homeItemHolder.seriesTitleThree.setText(serieThree.getVideo().getTitle());
                        homeItemHolder.playCountThree.setText(AppUtils.formatInt(serieThree.getVideo().getPlaysCount()));
                        homeItemHolder.onlineCountThree.setText(AppUtils.formatInt(serieThree.getOnlineCount()));
                        onlineThree = serieThree.getOnlineCount();
                    } else {
                        homeItemHolder.seriesTitleThree.setText(serieThree.getTitle());
                        homeItemHolder.playCountThree.setText(AppUtils.formatInt(serieThree.getPlaysCount()));
                        homeItemHolder.onlineCountThree.setText(AppUtils.formatInt(serieThree.getOnlineCount()));
                    }
                    homeItemHolder.layoutThree.setOnClickListener(new SerieClickListener(serieThree, onlineThree, position));
                } else {
                    if (homeItemHolder != null) {
                        homeItemHolder.layoutThree.setVisibility(View.GONE);
                    }
                }
                // Slot four, the last of the row, is bound the same way.
                if (serieFour != null) {
                    homeItemHolder.layoutFour.setVisibility(View.VISIBLE);
                    if (serieFour.getStarOnline()) {
                        homeItemHolder.goldFrameFour.setVisibility(View.VISIBLE);
                    } else {
                        homeItemHolder.goldFrameFour.setVisibility(View.GONE);
                    }
                    if (useSerieIcon || serieFour.getVideo() == null) {
                        if (homeItemHolder.imageFour.getTag() != null &&
                            !homeItemHolder.imageFour.getTag().equals(serieFour.getIcon().getUrl())) {
                            homeItemHolder.imageFour.setImageResource(R.drawable.loading_default);
                        }
                        homeItemHolder.imageFour.setTag(serieFour.getIcon().getUrl());
                    } else {
                        if (homeItemHolder.imageFour.getTag() != null &&
                            !homeItemHolder.imageFour.getTag().equals(serieFour.getVideo().getImageurls().getUrl())) {
                            homeItemHolder.imageFour.setImageResource(R.drawable.loading_default);
                        }
                        homeItemHolder.imageFour.setTag(serieFour.getVideo().getImageurls().getUrl());
                    }

                    if (serieFour.getNewCategory() != null) {
                        homeItemHolder.categoryFour.setVisibility(View.VISIBLE);
                        homeItemHolder.categoryFour.setOnClickListener(new CategoryTagFourClickListener(this));
                        homeItemHolder.categoryFour.setText(serieFour.getNewCategory().getCategoryName());
                        GradientDrawable myGrad = (GradientDrawable)homeItemHolder.categoryFour.getBackground();
                        if (serieFour.getNewCategory().getCategoryColor() <= Integer.MAX_VALUE &&
                                serieFour.getNewCategory().getCategoryColor() >= Integer.MIN_VALUE) {
                            myGrad.setColor(0xFF000000 | (int)serieFour.getNewCategory().getCategoryColor());
                        } else {
                            myGrad.setColor(Color.parseColor("#000000"));
                        }
                    } else {
                        homeItemHolder.categoryFour.setVisibility(View.GONE);
                    }
                    homeItemHolder.imageFour.setLayoutParams(layoutParams);
                    if (useSerieIcon || serieFour.getVideo() == null) {
                        if (homeItemHolder.imageFour.getTag() != null &&
                            homeItemHolder.imageFour.getTag().equals(serieFour.getIcon().getUrl())) {
                            ImageLoader.getInstance().displayImage(serieFour.getIcon().getUrl(), homeItemHolder.imageFour, displayOptions);
                        }
                    } else {
                        if (homeItemHolder.imageFour.getTag() != null &&
                            homeItemHolder.imageFour.getTag().equals(serieFour.getVideo().getImageurls().getUrl())) {
                            ImageLoader.getInstance().displayImage(serieFour.getVideo().getImageurls().getUrl(), homeItemHolder.imageFour, displayOptions);
                        }
                    }
                    int onlineFour = 0;
                    if (serieFour.getVideo() != null) {
                        homeItemHolder.seriesTitleFour.setText(serieFour.getVideo().getTitle());
                        homeItemHolder.playCountFour.setText(AppUtils.formatInt(serieFour.getVideo().getPlaysCount()));
                        homeItemHolder.onlineCountFour.setText(AppUtils.formatInt(serieFour.getOnlineCount()));
                        onlineFour = serieFour.getOnlineCount();
                    } else {
                        homeItemHolder.seriesTitleFour.setText(serieFour.getTitle());
                        homeItemHolder.playCountFour.setText(AppUtils.formatInt(serieFour.getPlaysCount()));
                        homeItemHolder.onlineCountFour.setText(AppUtils.formatInt(serieFour.getOnlineCount()));
                    }
                    // All four tile listeners carry the same row position, since the tiles belong
                    // to one HomeItem.
                    homeItemHolder.layoutFour.setOnClickListener(new SerieClickListener(serieFour, onlineFour, position));
                } else {
                    if (homeItemHolder != null) {
                        homeItemHolder.layoutFour.setVisibility(View.GONE);
                    }
                }
                // Ends both row types; a menu row reaches this point by falling through from case
                // 0.
                break;
            default:
                break;
        }
        // Returns the recycled or newly inflated row, with its holder still in the tag for the
        // next reuse.
        return convertView;
    }

    /**
     * Stores the caller's list itself rather than a copy, then asks the ListView to rebuild. Null
     * is accepted and gives zero rows.
     */
    public void setHomeInfos(ArrayList<HomeItem> homeItems) {
        this.homeItems = homeItems;
        notifyDataSetChanged();
    }

    /**
     * Caches the views of an item row's four tiles, looked up by id once when the row is inflated.
     * The One to Four suffixes match the four Serie getters used in getView.
     */
    class HomeItemHolder {
        TextView onlineCountOne;
        TextView onlineCountTwo;
        TextView onlineCountThree;
        TextView onlineCountFour;

        TextView playCountOne;
        TextView playCountTwo;
        TextView playCountThree;
        TextView playCountFour;

        TextView categoryOne;
        TextView categoryTwo;
        TextView categoryThree;
        TextView categoryFour;

        ImageView imageOne;
        ImageView imageTwo;
        ImageView imageThree;
        ImageView imageFour;

        RelativeLayout layoutOne;
        RelativeLayout layoutTwo;
        RelativeLayout layoutThree;
        RelativeLayout layoutFour;

        /**
         * Each frame is shown only when its serie reports getStarOnline, and hidden otherwise.
         */
        RelativeLayout goldFrameOne;
        RelativeLayout goldFrameTwo;
        RelativeLayout goldFrameThree;
        RelativeLayout goldFrameFour;

        TextView seriesTitleOne;
        TextView seriesTitleTwo;
        TextView seriesTitleThree;
        TextView seriesTitleFour;

        ImageView moreButtonOne;
        ImageView moreButtonTwo;
        ImageView moreButtonThree;
        ImageView moreButtonFour;

        public HomeItemHolder(View view) {
            onlineCountOne = (TextView)view.findViewById(R.id.item_online_count_one);
            onlineCountTwo = (TextView)view.findViewById(R.id.item_online_count_two);
            onlineCountThree = (TextView)view.findViewById(R.id.item_online_count_three);
            onlineCountFour = (TextView)view.findViewById(R.id.item_online_count_four);

            playCountOne = (TextView)view.findViewById(R.id.item_play_count_tv_one);
            playCountTwo = (TextView)view.findViewById(R.id.item_play_count_tv_two);
            playCountThree = (TextView)view.findViewById(R.id.item_play_count_tv_three);
            playCountFour = (TextView)view.findViewById(R.id.item_play_count_tv_four);

            categoryOne = (TextView)view.findViewById(R.id.item_image_one_category);
            categoryTwo = (TextView)view.findViewById(R.id.item_image_two_category);
            categoryThree = (TextView)view.findViewById(R.id.item_image_three_category);
            categoryFour = (TextView)view.findViewById(R.id.item_image_four_category);

            imageOne = (ImageView)view.findViewById(R.id.item_image_one);
            imageTwo = (ImageView)view.findViewById(R.id.item_image_two);
            imageThree = (ImageView)view.findViewById(R.id.item_image_three);
            imageFour = (ImageView)view.findViewById(R.id.item_image_four);

            layoutOne = (RelativeLayout)view.findViewById(R.id.item_one_layout);
            layoutTwo = (RelativeLayout)view.findViewById(R.id.item_two_layout);
            layoutThree = (RelativeLayout)view.findViewById(R.id.item_three_layout);
            layoutFour = (RelativeLayout)view.findViewById(R.id.item_four_layout);

            goldFrameOne = (RelativeLayout)view.findViewById(R.id.gold_frame_one);
            goldFrameTwo = (RelativeLayout)view.findViewById(R.id.gold_frame_two);
            goldFrameThree = (RelativeLayout)view.findViewById(R.id.gold_frame_three);
            goldFrameFour = (RelativeLayout)view.findViewById(R.id.gold_frame_four);

            seriesTitleOne = (TextView)view.findViewById(R.id.item_series_title_one);
            seriesTitleTwo = (TextView)view.findViewById(R.id.item_series_title_two);
            seriesTitleThree = (TextView)view.findViewById(R.id.item_series_title_three);
            seriesTitleFour = (TextView)view.findViewById(R.id.item_series_title_four);

            moreButtonOne = (ImageView)view.findViewById(R.id.home_more_btn_one);
            moreButtonTwo = (ImageView)view.findViewById(R.id.home_more_btn_two);
            moreButtonThree = (ImageView)view.findViewById(R.id.home_more_btn_three);
            moreButtonFour = (ImageView)view.findViewById(R.id.home_more_btn_four);
        }
    }

    /**
     * Holds the views of a menu row: the category title, the link that opens the category, and its
     * icon.
     */
    class HomeMenuHolder {
        TextView rightText;
        TextView goMoreText;
        ImageView leftIcon;
        public HomeMenuHolder(View view) {
            rightText = (TextView)view.findViewById(R.id.item_tv_right);
            goMoreText = (TextView)view.findViewById(R.id.item_go_more);
            leftIcon = (ImageView)view.findViewById(R.id.item_left_icon);
        }
    }

    /**
     * Opens VideoActivity for one serie, using the values captured when the tile was bound.
     */
    private class SerieClickListener implements View.OnClickListener {
        Serie serie;
        int onlineCount;
        int position;

        /**
         * This constructor leaves position at 0.
         */
        public SerieClickListener(Serie serie, int onlineCount) {
            this.serie = serie;
            this.onlineCount = onlineCount;
        }

        public SerieClickListener(Serie serie, int onlineCount, int position) {
            this.serie = serie;
            this.onlineCount = onlineCount;
            this.position = position;
        }

        /**
         * Builds an explicit intent carrying the serie id, the online count captured at bind time
         * and the serie's current video, which is null when the serie has none. It then starts the
         * intent from the hosting activity.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(activity, VideoActivity.class);
            intent.putExtra("serie_id", serie.getId());
            intent.putExtra("online_users", onlineCount);
            intent.putExtra("current_video", serie.getVideo());
            activity.startActivity(intent);
        }
    }
}
