/*
 * Tests the search page that opens in R.id.real_first_content: typed searches, suggestions, hot
 * words, the saved history and the paging of results. Each test builds the activity against the
 * reset backend, opens search from the top bar, drives the search box with setText and
 * IME_ACTION_SEARCH, and waits until the result, tip, rank or history list shows the expected
 * texts. The history is read back as the JSON string stored under search_history in
 * ApplicationContext.sharepre. Tests that change Constant.pageSize depend on tearDown setting it
 * back.
 */
package com.lorrono.baodiantvhd.browse;

import static com.lorrono.baodiantvhd.browse.BrowseTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import backend.BackendServer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.adapter.CategoryDetailAdapter;
import com.lorrono.baodiantvhd.adapter.SearchRankAdapter;
import com.lorrono.baodiantvhd.fragment.CategoryDetailFragment;
import com.lorrono.baodiantvhd.fragment.HomeFragment;
import com.lorrono.baodiantvhd.fragment.SearchFragment;
import com.lorrono.baodiantvhd.json.entity.Constant;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SearchTest {

    /**
     * Only the title cells, so result lists hold series titles without footer text.
     */
    private static final int[] TITLES = {R.id.item_series_title_one, R.id.item_series_title_two,
            R.id.item_series_title_three, R.id.item_series_title_four};

    private MainFragmentActivity activity;

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        Constant.pageSize = 20;
    }

    private View searchPage() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.real_first_content);
        // Null until the fragment in the full-screen container is the search page, which the wait
        // conditions use.
        return f instanceof SearchFragment ? f.getView() : null;
    }

    private void openSearch() {
        activity.findViewById(R.id.top_search_rl).performClick();
        TestSupport.idleUntil(() -> searchPage() != null);
    }

    private EditText box() {
        return searchPage().findViewById(R.id.search_edit);
    }

    private List<String> results() {
        return texts(searchPage().findViewById(R.id.search_result_list), TITLES);
    }

    private List<String> shown(int listId) {
        // Every visible text in a list, footer rows included.
        return texts(searchPage().findViewById(listId));
    }

    private String savedHistory() {
        // The empty default tells a history never written apart from a cleared one, which is saved
        // as [].
        return ApplicationContext.sharepre.getString("search_history", "");
    }

    @Test
    public void searchFromACategoryPageShowsMatchingSeriesAndHistoryKeepsTheQuery() {
        activity.findViewById(R.id.tab_1).performClick();
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CategoryDetailFragment);
        // Search opens here from the category page's search text rather than from the home top
        // bar.
        activity.findViewById(R.id.top_search_text).performClick();
        TestSupport.idleUntil(() -> searchPage() != null);

        box().setText("星河");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil(() -> results().equals(Arrays.asList("星河彼岸")));
        // The query is saved as a one-entry JSON array.
        assertEquals("[\"星河\"]", savedHistory());

        // The delete button empties the box and brings back the history panel in place of the
        // results.
        searchPage().findViewById(R.id.search_delete).performClick();
        TestSupport.idleUntil(() -> shown(R.id.search_recent_history_list).contains("星河"));
        assertEquals(View.VISIBLE, searchPage().findViewById(R.id.scrollViewClick).getVisibility());
        assertEquals("", box().getText().toString());

        // a history row runs its search again
        ((ListView) searchPage().findViewById(R.id.search_recent_history_list)).getChildAt(0)
                .findViewById(R.id.search_history_tv).performClick();
        TestSupport.idleUntil(() -> results().equals(Arrays.asList("星河彼岸"))
                && searchPage().findViewById(R.id.search_result_list).isShown());
        // Tapping the history row also puts its word back into the box.
        assertEquals("星河", box().getText().toString());

        // back leaves search for the home page
        searchPage().findViewById(R.id.top_back).performClick();
        // Back leaves search for the home page, not for the category page it was opened from.
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
    }

    @Test
    public void anEmptySearchShowsTheToastAndSearchesNothing() {
        openSearch();
        // Whitespace only counts as empty: the toast shows, the results list stays GONE and
        // nothing is saved.
        box().setText("   ");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, searchPage().findViewById(R.id.search_result_list).getVisibility());
        assertEquals("", savedHistory());
    }

    @Test
    public void withoutANetworkSearchSaysSo() {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening search shows the network toast at once.
        shadowOf(network).setActiveNetworkInfo(null);
        openSearch();
        assertEquals("请检查网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suggestionsFollowTheTypedTextAndATapSearchesIt() {
        openSearch();
        box().setText("机");
        // Each new text replaces the suggestions; each fragment here has exactly one match.
        TestSupport.idleUntil(() -> shown(R.id.search_tip_list).equals(Arrays.asList("机甲少年")));
        box().setText("猫");
        TestSupport.idleUntil(() -> shown(R.id.search_tip_list).equals(Arrays.asList("猫咪侦探")));

        ((ListView) searchPage().findViewById(R.id.search_tip_list)).getChildAt(0)
                .findViewById(R.id.search_history_tv).performClick();
        // the one match shows its latest episode; tapping it opens that series
        TestSupport.idleUntil(() -> results().equals(Arrays.asList("猫咪侦探 第12集")));
        // A tapped suggestion fills the box with the series name, while the result cell shows its
        // latest episode.
        assertEquals("猫咪侦探", box().getText().toString());
        searchPage().findViewById(R.id.search_result_list).findViewById(R.id.item_one_layout).performClick();
        // The first result cell opens that series by its id.
        assertEquals(110, shadowOf(activity).getNextStartedActivity().getIntExtra("serie_id", 0));
    }

    @Test
    public void hotWordSearchKeepsHistoryNewestFirstAtMostTenAndItsFooterExpandsThenClears() {
        // Ten saved words fill the history before search opens; commit writes them at once.
        ApplicationContext.sharepre.edit().putString("search_history",
                "[\"w1\",\"w2\",\"w3\",\"w4\",\"w5\",\"w6\",\"w7\",\"w8\",\"w9\",\"w10\"]").commit();
        openSearch();
        TestSupport.idleUntil(() -> shown(R.id.search_rank_list).size() == 6);
        // Only the first three history words show, followed by the footer that expands the list.
        assertEquals(Arrays.asList("w1", "w2", "w3", "更多搜索历史"), shown(R.id.search_recent_history_list));

        ((ListView) searchPage().findViewById(R.id.search_rank_list)).getChildAt(0)
                .findViewById(R.id.left_tv).performClick();
        TestSupport.idleUntil(() -> results().equals(Arrays.asList("长安风月 第12集")));
        // The new word goes first and the oldest, w10, drops out, so the history stays at ten.
        assertEquals("[\"长安风月\",\"w1\",\"w2\",\"w3\",\"w4\",\"w5\",\"w6\",\"w7\",\"w8\",\"w9\"]", savedHistory());

        // the same word again moves to the front instead of being stored twice
        box().setText("w5");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil(() -> searchPage().findViewById(R.id.search_no_data_tv).getVisibility() == View.VISIBLE);
        // w5 matches nothing, and rather than being stored twice it moves to the front.
        assertTrue(savedHistory().startsWith("[\"w5\",\"长安风月\",\"w1\","));
        // Splitting on commas counts entries because no saved word contains a comma: still ten
        // after the move.
        assertEquals(10, savedHistory().split(",").length);

        searchPage().findViewById(R.id.search_delete).performClick();
        // Back on the history panel, the list folds to three words plus the footer.
        TestSupport.idleUntil(() -> shown(R.id.search_recent_history_list).size() == 4);
        searchPage().findViewById(R.id.footer_tv).performClick();
        // The footer expands it to all ten words plus a footer that now offers to clear the
        // history.
        TestSupport.idleUntil(() -> shown(R.id.search_recent_history_list).size() == 11);
        assertTrue(shown(R.id.search_recent_history_list).contains("清空搜索历史"));

        // delete one row, then clear all
        ListView history = searchPage().findViewById(R.id.search_recent_history_list);
        // Row 1 holds the hot word, second after w5; its delete button removes it from the saved
        // JSON at once.
        history.getChildAt(1).findViewById(R.id.search_history_del).performClick();
        assertFalse(savedHistory().contains("长安风月"));
        // The footer, now the clear action, empties the saved history to [].
        searchPage().findViewById(R.id.footer_tv).performClick();
        assertEquals("[]", savedHistory());
        TestSupport.idleUntil(() -> shown(R.id.search_recent_history_list).equals(Arrays.asList("搜索历史为空")));
    }

    @Test
    public void aRecycledHotWordRowShowsOnlyItsOwnWords() {
        openSearch();
        TestSupport.idleUntil(() -> shown(R.id.search_rank_list).size() == 6);
        ListView rank = searchPage().findViewById(R.id.search_rank_list);
        SearchRankAdapter adapter = (SearchRankAdapter) rank.getAdapter();
        // A row built from the live data is reused for row 1 of a four-word list: three words per
        // row leave only w4 there.
        View row = adapter.getView(0, null, rank);
        adapter.setData(Arrays.asList("w1", "w2", "w3", "w4"));
        View last = adapter.getView(1, row, rank);
        assertEquals(Arrays.asList("w4"), texts(last));
        // performClick returns false when no click listener runs, so the empty middle cell must
        // have none.
        assertFalse(last.findViewById(R.id.middle_tv).performClick());
    }

    @Test
    public void resultsPageOnScrollToTheLastPage() {
        // Two per page: four results mean pages 1 and 2 have loaded, the last for this query.
        Constant.pageSize = 2;
        openSearch();
        box().setText("电影");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idleUntil(() -> results().size() == 4);

        ListView list = searchPage().findViewById(R.id.search_result_list);
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.real_first_content);
        ((AbsListView.OnScrollListener) search).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(texts(list).contains("没有更多了"));
        assertEquals("已加载最后一页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondSearchStillPagesToItsLastMatch() {
        Constant.pageSize = 8;
        openSearch();
        ListView list = searchPage().findViewById(R.id.search_result_list);
        box().setText("音乐");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CategoryBrowseTest.scrollUntilShown(list, "现场音乐会 17");

        // Kept by reference so the wait below ends only when the second search installs a new list
        // object.
        CategoryDetailAdapter adapter = (CategoryDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<?> before = adapter.getCategoryDetailInfo();
        box().setText("现场");
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // page 1 comes back as a new list
        TestSupport.idleUntil(() -> adapter.getCategoryDetailInfo() != before);
        // The second query must page from page 1 again and still reach the seventeenth series.
        CategoryBrowseTest.scrollUntilShown(list, "现场音乐会 17");
    }
}
