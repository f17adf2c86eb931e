/*
 * Hosts the main screen's tab bar and swaps the fragment shown in the activity's R.id.content
 * container when a tab is tapped. initViews wires every tab to onClick and shows HomeFragment
 * once. onClick highlights the tapped tab through resetTabBackgrounds, then replaces the content:
 * category, settings and offline pages are pushed onto the back stack, while the home tab unwinds
 * it. setTabBackground and setHomeSelected only recolor tabs. A receiver registered in onCreate
 * and unregistered in onDestroy, together with the showMineRedPoint flag in shared preferences,
 * drives the red dot on the mine tab.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.view.CategoryMorePopup;
import com.tendcloud.tenddata.TCAgent;

public class MainFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept across view destruction so onCreateView can return the same inflated tree instead of
	 * inflating again.
	 */
	private View rootView;

	private RelativeLayout homeTab;
	private RelativeLayout animeTab;
	private RelativeLayout varietyTab;
	private RelativeLayout movieTab;
	private RelativeLayout seriesTab;
	private RelativeLayout moreTab;
	private RelativeLayout youtubeTab;
	private RelativeLayout usDramaTab;

	private RelativeLayout mineTab, offlineTab;
	private ImageView mineImage, offlineImage;

	private View mineRedPoint;
	/**
	 * Set in onAttach, with a fallback in onActivityCreated, and cleared in onDetach; initViews
	 * and onClick both use it, so they must only run while the fragment is attached.
	 */
	private FragmentActivity activity;

	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new RoundedBitmapDisplayer(AppUtils.dip2px(5.0F))).build();

	/**
	 * Built with a reference to this fragment and registered for the three actions listed in
	 * onCreate.
	 */
	private BroadcastReceiver downloadReceiver = new MainDownloadReceiver(this);

	public static MainFragment newInstance() {
		return new MainFragment();
	}

	public MainFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.lorrono.baodiantv.downloadCompleted");
		intentFilter.addAction("com.lorrono.baodiantv.noneItem");
		intentFilter.addAction("com.lorrono.baodiantv.dismissMine");
		// The application context outlives this fragment, so the receiver stays registered until
		// onDestroy unregisters it.
		ApplicationContext.mContext.registerReceiver(downloadReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates and wires the views; later calls reuse the cached tree, so
		// initViews, and its HomeFragment replace, runs only once per fragment instance.
		if (rootView == null) {
			// 将布局文件转化为view对象
			rootView = inflater.inflate(R.layout.fragment_main, container, false);
			initViews();
		} else {
			// A view can have only one parent, and adding a view that is still attached to its old
			// container throws IllegalStateException, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Covers the case where the field is still null at this point, so onClick has an activity
		// to work with.
		if (activity == null)
			activity = getActivity();

	}

	public void onResume() {
		super.onResume();
		setUser();
		// Page start here and page end in onPause use the same name, so each visit is reported as
		// a pair.
		TCAgent.onPageStart(ApplicationContext.mContext, "MainFragment");
	}

	public void setUser() {
		if (ApplicationContext.user != null) {
		}
	}

	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(ApplicationContext.mContext, "MainFragment");
	}

	private void initViews() {
		// Each lookup result is used without a null check, so the layout must contain every one of
		// these ids.
		homeTab = (RelativeLayout) rootView.findViewById(R.id.tab_category_home_rl);
		homeTab.setOnClickListener(this);
		movieTab = (RelativeLayout) rootView.findViewById(R.id.tab_1);
		movieTab.setOnClickListener(this);
		seriesTab = (RelativeLayout) rootView.findViewById(R.id.tab_2);
		seriesTab.setOnClickListener(this);
		animeTab = (RelativeLayout) rootView.findViewById(R.id.tab_3);
		animeTab.setOnClickListener(this);
		varietyTab = (RelativeLayout) rootView.findViewById(R.id.tab_4);
		varietyTab.setOnClickListener(this);
		usDramaTab = (RelativeLayout) rootView.findViewById(R.id.tab_5);
		usDramaTab.setOnClickListener(this);
		youtubeTab = (RelativeLayout) rootView.findViewById(R.id.tab_6);
		youtubeTab.setOnClickListener(this);
		moreTab = (RelativeLayout) rootView.findViewById(R.id.tab_category_more_rl);
		moreTab.setOnClickListener(this);
		mineTab = (RelativeLayout) rootView.findViewById(R.id.tab_mine_rl);
		mineTab.setOnClickListener(this);

		offlineTab = (RelativeLayout) rootView.findViewById(R.id.tab_offline_rl);
		offlineTab.setOnClickListener(this);

		mineImage = (ImageView) rootView.findViewById(R.id.tab_mine_image);
		offlineImage = (ImageView) rootView.findViewById(R.id.tab_offline_image);
		mineRedPoint = rootView.findViewById(R.id.mine_red_point);
		// Applies the saved red-dot flag now that mineRedPoint exists.
		updateMineRedPoint();

		// The first content page is added without addToBackStack, so it is the base the home tab
		// returns to by popping the whole back stack.
		HomeFragment homeFragment = HomeFragment.newInstance();
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content, homeFragment)
				.commit();

		// Starts with the home tab highlighted to match the content just shown.
		resetTabBackgrounds();
		homeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color_selected));
	}

	/**
	 * 更新我的的红点状态
	 */
	private void updateMineRedPoint() {
		// A missing key reads as false, so the dot stays hidden until showMineRedPoint stores
		// true.
		Boolean showRedPoint = ApplicationContext.sharepre.getBoolean("showMineRedPoint", false);
		// Before the views exist, only the UI update is skipped; the stored flag is applied later
		// when initViews calls this method.
		if (mineRedPoint != null) {
			if (showRedPoint)
				mineRedPoint.setVisibility(View.VISIBLE);
			else
				mineRedPoint.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示“我的”的红点
	 */
	final void showMineRedPoint() {
		//更新红点状态
		ApplicationContext.sharepre.edit().putBoolean("showMineRedPoint", true).apply();
		// apply() writes to disk asynchronously but updates the in-memory preferences at once, so
		// the read in updateMineRedPoint already sees true.
		updateMineRedPoint();
	}

	/**
	 * 隐藏“我的”的红点
	 */
	final void hideMineRedPoint() {
		//更新红点状态
		ApplicationContext.sharepre.edit().putBoolean("showMineRedPoint", false).apply();
		//更新界面
		updateMineRedPoint();
	}

	@Override
	public void onClick(View v) {
		Fragment prevFragment;

		// Begun up front on the activity's manager; branches that change nothing never commit it.
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// Used by the home branch to inspect and pop the back stack.
		FragmentManager fragmentManager = getFragmentManager();
		switch (v.getId()) {
		case R.id.tab_category_home_rl:
			resetTabBackgrounds();
			homeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			prevFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
			// Acts only when home is not already the content; tapping home while on home just
			// recolors the tabs.
			if (prevFragment == null || !(prevFragment instanceof HomeFragment)) {
				// Popping inclusively to the first entry's id removes every entry pushed by the
				// other tabs, which restores the HomeFragment added in initViews. For example, the
				// sequence home, movie, settings leaves two entries, and both are popped at once.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} else {
					// With an empty back stack but non-home content there is nothing to pop, so a
					// fresh HomeFragment is put in directly.
					transaction.replace(R.id.content, HomeFragment.newInstance()).commit();
				}
			}
			break;

		case R.id.tab_1:
			resetTabBackgrounds();
			movieTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			prevFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
			// Replaces only when the content is not already the category with id 16. A second tap
			// on this tab finds CategoryDetailFragment with id 16, so it only recolors and pushes
			// no duplicate entry. Each category tab below repeats this check with its own id and
			// title.
			if (prevFragment == null || !(prevFragment instanceof CategoryDetailFragment) || (((CategoryDetailFragment) prevFragment)
							.getCategoryId() != 16)) {
				transaction.replace(R.id.content,
						CategoryDetailFragment.newInstance(16, "电影"));
				// Pushing the replace lets back navigation return to the previous page and lets
				// the home branch unwind it.
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.tab_2:
			resetTabBackgrounds();
			seriesTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			prevFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
			if (prevFragment == null
					|| !(prevFragment instanceof CategoryDetailFragment)
					|| (((CategoryDetailFragment) prevFragment)
							.getCategoryId() != 2)) {
				transaction.replace(R.id.content,
						CategoryDetailFragment.newInstance(2, "电视剧"));

				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.tab_3:
			resetTabBackgrounds();
			animeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			prevFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
			if (prevFragment == null
					|| !(prevFragment instanceof CategoryDetailFragment)
					|| (((CategoryDetailFragment) prevFragment)
							.getCategoryId() != 1)) {
				transaction.replace(R.id.content,
						CategoryDetailFragment.newInstance(1, "动漫"));

				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.tab_4:
			resetTabBackgrounds();
			varietyTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			prevFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
			if (prevFragment == null
					|| !(prevFragment instanceof CategoryDetailFragment)
					|| (((CategoryDetailFragment) prevFragment)
							.getCategoryId() != 83485)) {
				transaction.replace(R.id.content,
						CategoryDetailFragment.newInstance(83485, "综艺"));
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.tab_5:
			resetTabBackgrounds();
			usDramaTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			prevFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
			if (prevFragment == null
					|| !(prevFragment instanceof CategoryDetailFragment)
					|| (((CategoryDetailFragment) prevFragment)
							.getCategoryId() != 88551)) {
				transaction
						.replace(R.id.content, CategoryDetailFragment.newInstance(88551, "美剧"));
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.tab_6:
			resetTabBackgrounds();
			youtubeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			prevFragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
			if (prevFragment == null
					|| !(prevFragment instanceof CategoryDetailFragment)
					|| (((CategoryDetailFragment) prevFragment)
							.getCategoryId() != 81060)) {
				transaction.replace(R.id.content,
						CategoryDetailFragment.newInstance(81060, "YouTube"));
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.tab_mine_rl:
			resetTabBackgrounds();
			mineImage.setImageResource(R.drawable.tab_mine_image_selected);
			// This action is also one of those registered in onCreate, so this fragment's own
			// receiver gets it too.
			ApplicationContext.mContext.sendBroadcast(new Intent("com.lorrono.baodiantv.dismissMine"));

			// Unlike the category tabs, this does not check the current content, so each tap
			// pushes another back stack entry.
			transaction.replace(R.id.content, new SettingFragment());
			transaction.addToBackStack(null);
			transaction.commit();

			break;
		case R.id.tab_offline_rl:
			resetTabBackgrounds();
			// The mine and offline tabs show selection by swapping their icon; resetTabBackgrounds
			// restores the unselected icons.
			offlineImage.setImageResource(R.drawable.tab_offline_image_selected);

			transaction.replace(R.id.content, new OfflineListFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.tab_category_more_rl:
			// Opens a popup anchored at the more tab, with this fragment passed in; no tab is
			// recolored and no transaction is committed here.
			new CategoryMorePopup(activity, this, moreTab).show();
			break;
		default:
			break;
		}

	}

	/**
	 * Clears every tab's selected look: the eight color-backed tabs get the plain background, and
	 * the two icon tabs get their unselected images. Callers then mark one tab as selected.
	 */
	private void resetTabBackgrounds() {
		homeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color));
		movieTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color));
		seriesTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color));
		animeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color));
		varietyTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color));
		usDramaTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color));
		youtubeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color));
		moreTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color));

		mineImage.setImageResource(R.drawable.tab_category_mine);
		offlineImage.setImageResource(R.drawable.tab_category_offline);
	}

	/**
	 * Recolors only; the content container is left as it is.
	 */
	public void setHomeSelected() {

		resetTabBackgrounds();
		homeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
				R.color.tab_background_color_selected));
	}

	/**
	 * Maps a category id to its tab using the same ids as onClick. For example, 2 highlights
	 * seriesTab, and any id outside the six known ones highlights moreTab.
	 */
	public void setTabBackground(int categoryId) {

		switch (categoryId) {
		case 16:
			resetTabBackgrounds();
			movieTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			break;
		case 2:
			resetTabBackgrounds();
			seriesTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			break;
		case 1:
			resetTabBackgrounds();
			animeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			break;
		case 83485:
			resetTabBackgrounds();
			varietyTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			break;
		case 88551:
			resetTabBackgrounds();
			usDramaTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			break;

		case 81060:
			resetTabBackgrounds();
			youtubeTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			break;

		default:
			resetTabBackgrounds();
			moreTab.setBackgroundColor(ContextCompat.getColor(ApplicationContext.mContext,
					R.color.tab_background_color_selected));
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two calls must stay matched.
		ApplicationContext.mContext.unregisterReceiver(downloadReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, onClick and initViews have no activity to use.
		activity = null;
	}
}
