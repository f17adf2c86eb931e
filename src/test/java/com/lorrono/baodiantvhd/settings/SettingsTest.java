/*
 * Robolectric tests of the settings tab in MainFragmentActivity and of some VideoActivity panels.
 * Each test clicks views, then checks the result in the stored user (UserDao),
 * ApplicationContext.user, shared preferences, toasts, dialogs, broadcasts and started intents.
 * Every test begins with the backend started and reset and with no stored or in-memory user.
 * openMine must run before the view and text helpers, because they search only the root view it
 * records; it runs again whenever a fresh activity has to be read. Network work is awaited with
 * idleUntil conditions on visible state, not with a single looper idle.
 */
package com.lorrono.baodiantvhd.settings;

import static com.lorrono.baodiantvhd.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.AboutActivity;
import com.lorrono.baodiantvhd.activity.ContactUsActivity;
import com.lorrono.baodiantvhd.activity.MainFragmentActivity;
import com.lorrono.baodiantvhd.activity.SplashActivity;
import com.lorrono.baodiantvhd.activity.UserAgreementActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.fragment.RecommendFragment;
import com.lorrono.baodiantvhd.fragment.SettingFragment;
import com.lorrono.baodiantvhd.fragment.VideoDownloadFragment;
import com.lorrono.baodiantvhd.fragment.VideoPosterFragment;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.umeng.fb.ConversationActivity;
import com.umeng.socialize.controller.UMSocialService;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The "Mine" tab: login, logout, name, switches, cache, update, about screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SettingsTest {

    /**
     * The activity built by the latest openMine call; the shadow calls that read started intents
     * and feed back activity results use it.
     */
    private MainFragmentActivity main;
    /**
     * Set only by openVideo. JUnit makes a new instance for each test, so this is null in tests
     * that never open a video, and tearDown skips the shutdown.
     */
    private ActivityController<VideoActivity> video;
    /**
     * The settings fragment's view from the latest openMine call; view and text search only under
     * it, so they follow whichever screen was opened last.
     */
    private View root;

    @Before
    public void setUp() {
        // Reset right after start, so each test sees the server's reset state and not, for
        // example, a name changed by nameChangeReachesTheBackend.
        BackendServer.start();
        BackendServer.reset();
        // the stored user and the one in memory outlive a test (one process for all tests)
        UserDao.deleteUser();
        ApplicationContext.user = null;
    }

    @After
    public void tearDown() {
        // Some tests change testUid, so it is set back here after every test before the next one
        // logs in.
        UMSocialService.testUid = "10001";
        if (video != null) {
            video.pause().stop().destroy(); // closes its chat socket
        }
        TestSupport.settle();
    }

    /** As the app gets there: the main screen, then the "Mine" tab. */
    private SettingFragment openMine() {
        // setup runs the activity through create, start and resume. The tab click only schedules
        // the fragment change, and the looper idle lets it commit before the lookup below.
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.tab_mine_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the content container holds a SettingFragment; any other fragment there makes
        // the cast throw ClassCastException.
        SettingFragment fragment = (SettingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        root = fragment.getView();
        return fragment;
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void loginWith(int button) {
        view(button).performClick();
        // A finished login shows up only as user_layout turning visible. The wait does not check
        // which account logged in, so callers check that themselves.
        idleUntil(() -> view(R.id.user_layout).getVisibility() == View.VISIBLE);
    }

    /** The avatar on 我的 is the user's picture, loaded from the backend. */
    private void assertAvatarShown() {
        // The picture URL must begin with the app's api_base_url string, so it points at the test
        // backend. The wait then needs the image view to have actually received a drawable.
        assertTrue(ApplicationContext.user.getUserImage().startsWith(ApplicationContext.mContext.getString(R.string.api_base_url)));
        idleUntil(() -> ((ImageView) view(R.id.user_avatar)).getDrawable() != null);
    }

    private boolean broadcastSent(String action) {
        // Lists every broadcast the application sent during the test, and matches on the action
        // alone.
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void confirmLatestDialog() {
        // Called right after a click that opens a confirmation, so the latest alert dialog is that
        // one. Pressing its positive button confirms logout or cache clearing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void qqLoginStoresAndShowsUserAndRestartKeepsIt() {
        openMine();
        assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());

        loginWith(R.id.login_qq_btn);

        User stored = UserDao.queryUser();
        assertNotNull(stored);
        assertEquals("qq", stored.getLoginType());
        // The stored name has to equal the nickname the login stub returns, which shows the name
        // came back through the backend's login answer.
        assertEquals(UMSocialService.testNickname, stored.getUserName()); // the platform's name, via the backend
        assertEquals(stored.getUserName(), text(R.id.user_name));
        assertEquals(View.GONE, view(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.cancel_login_btn).getVisibility());
        assertTrue(broadcastSent("com.lorrono.baodiantv.loginSuccess"));
        assertAvatarShown();

        // restart: a new process has no user in memory until the splash screen reads it back
        ApplicationContext.user = null;
        // Building SplashActivity with no user in memory stands in for a cold start. The asserts
        // below require it to reload id and token from the stored user.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(stored.getUserId(), ApplicationContext.user.getUserId());
        assertEquals(stored.getAccessToken(), ApplicationContext.user.getAccessToken());
        openMine();
        assertEquals(View.VISIBLE, view(R.id.user_layout).getVisibility());
        assertEquals(stored.getUserName(), text(R.id.user_name));
    }

    @Test
    public void weiboAndWeChatLoginsRunTheirOwnChains() {
        openMine();
        loginWith(R.id.login_sina_btn);
        assertEquals("sina", UserDao.queryUser().getLoginType());
        // Mode 0 is Context.MODE_PRIVATE. The login type is kept in this preference file as well
        // as in the stored user.
        assertEquals("sina", RuntimeEnvironment.getApplication()
                .getSharedPreferences("baodiantv_data", 0).getString("login_type", null));
        assertAvatarShown();

        view(R.id.cancel_login_btn).performClick();
        confirmLatestDialog();
        idleUntil(() -> view(R.id.login_layout).getVisibility() == View.VISIBLE);

        ((ImageView) view(R.id.user_avatar)).setImageDrawable(null); // the next login must load it again
        loginWith(R.id.login_wx_btn);
        assertEquals("wx", UserDao.queryUser().getLoginType());
        assertAvatarShown();
    }

    @Test
    public void logoutClearsTheUser() {
        openMine();
        loginWith(R.id.login_qq_btn);

        view(R.id.cancel_login_btn).performClick();
        confirmLatestDialog();
        idleUntil(() -> view(R.id.login_layout).getVisibility() == View.VISIBLE);

        assertNull(ApplicationContext.user);
        assertNull(UserDao.queryUser());
        assertEquals(View.GONE, view(R.id.user_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.cancel_login_btn).getVisibility());
        assertTrue(broadcastSent("com.lorrono.baodiantv.logoutSuccess"));
    }

    @Test
    public void nameChangeReachesTheBackend() {
        openMine();
        loginWith(R.id.login_qq_btn);

        view(R.id.change_user_name).performClick();
        // change_user_name turns the name TextView into an editable field. The save is
        // asynchronous, so the wait below polls the stored user rather than the screen.
        assertTrue(view(R.id.user_name).isEnabled());
        ((EditText) view(R.id.user_name)).setText("新的名字");
        view(R.id.change_user_complete).performClick();
        idleUntil(() -> "新的名字".equals(UserDao.queryUser().getUserName()));

        // the backend keeps the new name: the next login of the same account answers with it
        view(R.id.cancel_login_btn).performClick();
        confirmLatestDialog();
        idleUntil(() -> view(R.id.login_layout).getVisibility() == View.VISIBLE);
        loginWith(R.id.login_qq_btn);
        assertEquals("新的名字", text(R.id.user_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void nameRulesKeepBetweenThreeAndTwelveCharacters() {
        openMine();
        loginWith(R.id.login_qq_btn);
        String name = UserDao.queryUser().getUserName();
        EditText edit = (EditText) view(R.id.user_name);

        view(R.id.change_user_name).performClick();
        // Twelve characters fill the limit, with the cursor at the end. Inserting one more at
        // index 12 makes thirteen, which the field must reject with a toast, leaving the original
        // twelve.
        edit.setText("一二三四五六七八九十一二");
        edit.setSelection(12);
        edit.getText().insert(12, "三"); // a 13th character typed at the end is taken back
        assertEquals("用户名最多为12个字符", ShadowToast.getTextOfLatestToast());
        assertEquals("一二三四五六七八九十一二", edit.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The first line's width must fit the inner width, which is the view width minus total
        // left and right padding, so a full twelve-character name is never clipped.
        assertTrue("the whole name shows", edit.getLayout().getLineWidth(0)
                <= edit.getWidth() - edit.getTotalPaddingLeft() - edit.getTotalPaddingRight());

        // A two-character name is refused on save: a toast appears, the field goes back to the
        // stored name and is disabled, and the stored user keeps the old name.
        edit.setText("ab");
        view(R.id.change_user_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户名至少为3个字符", ShadowToast.getTextOfLatestToast());
        assertEquals(name, edit.getText().toString());
        assertFalse(edit.isEnabled());
        assertEquals(name, UserDao.queryUser().getUserName());
    }

    @Test
    public void loginFailuresStoreNobody() {
        openMine();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the first login attempt must stop at the
        // network check with the connection-failure toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        view(R.id.login_qq_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接失败，请检查网络连接", ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network lets the second attempt pass the network check, and the
        // changed testUid then makes authorization fail. After both failures nothing is stored and
        // the login panel stays visible.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UMSocialService.testUid = "";
        view(R.id.login_qq_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败...", ShadowToast.getTextOfLatestToast());
        assertNull(ApplicationContext.user);
        assertNull(UserDao.queryUser());
        assertEquals(View.VISIBLE, view(R.id.login_layout).getVisibility());
    }

    @Test
    public void backLeavesTheMineTab() {
        SettingFragment mine = openMine();
        view(R.id.top_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back must remove the tab completely: no back-stack entry stays and the fragment is
        // detached.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(mine.isAdded());
    }

    @Test
    public void updateCheckSaysUpToDate() {
        openMine();
        view(R.id.check_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutContactAndAgreementOpenTheirScreens() {
        openMine();
        // Four parallel arrays indexed by i: the entry to click, the screen it must start, that
        // screen's title, and the string resource its body text must start with. startsWith allows
        // more text after the resource.
        int[] entries = {R.id.about_us, R.id.contact_us, R.id.user_agreement};
        Class<?>[] screens = {AboutActivity.class, ContactUsActivity.class, UserAgreementActivity.class};
        String[] titles = {"关于我们", "联系我们", "用户协议"};
        int[] bodies = {R.string.app_name, R.string.contact_us_text, R.string.user_agreement_text};
        for (int i = 0; i < entries.length; i++) {
            view(entries[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, and the screen is then built
            // from that very intent, so any extras the settings tab set are what the screen
            // receives.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            android.app.Activity screen = Robolectric.buildActivity(
                    screens[i].asSubclass(android.app.Activity.class), started).setup().get();
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.info_title)).getText().toString());
            assertTrue(((TextView) screen.findViewById(R.id.info_text)).getText().toString()
                    .startsWith(screen.getString(bodies[i])));
            screen.findViewById(R.id.back_btn).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void feedbackListsTheSentMessagesAndRefusesAnEmptyOne() {
        openMine();
        view(R.id.feed_back).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
        EditText input = (EditText) screen.findViewById(android.R.id.edit);
        // The adapter is taken before any send. A text of only spaces must be refused with a toast
        // and leave the list empty.
        ListAdapter sent = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
        input.setText("  ");
        screen.findViewById(android.R.id.button1).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent.getCount());

        for (String message : new String[] {"播放很流畅", "希望多些纪录片"}) {
            input.setText(message);
            screen.findViewById(android.R.id.button1).performClick();
        }
        // A successful send clears the input field.
        assertEquals("", input.getText().toString());
        // kept on the device: the screen opened again lists both
        screen = Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
        sent = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
        assertEquals(2, sent.getCount());
        assertEquals("播放很流畅", sent.getItem(0));
        assertEquals("希望多些纪录片", sent.getItem(1));
    }

    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() {
        openMine();
        loginWith(R.id.login_qq_btn);

        // The avatar click opens a sheet. Its select_image entry starts an ACTION_PICK request for
        // a result, and receiveResult answers as if a gallery image had been chosen.
        view(R.id.user_avatar).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.select_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // After the pick, the activity starts a crop request. Its answer carries a 150 by 150
        // bitmap under the "data" extra, which the app then uploads.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));

        // The upload is done once the stored picture URL contains the backend's avatar upload
        // path. The in-memory user must then agree with the stored one.
        idleUntil(() -> UserDao.queryUser().getUserImage().contains("/img/upload/avatar-"));
        assertEquals(UserDao.queryUser().getUserImage(), ApplicationContext.user.getUserImage());
    }

    @Test
    public void clearCacheEmptiesTheCachesAndResetsTheSize() throws Exception {
        // 300 * 1024 bytes is 300 KB written into the bitmap disk cache before the tab opens. The
        // wait only needs the size label's number to start with 3, so the exact digits and unit
        // formatting after it are not tied down.
        File cached = new File(FileUtils.getBitmapDiskCachePath(), "poster.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[300 * 1024]);
        out.close();
        openMine();
        idleUntil(() -> text(R.id.cacheSize).startsWith("缓存大小：3"));

        view(R.id.clear_cache).performClick();
        confirmLatestDialog();
        // After confirmation, the label must read exactly zero KB and the file must be gone from
        // disk.
        idleUntil(() -> "缓存大小：0 KB".equals(text(R.id.cacheSize)));
        assertFalse(cached.exists());
    }

    private VideoActivity openVideo(int serieId) {
        // Callers pass serie 105. The controller is stored in the video field so tearDown can shut
        // the activity down.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("serie_id", serieId).putExtra("online_users", 0);
        video = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return video.get();
    }

    private <T extends Fragment> T pane(VideoActivity screen, Class<T> type) {
        // Finds the fragment in the right-hand video container and returns its first child
        // fragment of the given type. It returns null while none exists yet, so callers poll it
        // inside idleUntil.
        Fragment right = screen.getSupportFragmentManager().findFragmentById(R.id.frag_video_right);
        for (Fragment f : right.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void mobileDataSwitchIsSavedAndReadByTheDownloadQueue() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is the case the download queue treats as non-Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        VideoActivity screen = openVideo(105);
        VideoPosterFragment poster = screen.getVideoPosterFragment();
        // The download button is clicked only after the poster fragment has loaded at least one
        // episode.
        idleUntil(() -> poster.getEpisodeData() != null && !poster.getEpisodeData().isEmpty());
        poster.getView().findViewById(R.id.ll_episode_download).performClick();
        idleUntil(() -> pane(screen, VideoDownloadFragment.class) != null
                && pane(screen, VideoDownloadFragment.class).getView() != null);
        View cache = pane(screen, VideoDownloadFragment.class).getView().findViewById(R.id.btn_cache);
        cache.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch at its default, which is off, caching on mobile data is refused with a
        // toast.
        assertEquals("当前设置只在WIFI网络下缓存视频", ShadowToast.getTextOfLatestToast());

        // openMine builds a new main activity. The checkbox starts unchecked, a click saves
        // allow_non_wifi_download as true, and a second fresh tab shows it checked, so the box is
        // read back from preferences.
        openMine();
        assertFalse(((CheckBox) view(R.id.wifi_check)).isChecked());
        view(R.id.wifi_check).performClick();
        assertTrue(ApplicationContext.sharepre.getBoolean("allow_non_wifi_download", false));
        openMine();
        assertTrue(((CheckBox) view(R.id.wifi_check)).isChecked());

        // The same cache button now asks for confirmation instead of refusing, so the queue reads
        // the preference at click time.
        cache.performClick();
        assertEquals("非WIFI网络缓存会消耗超额流量，是否继续？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareFromTheSeriesMenuReportsItsResult() {
        ListView list = (ListView) pane(openVideo(105), RecommendFragment.class).getView().findViewById(R.id.lv_recommend);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        // ListView wraps its adapter when headers or footers are present. Unwrapping keeps index 0
        // on the first series and not on a header.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        Serie serie = (Serie) adapter.getItem(0);
        // getView builds a row outside the list, but the click listeners set on it still run.
        View row = adapter.getView(0, null, list);

        row.findViewById(R.id.video_more_btn).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.share_to_qq).performClick();
        // The menu closes at once on click. The success toast appears only after the looper runs
        // the share callback.
        assertFalse(menu.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("qq平台分享成功", ShadowToast.getTextOfLatestToast());

        row.findViewById(R.id.video_more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the share URL built from the series' video id on the clipboard. This uses
        // the old android.text ClipboardManager with getText.
        assertEquals(ApiUrls.getShareUrl(serie.getVideo().getId() + ""), clipboard.getText().toString());
        assertEquals("已复制链接到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatLoginPanelSignsInWithWeibo() {
        VideoActivity screen = openVideo(105);
        screen.findViewById(R.id.layout_chat_room_switch).performClick();
        // Opening the chat room and pressing send with no user logged in must show the login panel
        // instead of sending.
        idleUntil(() -> screen.findViewById(R.id.btn_chat_send) != null);
        screen.findViewById(R.id.btn_chat_send).performClick();
        View panel = screen.findViewById(R.id.layout_chat_login);
        assertEquals(View.VISIBLE, panel.getVisibility());

        panel.findViewById(R.id.login_sina_btn).performClick();
        // The panel hides as soon as the button is clicked, before the login has finished. The
        // wait below then polls for the in-memory user.
        assertEquals(View.GONE, panel.getVisibility());
        idleUntil(() -> ApplicationContext.user != null);
        assertEquals("sina", UserDao.queryUser().getLoginType());
        assertEquals(ApplicationContext.user.getUserId(), UserDao.queryUser().getUserId());
        assertTrue(broadcastSent("com.lorrono.baodiantv.loginSuccess"));

        // the user's own message shows the user's picture
        ((EditText) screen.findViewById(R.id.et_chat_input)).setText("我的头像");
        screen.findViewById(R.id.btn_chat_send).performClick();
        ListView chat = (ListView) screen.findViewById(R.id.lv_chat);
        // The last adapter position holds the message just sent. Its row must show the text and,
        // once loaded, the user's picture.
        View own = chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat);
        assertEquals("我的头像", ((TextView) own.findViewById(R.id.tv_chat_content)).getText().toString());
        idleUntil(() -> ((ImageView) own.findViewById(R.id.iv_chat_avatar)).getDrawable() != null);
    }
}
