package com.lorrono.baodiantvhd.browse;

import static com.lorrono.baodiantvhd.browse.BrowseTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackendServer;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.fragment.CategoryDetailFragment;
import com.lorrono.baodiantvhd.json.entity.Constant;
import com.lorrono.baodiantvhd.view.PagerSlidingTabStrip;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CategoryBrowseTest {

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
        Constant.pageSize = 20;
    }

    private CategoryDetailFragment categoryPage() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return f instanceof CategoryDetailFragment ? (CategoryDetailFragment) f : null;
    }

    /** The type page the category page shows now (the pager's primary item). */
    private Fragment currentTypePage() {
        for (Fragment f : categoryPage().getChildFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private List<String> gridTitles() {
        Fragment page = currentTypePage();
        return page == null ? Arrays.<String>asList() : texts(page.getView().findViewById(R.id.category_detail_list), TITLES);
    }

    private boolean showsOnly(String... titles) {
        return new HashSet<>(gridTitles()).equals(new HashSet<>(Arrays.asList(titles))) && gridTitles().size() == titles.length;
    }

    private int tabColour(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void categoryTabListsItsSeriesLoadsTheNextPageOnScrollAndOpensOne() {
        Constant.pageSize = 2;
        activity.findViewById(R.id.tab_1).performClick();
        // page 1 brings two series; the grid asks for page 2 when its scroll reaches the end
        TestSupport.idleUntil(() -> categoryPage() != null && currentTypePage() != null
                && showsOnly("星河彼岸", "雾城疑案", "笑傲夏日", "极速追击"));
        assertEquals(16, categoryPage().getCategoryId());
        assertEquals(ContextCompat.getColor(activity, R.color.tab_background_color_selected), tabColour(R.id.tab_1));

        // the last page is reached: scrolling to the end says there is no more
        ListView grid = currentTypePage().getView().findViewById(R.id.category_detail_list);
        ((AbsListView.OnScrollListener) currentTypePage()).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(texts(grid).contains("没有更多了"));

        grid.findViewById(R.id.item_one_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(Arrays.asList(101, 102, 103, 104).contains(started.getIntExtra("serie_id", 0)));
        assertTrue(started.hasExtra("current_video"));
    }

    @Test
    public void typeTabsShowEachTypeOfTheCategory() {
        activity.findViewById(R.id.tab_1).performClick();
        TestSupport.idleUntil(() -> categoryPage() != null && currentTypePage() != null && gridTitles().size() == 4);
        PagerSlidingTabStrip tabs = categoryPage().getView().findViewById(R.id.category_tabs);
        assertEquals(Arrays.asList("全部", "最热", "爱情", "动作", "喜剧", "悬疑"), texts(tabs));

        ViewGroup tabRow = (ViewGroup) tabs.getChildAt(0);
        tabRow.getChildAt(5).performClick();
        TestSupport.idleUntil(() -> showsOnly("星河彼岸", "雾城疑案"));
        assertEquals(0xFFFFFFFF, ((android.widget.TextView) tabRow.getChildAt(5)).getCurrentTextColor());
        assertEquals(0xFFFF777F, ((android.widget.TextView) tabRow.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void moreCategoriesPopupListsTheOtherCategoriesAndOpensOne() {
        activity.findViewById(R.id.tab_category_more_rl).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.category_list);
        TestSupport.idleUntil(() -> texts(list).size() == 3);
        // the six categories that have their own tab are left out
        assertEquals(Arrays.asList("纪录片", "体育", "音乐"), texts(list));

        list.getChildAt(0).findViewById(R.id.tab_category_one_rl).performClick();
        // its one series (山川之间) shows its latest episode's title
        TestSupport.idleUntil(() -> categoryPage() != null && currentTypePage() != null && showsOnly("第6集"));
        assertEquals(90001, categoryPage().getCategoryId());
        // a category without a tab of its own highlights "more"
        assertEquals(ContextCompat.getColor(activity, R.color.tab_background_color_selected),
                tabColour(R.id.tab_category_more_rl));
    }
}
