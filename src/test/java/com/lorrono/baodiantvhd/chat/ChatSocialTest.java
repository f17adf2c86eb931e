/*
 * Robolectric tests for profile popups opened from chat rows, the follow, follower and blacklist
 * screens, and the online tab of the chat pane. Before each test BackendServer is reset and user 1
 * from ChatRoomTest.user is logged in through the static ApplicationContext.user. openRoom opens
 * series 105's chat the same way ChatRoomTest.open does, but waits only for history rows, because
 * these tests never use socket pushes. A change made in a popup is checked by building a fresh
 * social screen with listed, so each check reads the server's current state rather than cached
 * rows.
 */
package com.lorrono.baodiantvhd.chat;

import static com.lorrono.baodiantvhd.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.BlackListsActivity;
import com.lorrono.baodiantvhd.activity.FollowMeActivity;
import com.lorrono.baodiantvhd.activity.MyFollowActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.ChatMsgAdapter;
import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.userprofile.ProfilePopup;
import com.lorrono.baodiantvhd.view.ApplyManagerPopup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Profiles from the chat room, follows, blacklist and the online tab, logged in as user 1 (who
 * follows 2 and 5 and has blocked 6), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ChatSocialTest {

    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        BackendServer.start();
        BackendServer.reset();
        // Every test starts logged in as user 1. Tests that need a logged-out state clear the
        // field themselves.
        ApplicationContext.user = ChatRoomTest.user(1);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ApplicationContext.user = null;
        TestSupport.settle();
    }

    private void openRoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("serie_id", 105);
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        activity.findViewById(R.id.layout_chat_room_switch).performClick();
        list = (ListView) activity.findViewById(R.id.lv_chat);
        // Waits only for rows, not for the socket.
        idleUntil(() -> chat().getCount() > 0);
        layout();
    }

    private ChatMsgAdapter chat() {
        return (ChatMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private List<String> chatUsers() {
        List<String> names = new ArrayList<>();
        // Names are read in adapter order, so a blocked user's messages can be checked as missing
        // from the room.
        for (int i = 0; i < chat().getCount(); i++) {
            names.add(((ChatMsg) chat().getItem(i)).getUserName());
        }
        return names;
    }

    /** Taps the avatar in the row of the first message with this content. */
    private View profileOf(String content) {
        for (int i = 0; i < chat().getCount(); i++) {
            if (((ChatMsg) chat().getItem(i)).getChatContent().equals(content)) {
                // The offset of 1 assumes exactly one header view in the chat list.
                list.setSelection(i + 1);
                layout();
                // Tapping the avatar must open a ProfilePopup. Its content view is returned so its
                // fields can be read and tapped.
                list.getChildAt(i + 1 - list.getFirstVisiblePosition()).findViewById(R.id.iv_chat_avatar).performClick();
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                assertTrue(popup instanceof ProfilePopup);
                return popup.getContentView();
            }
        }
        throw new AssertionError("no message " + content);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The names a social screen lists once its request is answered. */
    private static List<String> listed(Class<? extends Activity> screen, int listId) {
        // Each call builds a new activity, so its list reflects what the server holds at that
        // moment.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView listView = (ListView) activity.findViewById(listId);
        // The wait also ends when the no-data tip shows, so an empty result returns an empty list
        // instead of timing out.
        idleUntil(() -> listView.getAdapter().getCount() > 0
                || activity.findViewById(R.id.tip_no_data).getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is inflated with a null convertView just to read its name.
            names.add(text(listView.getAdapter().getView(i, null, listView), R.id.user_name));
        }
        return names;
    }

    @Test
    public void followAndUnfollowFromAProfileChangeTheFollowList() {
        openRoom();
        View profile = profileOf("导演太会拍了");
        assertEquals("小红", text(profile, R.id.tv_user_name));
        // The follow counts arrive in a separate reply, so the test waits for them to fill in.
        idleUntil(() -> "1".equals(text(profile, R.id.tv_attention_active_count)));
        assertEquals("0", text(profile, R.id.tv_attention_passive_count));
        // the follow-state reply (nothing visible for "not followed") must not land after the taps
        long asked = System.currentTimeMillis();
        // Runs the looper for half a second of wall-clock time, so the follow-state reply has
        // landed before the checkbox is tapped.
        idleUntil(() -> System.currentTimeMillis() - asked > 500);
        CheckBox follow = (CheckBox) profile.findViewById(R.id.cbx_attention);
        assertFalse(follow.isChecked());

        // Following raises the passive count from 0 to 1 and appends the user to the end of the
        // follow list.
        follow.performClick();
        idleUntil(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(profile, R.id.tv_attention_passive_count));
        assertEquals(Arrays.asList("微博影评人", "明星小美", "小红"), listed(MyFollowActivity.class, R.id.my_follow_list));

        // The second tap undoes the follow, so the count returns to 0 and the list returns to its
        // two entries.
        follow.performClick();
        idleUntil(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follow.isChecked());
        assertEquals("0", text(profile, R.id.tv_attention_passive_count));
        assertEquals(Arrays.asList("微博影评人", "明星小美"), listed(MyFollowActivity.class, R.id.my_follow_list));
    }

    @Test
    public void unfollowFromTheFollowListRemovesTheRow() {
        // Opened on its own, without the chat room. User 1 starts with two followed users.
        Activity screen = Robolectric.buildActivity(MyFollowActivity.class).setup().get();
        ListView listView = (ListView) screen.findViewById(R.id.my_follow_list);
        idleUntil(() -> listView.getAdapter().getCount() == 2);
        // Cancelling from the first row removes that user both from the list shown and from the
        // server.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.cancel_my_follow).performClick();
        idleUntil(() -> listView.getAdapter().getCount() == 1);
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("明星小美"), listed(MyFollowActivity.class, R.id.my_follow_list));
        // The followers list is unaffected by cancelling a follow in the other direction.
        assertEquals(Arrays.asList("小红", "管理员阿强", "微博影评人"), listed(FollowMeActivity.class, R.id.follow_me_list));
    }

    @Test
    public void aBlockedUsersMessagesDisappearAndTheBlacklistScreenRemovesTheBlock() {
        openRoom();
        assertTrue(chatUsers().contains("小红"));
        View profile = profileOf("导演太会拍了");
        // Blocking removes the user's messages from the open room, while other users' messages
        // stay.
        profile.findViewById(R.id.layout_shield_switch).performClick();
        idleUntil(() -> "已屏蔽".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(chatUsers().contains("小红"));
        assertTrue(chatUsers().contains("管理员阿强"));

        Activity screen = Robolectric.buildActivity(BlackListsActivity.class).setup().get();
        ListView listView = (ListView) screen.findViewById(R.id.blackList);
        // Two entries: the user blocked before the test and the one just blocked, which appears
        // second.
        idleUntil(() -> listView.getAdapter().getCount() == 2);
        View row = listView.getAdapter().getView(1, null, listView);
        assertEquals("小红", text(row, R.id.user_name));
        row.findViewById(R.id.remove_blacklist).performClick();
        idleUntil(() -> listView.getAdapter().getCount() == 1);
        assertEquals("移除黑名单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("路人甲"), listed(BlackListsActivity.class, R.id.blackList));
    }

    @Test
    public void blockingAFollowedUserSendsTheBlock() {
        openRoom();
        View profile = profileOf("又是熬夜追剧的一天");
        // Waits until the popup shows this user as followed, so the block is applied to a followed
        // user.
        idleUntil(() -> ((CheckBox) profile.findViewById(R.id.cbx_attention)).isChecked());
        profile.findViewById(R.id.layout_shield_switch).performClick();
        idleUntil(() -> "已屏蔽".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(chatUsers().contains("明星小美"));
    }

    @Test
    public void aProfilePopupShownAgainShowsOnlyTheNewUsersReasonAndBlockState() {
        openRoom();
        View profile = profileOf("又是熬夜追剧的一天");
        // The same popup object is used again below for another user.
        ProfilePopup popup = (ProfilePopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("演员", text(profile, R.id.tv_user_des));
        profile.findViewById(R.id.layout_shield_switch).performClick();
        idleUntil(() -> "已屏蔽".equals(ShadowToast.getTextOfLatestToast()));

        ImageView shield = (ImageView) profile.findViewById(R.id.iv_shield_status);
        for (int i = 0; i < chat().getCount(); i++) {
            if (((ChatMsg) chat().getItem(i)).getChatContent().equals("导演太会拍了")) {
                // Rebinds the popup that is already shown to a different message's user.
                popup.showAtLocation((ChatMsg) chat().getItem(i), shield);
            }
        }
        assertEquals("小红", text(profile, R.id.tv_user_name));
        // The new user has no description, and the shield shows the unblocked state (tag "false"
        // and the off icon). Nothing from the previously shown, blocked user carries over.
        assertEquals("", text(profile, R.id.tv_user_des));
        assertEquals("false", shield.getTag());
        assertEquals(R.drawable.icon_all_selected_off, shadowOf(shield.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void socialScreensWithoutLoginShowNoData() {
        // With no login, the screen shows its no-data tip and a toast.
        ApplicationContext.user = null;
        Activity screen = Robolectric.buildActivity(BlackListsActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tip_no_data).getVisibility());
        assertEquals("尚未登录，请登录后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOnlineTabListsModeratorsFirstThenMembers() {
        openRoom();
        activity.findViewById(R.id.tv_tab_online).performClick();
        ListView users = (ListView) activity.findViewById(R.id.lv_users);
        // The rows arrive over the network, so the test waits until at least four are listed.
        idleUntil(() -> users.getAdapter().getCount() >= 4);
        BaseAdapter adapter = (BaseAdapter) users.getAdapter();
        // Moderators come first with their status label, then ordinary members.
        String[][] expected = {{"管理员阿强", "管理员"}, {"微博影评人", "管理员"}, {"小红", "观众"}, {"路人甲", "观众"}};
        for (int i = 0; i < expected.length; i++) {
            View row = adapter.getView(i, null, users);
            assertEquals(expected[i][0], text(row, R.id.tv_member_name));
            assertEquals(expected[i][1], text(row, R.id.tv_member_status));
        }
        // The selected tab takes the highlight color, and the other tab is black.
        assertEquals(Color.parseColor("#ff3950"), ((TextView) activity.findViewById(R.id.tv_tab_online)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.tv_tab_chat)).getCurrentTextColor());

        // closing the chat room goes back to the recommendations
        ViewPager rightPager = (ViewPager) activity.findViewById(R.id.frag_video_right);
        // Page 1 of the right pager holds the chat room. Its close button returns to page 0.
        assertEquals(1, rightPager.getCurrentItem());
        ((View) activity.findViewById(R.id.tv_tab_chat).getParent()).findViewById(R.id.btn_close).performClick();
        assertEquals(0, rightPager.getCurrentItem());
    }

    @Test
    public void applyingForManagerOpensTheRoomsApplicationPage() {
        openRoom();
        activity.findViewById(R.id.tv_tab_online).performClick();
        activity.findViewById(R.id.btn_apply_manager).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ApplyManagerPopup);
        WebView web = (WebView) popup.getContentView().findViewById(R.id.webView);
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The application page URL carries both the room id and the series id.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("rooms/505/apply_admin?series_id=105"));

        // Dismissed and logged out, so tapping the button again shows only the login toast.
        popup.dismiss();
        ApplicationContext.user = null;
        activity.findViewById(R.id.btn_apply_manager).performClick();
        assertEquals("请登录后再来~~", ShadowToast.getTextOfLatestToast());
    }
}
