/*
 * Runs a search screen with three panels chosen by setViewState: recent history plus hot words
 * (0), live suggestions while typing (1), and paged results inside a pull-to-refresh frame (2).
 * Typing drives the switch: non-empty text requests suggestions through the shared
 * AsyncDataLoader, and empty text reloads history from SharedPreferences, where it is stored as a
 * JSON array under "search_history". loadSearchData moves the word to the front of the history,
 * then requests one page of results. Scrolling near the end of the results asks for the next page.
 * The package-level callbacks coordinate with these methods through the package-private fields and
 * updateViewState, chiefly loading, pageNo and loadFailed.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.CategoryDetailAdapter;
import com.lorrono.baodiantvhd.adapter.SearchHistoryAdapter;
import com.lorrono.baodiantvhd.adapter.SearchTipAdapter;
import com.lorrono.baodiantvhd.adapter.SearchRankAdapter;
import com.lorrono.baodiantvhd.json.entity.Constant;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.tendcloud.tenddata.TCAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fragment is itself the text watcher, the click handler for back, delete, clear and
 * history-footer taps, the focus listener of the search box and the scroll listener of the result
 * list.
 */
public class SearchFragment extends Fragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, AbsListView.OnScrollListener {

    /**
     * Newest first and capped at 10 by recordHistory; the history adapter holds this same list, so
     * changes show after its count and height are updated.
     */
    private List<String> searchHistory = new ArrayList<>();
    /**
     * Passed by reference to the rank and tip adapters; this class never writes to them itself.
     */
    private List<String> rankWords = new ArrayList<>();
    private List<String> tipWords = new ArrayList<>();
    private View rootView;
    private ImageView deleteButton;
    EditText searchEdit;
    private ListView historyList, tipList;
    FragmentActivity activity;
    ListView rankList, resultList;
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * This class only ever sets it to true. While it is true, loadSearchData starts nothing and
     * onTextChanged ignores edits.
     */
    boolean loading = false;
    private AsyncDataLoader searchLoader;
    /**
     * Page of the current keyword that was last requested, starting at 1; it is compared with
     * getTotalPage() of the first result item to decide whether more pages exist.
     */
    int pageNo = 1;
    /**
     * Set in onPause so that the first text change after coming back is ignored once.
     */
    private boolean skipNextTextChange;
    private TextView footerText;
    private SearchHistoryAdapter historyAdapter;
    SearchRankAdapter rankAdapter;
    SearchTipAdapter tipAdapter;
    CategoryDetailAdapter resultAdapter;
    private ScrollView clickScrollView;
    private ImageView noDataImage;
    private TextView noDataText;
    PtrClassicFrameLayout ptrFrame;
    AnimationDrawable loadingDrawable;
    private AnimationDrawable loadingAnimation;
    /**
     * Word of the last click search, reused by scroll paging so later pages stay on the same
     * query.
     */
    private String keyword = "";
    private int lastVisibleIndex = 0; // 最后可见项的索引
    /**
     * Paging latch for onScroll: false means armed for the next page, true means a page was just
     * requested for the current item count.
     */
    private boolean canLoadMore = true;
    /**
     * Cleared whenever a page request starts; when true, onScrollStateChanged retries the load.
     */
    boolean loadFailed = false;
    /**
     * Item count at which onScroll last armed paging, not a pixel offset; reset to 0 by a click
     * search.
     */
    private int lastScrollY = 0;

    public SearchFragment() {
        // Created here so that initViews can attach it to the search box.
        editorActionListener = new SearchEditorActionListener(this);
    }

    // Lets the callbacks in this package switch the visible panel.
    static void updateViewState(SearchFragment fragment, int state) {
        fragment.setViewState(state);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for adapters, inflation and the input manager; onDetach sets it back to null.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One loader per fragment instance serves hot words, suggestions and result pages.
        searchLoader = new AsyncDataLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews();
        initSearchEdit();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
        // Resize mode shrinks the window when the keyboard opens, so the lists stay above it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        historyAdapter = new SearchHistoryAdapter(searchHistory, this, activity);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        historyList.addFooterView(createFooter());
        historyList.setAdapter(historyAdapter);
        rankAdapter = new SearchRankAdapter(rankWords, this, activity);
        rankList.setAdapter(rankAdapter);
        tipAdapter = new SearchTipAdapter(tipWords, this, activity);
        tipList.setAdapter(tipAdapter);
        resultAdapter = new CategoryDetailAdapter(activity, resultList);
        resultList.setAdapter(resultAdapter);
        // loadInitialState shows panel 0 and fetches hot words. initHistory then fills the list,
        // and showKeyboard focuses the box, which fires onFocusChange and reloads the history once
        // more.
        loadInitialState();
        rootView.requestFocus();
        initHistory();
        showKeyboard();
    }


    private void initViews() {
        ImageView back = (ImageView) rootView.findViewById(R.id.top_back);
        back.setOnClickListener(this);
        historyList = (ListView) rootView.findViewById(R.id.search_recent_history_list);
        RelativeLayout delete = (RelativeLayout) rootView.findViewById(R.id.search_recent_history_delete_rl);
        delete.setOnClickListener(this);
        rankList = (ListView) rootView.findViewById(R.id.search_rank_list);
        resultList = (ListView) rootView.findViewById(R.id.search_result_list);
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.fragment_ptr_home_ptr_frame);
        tipList = (ListView) rootView.findViewById(R.id.search_tip_list);
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(editorActionListener);
        noDataImage = (ImageView) rootView.findViewById(R.id.search_no_data);
        noDataText = (TextView) rootView.findViewById(R.id.search_no_data_tv);
        searchEdit.setOnFocusChangeListener(this);
        clickScrollView = (ScrollView) rootView.findViewById(R.id.scrollViewClick);
        resultList.setOnScrollListener(this);
        initPullRefresh();
    }

    private View createFooter() {
        View view = LayoutInflater.from(activity).inflate(R.layout.search_footer, historyList, false);
        footerText = (TextView) view.findViewById(R.id.footer_tv);
        footerText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Popping the first back-stack entry inclusively removes every entry above and
                // including it.
                FragmentManager manager = getFragmentManager();
                if (manager.getBackStackEntryCount() > 0) {
                    FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
                    manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            case R.id.search_delete:
                // Clearing the text also runs onTextChanged unless a load is in progress; the
                // explicit reload and state change below cover that case.
                searchEdit.setText("");
                loadHistory();
                setViewState(0);
                break;
            case R.id.search_recent_history_delete_rl:
                clearHistory();
                break;
            case R.id.footer_tv:
                TextView footer = (TextView) v;
                hideKeyboard();
                // The footer label is the state flag. The "more history" label expands the list to
                // every entry, and any other label, including the empty-history one, clears the
                // history.
                if ("更多搜索历史".equals(footer.getText().toString())) {
                    showClearHistoryFooter();
                } else {
                    clearHistory();
                }
                break;
        }
    }

    private void showClearHistoryFooter() {
        // Shows every entry instead of the collapsed three, then grows the list to fit.
        historyAdapter.setShowCount(searchHistory.size());
        // This finds the same view held in footerText.
        TextView footer = (TextView) historyList.findViewById(R.id.footer_tv);
        footer.setText("清空搜索历史");
        footer.setTextColor(Color.RED);
        footer.setTextColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.footer_delete_all_color));
        footer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setListViewHeightBasedOnChildren(historyList);
    }

    private void clearHistory() {
        // The empty list is saved, so the stored history is wiped as well; the footer switches to
        // the empty label.
        searchHistory.clear();
        historyAdapter.setShowCount(0);
        setListViewHeightBasedOnChildren(historyList);
        saveSearchHistory(searchHistory);
        footerText.setText("搜索历史为空");
        footerText.setTextColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.search_histories_item_color));
        footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void initSearchEdit() {
        deleteButton = (ImageView) rootView.findViewById(R.id.search_delete);
        deleteButton.setOnClickListener(this);
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);
    }

    private void showKeyboard() {
        // The box is made focusable before requestFocus, otherwise the focus request cannot land
        // on it.
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchEdit, 0);

    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports it is active for this window.
        if (inputMethodManager.isActive())
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
    }

    /**
     * Returns true when there is no network, after showing a toast; callers proceed only on false.
     */
    private boolean checkNetwork() {
        boolean hasError = false;
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastFromCenter("请检查网络！");
            hasError = true;

        }
        return hasError;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each case sets all six views, so no visibility from an earlier state leaks through. Other
     * values change nothing, and no case shows the no-data views, which showLoading and
     * showEmptyState control.
     */
    private void setViewState(int state) {
        switch (state) {
            case 0:
                tipList.setVisibility(View.GONE);
                clickScrollView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                ptrFrame.setVisibility(View.GONE);
                noDataImage.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                break;
            case 1:
                tipList.setVisibility(View.VISIBLE);
                clickScrollView.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                ptrFrame.setVisibility(View.GONE);
                noDataImage.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                break;
            case 2:
                resultList.setVisibility(View.VISIBLE);
                ptrFrame.setVisibility(View.VISIBLE);
                tipList.setVisibility(View.GONE);
                clickScrollView.setVisibility(View.GONE);
                noDataImage.setVisibility(View.GONE);
                noDataText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Programmatic setText inside loadSearchData happens while loading is true, so it does not
        // flip the screen to the suggestion panel.
        if (!loading) {
            if (skipNextTextChange) {
                skipNextTextChange = false;
            } else {
                // Example: typing "a" shows the tip list and delete icon and requests suggestions
                // for "a"; deleting back to empty returns to history.
                if (!TextUtils.isEmpty(s)) {
                    setViewState(1);
                    deleteButton.setVisibility(View.VISIBLE);
                    loadSuggestions();
                } else {
                    setViewState(0);
                    deleteButton.setVisibility(View.INVISIBLE);
                    loadHistory();

                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void loadInitialState() {
        // With no network only the toast appears, and neither the panel nor hot words are loaded.
        if (!checkNetwork()) {
            setViewState(0);
            loadHotSuggestions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(ApplicationContext.mContext, "SearchFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart call in onResume. The skip flag absorbs one text change that
        // comes when the view returns.
        skipNextTextChange = true;
        TCAgent.onPageEnd(ApplicationContext.mContext, "SearchFragment");
    }

    /**
     * Rows are taken as 50dp each instead of measured. The count is whatever the adapter reports,
     * and for historyList that includes the footer because ListView wraps the adapter once a
     * footer is added.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = AppUtils.dip2px(50.0F) * listAdapter.getCount();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int dividerHeight = listView.getDividerHeight();
        // Example: if 50dp is 150px, four items with a 2px divider give 600 + 3 * 2 = 606px.
        params.height = totalHeight + (listAdapter.getCount() - 1) * dividerHeight;
        listView.setLayoutParams(params);
    }

    private void loadHotSuggestions() {
        String url = ApiUrls.getSearchSuggestHotUrl();
        // Hot words come back through SearchSuggestCallback, while typed text uses
        // SearchTipCallback below.
        searchLoader.loadSearchSuggester(url, new SearchSuggestCallback(this));
    }

    private void loadSuggestions() {
        // The trimmed box text is appended as is to the suggestion URL.
        String url = ApiUrls.getSearchSuggestUrl() + searchEdit.getText().toString().trim();
        searchLoader.loadSearchSuggester(url, new SearchTipCallback(this));
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the box always returns to the history panel, even when results were showing.
        if (hasFocus) {
            setViewState(0);
            loadHistory();
        }
    }

    public void saveSearchHistory(List<String> words) {
        SharedPreferences.Editor editor = ApplicationContext.sharepre.edit();
        // Writes the given list, while the footer check below reads searchHistory. apply() writes
        // in the background, so a later read in this process still sees the new value.
        JSONArray array = new JSONArray(words);
        editor.putString("search_history", array.toString());
        editor.apply();
        setListViewHeightBasedOnChildren(historyList);
        // Keeps the results visible when a search records history while results are on screen.
        if (resultList.getVisibility() != View.VISIBLE) {
            setViewState(0);
        }
        if (searchHistory.size() == 0) {
            footerText.setText("搜索历史为空");
            footerText.setTextColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.search_histories_item_color));
            footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void loadHistory() {
        String storedHistory = ApplicationContext.sharepre.getString("search_history", "");
        try {
            // If the stored value is not a JSON array, the exception is printed and the list keeps
            // its old contents, because clear() runs only after parsing succeeds.
            JSONArray array = new JSONArray(storedHistory);
            searchHistory.clear();
            for (int i = 0; i < array.length(); i++) {
                searchHistory.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (searchHistory.size() == 0) {
            footerText.setText("搜索历史为空");
            footerText.setTextColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.search_histories_item_color));
            footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            footerText.setText("更多搜索历史");
            footerText.setTextColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.search_history_footer_color_selector));
            footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.item_des_more_btn, 0);
        }
        // Every reload collapses the list back to three rows and resets the height to match.
        historyAdapter.setShowCount(3);
        setListViewHeightBasedOnChildren(historyList);
        setViewState(0);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last visible row in the ListView, so header and footer rows count too.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        // Example with a 20-row page plus footer: the first callback sees total 21 and sets the
        // latch to false with lastScrollY 21.
        if (canLoadMore && totalItemCount >= lastScrollY + 2) {
            canLoadMore = false;
            lastScrollY = totalItemCount;
        }
        // When the visible rows reach index 19, the next page is requested if no result info
        // exists yet or totalPage exceeds pageNo. The latch stays true until the total reaches 23,
        // so the same page is not asked for twice.
        if (!canLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
            if (resultAdapter != null && (resultAdapter.getCategoryDetailInfo() == null ||
                    resultAdapter.getCategoryDetailInfo().size() <= 0 || (resultAdapter.getCategoryDetailInfo().get(0).getTotalPage() > pageNo))) {
                canLoadMore = true;
                loadSearchData(false, keyword, false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when the last visible row is the one just past the adapter rows and the finger
        // is not dragging, that is, idle or flinging.
        if (lastVisibleIndex == resultAdapter.getCount() && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
            View v = resultList.findViewWithTag("footview");
            // The footer row is looked up by its tag, which it must carry for this lookup to find
            // it.
            v.setVisibility(View.VISIBLE);
            TextView tv = (TextView) v.findViewById(R.id.footer_tip_tv);
            if (loading) {
                v.findViewById(R.id.footer_bar).setVisibility(View.VISIBLE);
                tv.setText("正在加载...");
            } else {
                if (resultAdapter.getCategoryDetailInfo() != null && resultAdapter.getCategoryDetailInfo().size() > 0
                        && resultAdapter.getCategoryDetailInfo().get(0).getTotalPage() <= pageNo) {
                    // The last page is reached when totalPage is at most pageNo, so the spinner is
                    // hidden and a toast is shown.
                    v.findViewById(R.id.footer_bar).setVisibility(View.GONE);
                    tv.setText("没有更多了");
                    AppUtils.showToast("已加载最后一页");
                } else {
                    v.findViewById(R.id.footer_bar).setVisibility(View.VISIBLE);
                    tv.setText("正在加载...");
                    // Covers the case where onScroll did not start the next page, or the last one
                    // failed. Setting canLoadMore first keeps onScroll from sending the same
                    // request again.
                    if (!canLoadMore || loadFailed) {
                        canLoadMore = true;
                        loadSearchData(false, keyword, false);
                    }
                }
            }
        }

    }

    /**
     * 搜索数据
     *
     * @param isClick     true 点击搜索，false 滚动加载
     * @param word
     * @param needContent true 需要修改搜索框内容
     */
    public void loadSearchData(boolean isClick, String word, boolean needContent) {
        // History is recorded on every call, including scroll pages and calls skipped while
        // loading. Repeats only move the word to the front.
        recordHistory(word);
        if (!loading) {
            if (isClick) {
                // A click search restarts paging at page 1 and re-arms the count threshold for the
                // new keyword.
                pageNo = 1;
                lastScrollY = 0;
                keyword = word;
            } else {
                // Scroll loads increase pageNo before the request, so it holds the page being
                // asked for.
                pageNo++;
            }
            // Set before setText so that onTextChanged ignores the text written into the box.
            loading = true;
            loadFailed = false;
            if (needContent) {
                searchEdit.setText(word);
                deleteButton.setVisibility(View.VISIBLE);
                // Puts the cursor after the inserted word.
                searchEdit.setSelection(searchEdit.getText().length());
            }
            showLoading();
            resultAdapter.setSearchKeyword(word);
            String url = ApiUrls.getSearchSeriesUrl(word, Constant.pageSize, pageNo);
            // SearchDataCallback receives the page for this URL, built from the word,
            // Constant.pageSize and pageNo.
            searchLoader.loadSearchInfos(url, new SearchDataCallback(this));
        }
    }

    private void recordHistory(String word) {
        // Move-to-front with a cap. A word already at index 4 is removed and reinserted at 0,
        // keeping the size. A new word on a list of exactly 10 drops index 9 first, so the size
        // stays 10.
        if (searchHistory.contains(word)) {
            searchHistory.remove(word);
        } else if (searchHistory.size() == 10) {
            searchHistory.remove(9);
        }
        searchHistory.add(0, word);
        saveSearchHistory(searchHistory);
    }


    private void showLoading() {
        // The loading animation is shown only when the history panel was visible; searches from
        // other panels just hide the no-data text.
        noDataText.setVisibility(View.GONE);
        if (clickScrollView.getVisibility() != View.VISIBLE)
            return;
        clickScrollView.setVisibility(View.GONE);
        noDataImage.setVisibility(View.VISIBLE);
        final Drawable background = noDataImage.getBackground();
        // The animation is the background of the no-data image, and it is started only when that
        // background is an AnimationDrawable.
        if (background instanceof AnimationDrawable) {
            loadingAnimation = (AnimationDrawable) background;
            loadingAnimation.start();
        }
    }

    /**
     * Package-visible so the load callbacks can stop the animation and hide the image.
     */
    final void hideLoading() {
        if (loadingAnimation != null)
            loadingAnimation.stop();
        noDataImage.clearAnimation();
        noDataImage.setVisibility(View.GONE);
    }

    /**
     * Stops the loading animation and shows the no-data text, except when the result list is
     * visible.
     */
    final void showEmptyState() {
        if (loadingAnimation != null)
            loadingAnimation.stop();
        noDataImage.clearAnimation();
        noDataImage.setVisibility(View.GONE);
        clickScrollView.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        if (resultList.getVisibility() == View.VISIBLE)
            noDataText.setVisibility(View.GONE);

    }

    /**
     * Appends the stored entries to the list without clearing it first. Unlike loadHistory, it
     * changes the footer only when the list is empty, so otherwise the footer keeps its layout
     * text.
     */
    private void initHistory() {
        String storedHistory = ApplicationContext.sharepre.getString("search_history", "");
        try {
            JSONArray array = new JSONArray(storedHistory);
            for (int i = 0; i < array.length(); i++) {
                searchHistory.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (searchHistory.size() == 0) {
            footerText.setText("搜索历史为空");
            footerText.setTextColor(ContextCompat.getColor(ApplicationContext.mContext, R.color.search_histories_item_color));
            footerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        historyAdapter.setShowCount(3);
        setListViewHeightBasedOnChildren(historyList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not kept; code that reads activity afterwards finds
        // null.
        activity = null;
    }

    //初始化下拉刷新
    private void initPullRefresh() {
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // Inflated without a parent, since the pull-to-refresh frame takes it as its header.
        View v = View.inflate(activity, R.layout.serach_result_header, null);
        ImageView data = (ImageView) v.findViewById(R.id.search_header_data);
        // 设置头部布局
        ptrFrame.setHeaderView(v);
        v.setPadding(0, AppUtils.dip2px(20.0F), 0, AppUtils.dip2px(20.0F));
        // The UI handler gets the header image to drive, and the refresh listener handles the pull
        // action.
        ptrFrame.addPtrUIHandler(new SearchRefreshHandler(this, data));
        ptrFrame.setPtrHandler(new SearchRefreshListener(this));
    }


}
