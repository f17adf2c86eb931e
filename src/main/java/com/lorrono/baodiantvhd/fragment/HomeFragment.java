/*
 * Builds the home screen: a pull-to-refresh list whose header is an auto-scrolling banner pager,
 * followed by category menu items and rows of four series. onCreateView inflates the layout once,
 * wires the header, views and refresh UI, then requests banners, home data and category types;
 * offline, banners and home data are parsed from cached JSON files instead. A Handler that holds
 * the fragment weakly posts MSG_PAGER every TICK milliseconds to advance the banner, and each
 * advance schedules the next. onResume, setupHeader and a fling start that loop, while onPause and
 * a scroll gesture stop it. Banner taps are mapped by screen position to the previous, current or
 * next banner and open either a URL fragment or the video screen.
 */
package com.lorrono.baodiantvhd.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.HomeItemAdapter;
import com.lorrono.baodiantvhd.json.entity.Banner;
import com.lorrono.baodiantvhd.json.entity.HomeEntity;
import com.lorrono.baodiantvhd.json.entity.HomeItem;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.view.WatchHistoryPopup;
import com.lorrono.baodiantvhd.view.banner.CirclePageIndicator;
import com.lorrono.baodiantvhd.view.banner.DurationScroller;
import com.lorrono.baodiantvhd.view.banner.LoopViewPager;
import com.lorrono.baodiantvhd.view.banner.TopStoriesPagerAdapter;
import com.lorrono.baodiantvhd.view.banner.TopStoriesPagerContainer;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the search bar, the history button and the no-data tip.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Cached in onAttach and cleared in onDetach; it is the Context for inflation, adapters and
	 * fragment transactions, so those calls need the fragment attached.
	 */
	private FragmentActivity activity;

	private HomeItemAdapter homeAdapter;

	// banner
	private View headerView;
	private LoopViewPager viewPager;
	/**
	 * Starts empty and is handed to the pager adapter in setupHeader; showBanners replaces it with
	 * the parsed list, which tap handling and scrollToNextBanner read.
	 */
	private ArrayList<Banner> banners = new ArrayList<Banner>();
	private TopStoriesPagerContainer pagerContainer;
	private TopStoriesPagerAdapter pagerAdapter;
	/**
	 * Message what-code for the banner auto-advance; HomeHandler passes any other code to the
	 * default handling.
	 */
	public static final int MSG_PAGER = 1;
	private final HomeHandler handler = new HomeHandler(this);
	/**
	 * Delay in milliseconds between banner advances.
	 */
	public static final long TICK = 3000;

	private MainFragment mainFragment;

	private View rootView;
	private LinearLayout loadLayout;
	private TextView tipNoData;
	PtrClassicFrameLayout ptrFrame;

	private ImageView historyButton;
	TextView onlineCount;

	private AsyncDataLoader onlineUserLoader = new AsyncDataLoader();

	AnimationDrawable animationDrawable;
	GestureDetector gestureDetector;

	/**
	 * Holds the fragment through a WeakReference so a pending delayed message does not keep it
	 * reachable; once it has been collected the message is dropped and no further advance is
	 * scheduled.
	 */
	private static class HomeHandler extends Handler {
		private final WeakReference<HomeFragment> fragmentRef;

		public HomeHandler(HomeFragment fragment) {
			fragmentRef = new WeakReference<HomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_PAGER) {
				HomeFragment fragment = fragmentRef.get();
				if (fragment != null) {
					fragment.scrollToNextBanner();
				}
			} else {
				super.handleMessage(msg);
			}
		}
	}

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Cached here because onCreateView, which runs after attach, needs a Context before any
		// view exists.
		this.activity = getActivity();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// activity为空时重新获取
		if(activity == null) {
			activity = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null) {
			// setupHeader must precede initViews, which adds headerView to the list, and both must
			// precede loadData, whose offline branch writes to the pager and list at once.
			rootView = inflater.inflate(R.layout.fragment_home, container, false);
			// 什么都不做的方法
			initNothing();
			// 在rootView解析后立马初始化header
			setupHeader();
			// 初始化Views
			initViews();
			// 请求banner和首页数据
			loadData();

			loadCategoryType();
		} else {
			// A view can have only one parent, so the cached root is detached from its old
			// container before it is returned; the data is not reloaded on this path.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	/**
	 * 开始请求banner数据和home各类目数据
	 */
	final void loadData() {
		// Offline, both sections come from cached JSON files and are shown synchronously; online,
		// the banner and home requests are sent without waiting for each other.
		if(!AppUtils.isNetworkAvailable()) {
			//无网情况下 设置banner和home在无网时的解析与显示
			showBanners(FileUtils.getFileContent(FileUtils.getJsonCacheDire(), "banners.json"));
			showHomeEntities(FileUtils.getFileContent(FileUtils.getJsonCacheDire(), "home.json"));
		}
		else {
			AsyncHttpClient.getInstance().doGet(ApiUrls.getBannerUrl(), new HomeBannerCallback(this));
			loadHomeData();
		}
	}

	/**
	 * 请求home页面具体分类下数据
	 */
	private void loadHomeData() {
		AsyncHttpClient.getInstance().doGet(ApiUrls.getHomeUrl(999), new HomeDataCallback(this));
	}

	/**
	 * 展示banner顶部轰炸图
	 * @param json
	 */
	final void showBanners(String json) {
		ArrayList<Banner> bannerlist = JsonParser.parseBannerJson(json);
		// A null or empty parse result hides the whole banner container and keeps the previous
		// list.
		if(bannerlist == null || bannerlist.size() == 0) {
			pagerContainer.setVisibility(View.GONE);
		}
		else {
			pagerContainer.setVisibility(View.VISIBLE);
			banners = bannerlist;
			pagerAdapter.setBannerData(banners);
			// Re-setting the adapter makes the pager rebuild its pages from the new list.
			viewPager.setAdapter(pagerAdapter);
		}
	}

	/**
	 * 展示homde页面不同分类的数据
	 * @param json
	 */
	final void showHomeEntities(String json) {
		List<HomeEntity> homeEntities = JsonParser.parseHomeEntitiesJson(json);
		// The loading indicator is hidden in all three cases; null means parsing failed, an empty
		// list means no data, and in both the tip is clickable and retries through onClick.
		loadLayout.setVisibility(View.GONE);
		if (homeEntities == null) {
			tipNoData.setVisibility(View.VISIBLE);
			tipNoData.setText("加载失败，点击重试");
		} else if (homeEntities.size() == 0) {
			tipNoData.setVisibility(View.VISIBLE);
			tipNoData.setText("暂无数据");
		} else {
			tipNoData.setVisibility(View.GONE);
			ArrayList<HomeItem> homeInfos = new ArrayList<>();

			// Flattens categories into list items: one menu item per category, then one row item
			// per complete group of four series. For a category with 10 series, j takes 0, 4 and
			// 8; rows hold series 0-3 and 4-7, and series 8 and 9 get no row because 10 is not
			// greater than 11.
			for (int i = 0; i < homeEntities.size(); i++) {
				HomeItem item = new HomeItem();
				item.setMenu(true);
				item.setCategoryName(homeEntities.get(i).getName());
				item.setCategoryId(homeEntities.get(i).getCategoryId());
				item.setType(homeEntities.get(i).getType());
				item.setIconUrl(homeEntities.get(i).getIconUrl());
				homeInfos.add(item);
				for (int j = 0; j < homeEntities.get(i).getSerieList().size(); j += 4) {
					HomeItem rowItem = new HomeItem();
					rowItem.setMenu(false);
					// 这里需要每四个serie作为一条加入到list中
					if (homeEntities.get(i).getSerieList().size() > j + 3) {
						rowItem.setSerieOne(homeEntities.get(i).getSerieList().get(j));
						rowItem.setSerieTwo(homeEntities.get(i).getSerieList().get(j + 1));
						rowItem.setSerieThree(homeEntities.get(i).getSerieList().get(j + 2));
						rowItem.setSerieFour(homeEntities.get(i).getSerieList().get(j + 3));
						rowItem.setCategoryId(homeEntities.get(i).getCategoryId());
						rowItem.setType(homeEntities.get(i).getType());
						rowItem.setIconUrl(homeEntities.get(i).getIconUrl());
						homeInfos.add(rowItem);
					}
				}
			}
			homeAdapter.setHomeInfos(homeInfos);
		}
	}

	public void loadCategoryType() {
		// 加载分类信息
		AsyncHttpClient.getInstance().doGet(ApiUrls.getCategoryTypeUrl(), new HomeCategoryListCallback(this));
	}

	private void loadOnlineCount() {
		// get online count
		onlineUserLoader.loadOnlineUserCount(ApiUrls.getOnlineUserCountUrl(), new OnlineCountCallback(this));
	}

	@SuppressLint("RtlHardcoded")
	private void initNothing() {

	}

	@SuppressLint("InflateParams")
	private void setupHeader() {
		// Inflated without a parent because initViews adds it to the ListView as a header.
		headerView = LayoutInflater.from(activity).inflate(R.layout.fragment_main_header, null);
		gestureDetector = new GestureDetector(activity, new BannerGestureListener());

		pagerAdapter = new TopStoriesPagerAdapter(activity, banners);
		pagerContainer = (TopStoriesPagerContainer) headerView.findViewById(R.id.topstories_pager_container);
		viewPager = pagerContainer.getViewPager();
		// Installed before the adapter is set so page changes run through the custom scroller.
		setPagerScroller();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(1);
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setPageMargin(0);
		viewPager.setClipChildren(false);
		viewPager.setOnTouchListener(new HomeTouchListener(this));

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager
				.getLayoutParams();
		// The pager is one third of dHeight high with a 16:9 width, centered by equal side margins
		// after subtracting 24dp of surrounding space. With dHeight 1080 the pager is 360 px high
		// and 640 px wide.
		int height = ApplicationContext.dHeight / 3;
		int width = height * 16 / 9;
		int sideMargin = (ApplicationContext.dWidth - AppUtils.dip2px(16 + 8) - width) / 2;
		params.height = height;
		params.leftMargin = sideMargin;
		params.rightMargin = sideMargin;
		viewPager.setLayoutParams(params);

		CirclePageIndicator indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);

		// The guard keeps a single advance message queued; a second one would move the banner
		// twice per TICK.
		if (!handler.hasMessages(MSG_PAGER)) {
			handler.sendEmptyMessageDelayed(MSG_PAGER, TICK);
		}
	}

	private void setPagerScroller() {
		try {
			// Swaps ViewPager's private mScroller through reflection so page animations use
			// DurationScroller; if the field is missing or inaccessible the error is printed and
			// the stock scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			DurationScroller scroller = new DurationScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
			viewPager.setScroller(scroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void scrollToNextBanner() {
		if (banners != null && banners.size() > 0) {
			// With no banners the pager is left alone, but the next tick is still scheduled, so
			// auto-advance takes effect once banners load.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}
		handler.sendEmptyMessageDelayed(MSG_PAGER, TICK);
	}

	private void initViews() {
		RelativeLayout search = (RelativeLayout) rootView.findViewById(R.id.top_search_rl);
		search.setOnClickListener(this);

		historyButton = (ImageView) rootView.findViewById(R.id.top_history);
		historyButton.setOnClickListener(this);
		onlineCount = (TextView) rootView.findViewById(R.id.online_count);

		// HomeItemAdapter receives this and onResume calls it on every resume, so a MainFragment
		// must be found under R.id.real_first_content.
		mainFragment = (MainFragment) getFragmentManager().findFragmentById(R.id.real_first_content);
		loadLayout = (LinearLayout) rootView.findViewById(R.id.load_layout);
		tipNoData = (TextView) rootView.findViewById(R.id.tip_no_data);
		tipNoData.setOnClickListener(this);

		ListView listView = (ListView) rootView.findViewById(R.id.home_listview);
		// The header is added before setAdapter so the ListView shows it above the home items.
		listView.addHeaderView(headerView);

		ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.fragment_ptr_home_ptr_frame);
		// solve classicFrame intercept move event problem
		ptrFrame.disableWhenHorizontalMove(true);

		homeAdapter = new HomeItemAdapter(activity, listView, mainFragment);
		//将数据设置到listView
		listView.setAdapter(homeAdapter);

		setupPullToRefresh();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Retry: shows the loader again, hides the tip and reruns the whole data load.
			case R.id.tip_no_data:
				loadLayout.setVisibility(View.VISIBLE);
				tipNoData.setVisibility(View.GONE);
				loadData();
				break;
			case R.id.top_search_rl:
				Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
				if (f == null || !(f instanceof SearchFragment)) {
					SearchFragment searchFragment = new SearchFragment();
					FragmentTransaction ft = activity.getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.real_first_content, searchFragment);
					ft.addToBackStack(null);
					ft.commit();
				}
				break;
			case R.id.top_history:
				new WatchHistoryPopup(activity, historyButton).show();
				break;
			default:break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The online count is refreshed on each resume, unlike the home data, which loads once per
		// created view.
		loadOnlineCount();
		mainFragment.setHomeSelected();
		if (!handler.hasMessages(MSG_PAGER)) {
			handler.sendEmptyMessageDelayed(MSG_PAGER, TICK);
		}
		TCAgent.onPageStart(ApplicationContext.mContext, "HomeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the banner loop while the fragment is not in the foreground; onResume restarts it.
		handler.removeMessages(MSG_PAGER);
		TCAgent.onPageEnd(ApplicationContext.mContext, "HomeFragment");
	}

	/**
	 * 设置下拉的header的图片
	 */
	private void setupPullToRefresh() {
		ptrFrame.setLastUpdateTimeRelateObject(this);

		View header = View.inflate(activity, R.layout.serach_result_header, null);
		ImageView headerImage = (ImageView) header.findViewById(R.id.search_header_data);
		ptrFrame.setHeaderView(header);
		header.setPadding(0, AppUtils.dip2px(20), 0, AppUtils.dip2px(20));

		ptrFrame.addPtrUIHandler(new RefreshAnimationListener(this, headerImage));

		ptrFrame.setPtrHandler(new HomeRefreshListener(this));
	}

	/**
	 * Inner rather than static because it reads banners, viewPager, handler and activity of the
	 * fragment.
	 */
	private class BannerGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (banners != null && banners.size() > 0) {
				// Same 16:9 size as setupHeader but without the 24dp inset. With dHeight 1080 and
				// dWidth 1920, w is 640 and the borders are 640 and 1280; a tap at x 300 picks the
				// previous banner, at 1500 the next, between them the current one.
				int h = ApplicationContext.dHeight / 3;
				int w = h * 16 / 9;
				final int leftBorder = (ApplicationContext.dWidth - w) / 2;
				final int rightBorder = (ApplicationContext.dWidth + w) / 2;
				Banner banner;
				if (e.getRawX() < leftBorder) {
					banner = banners.get(viewPager.getPreItem());
				} else if (e.getRawX() > rightBorder) {
					banner = banners.get(viewPager.getNextItem());
				} else {
					banner = banners.get(viewPager.getCurrentItem());
				}
				// A promote URL counts only when it is non-null, non-empty and not the literal
				// text null; it then opens in a back-stacked fragment given the banner
				// description.
				if (banner.getPromoteUrl() != null && !banner.getPromoteUrl().equals("")
						&& !banner.getPromoteUrl().equals("null")) {
					// 打开第三方链接
					PromoteUrlFragment fragment = PromoteUrlFragment.newInstance(banner.getDescription(),
							banner.getPromoteUrl());
					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.real_first_content, fragment);
					ft.addToBackStack(null);
					ft.commit();
				} else {
					// 打开banner对应的剧集视频
					Serie series = banner.getSeries();
					// Falls back to the banner's series; a missing series or an id of 0 makes the
					// tap do nothing.
					if (series != null) {
						int serieId = series.getId();
						if (serieId != 0) {
							Intent intent = new Intent();
							intent.setClass(activity, VideoActivity.class);
							intent.putExtra("serie_id", serieId);
							intent.putExtra("current_video", series.getVideo());
							activity.startActivity(intent);
						}
					}
				}
			}
			// Returning false leaves the tap unconsumed in every branch.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Dragging cancels the pending advance so the pager does not jump under the finger; a
			// scroll that ends without a fling leaves the loop stopped until a fling or onResume
			// restarts it.
			handler.removeMessages(MSG_PAGER);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!handler.hasMessages(MSG_PAGER)) {
				handler.sendEmptyMessageDelayed(MSG_PAGER, TICK);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}


}
