/*
 * Robolectric tests that drive the chat pane of VideoActivity against BackendServer, which is
 * started and reset before each test. ApplicationContext.user is static state shared by the app
 * and the tests, so it is cleared in both setUp and tearDown, and tests that need a login set it
 * before calling open. The open helper builds the screen, taps the chat switch, and waits until
 * history rows are shown and the fragment's socket is connected. Other users' messages are
 * injected with HTTP posts, and results are read by polling with idleUntil, because network
 * replies and socket pushes arrive asynchronously.
 */
package com.lorrono.baodiantvhd.chat;

import static com.lorrono.baodiantvhd.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.TestSupport;
import com.lorrono.baodiantvhd.activity.ImageFullScreenActivity;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.ChatMsgAdapter;
import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.ChatSocket;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat room in the video screen's right pane (series 105 has room 505 with 25 messages,
 * moderators 4 and 2), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ChatRoomTest {

    /**
     * JUnit makes a new instance for each test, so this stays null unless the test reached open;
     * tearDown checks for that.
     */
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Reset runs before every test so that posts, likes, reports and blocks from earlier tests
        // cannot shift the counts asserted here, such as the 20 initial rows.
        BackendServer.start();
        BackendServer.reset();
        // The field is static and outlives a single test, so a login left over from another test
        // would change hints, prompts and send behaviour.
        ApplicationContext.user = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity down in lifecycle order so that its pause, stop and destroy
            // callbacks run before the next test starts.
            controller.pause().stop().destroy();
        }
        ApplicationContext.user = null;
        TestSupport.settle();
    }

    /**
     * Shared with ChatSocialTest. The token follows the same "token-user-<id>" pattern that post
     * builds, so user(1) carries id "1" and token "token-user-1". Every user gets the same name,
     * and the login test searches the online members for that name.
     */
    static User user(int id) {
        User user = new User();
        user.setUserId("" + id);
        user.setAccessToken("token-user-" + id);
        user.setUserName("小明");
        return user;
    }

    /** As the app gets there: the series' video screen, then the chat switch of the right pane. */
    private void open(int serieId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        // The extra picks the series whose room is shown. Most tests use 105, and the image test
        // uses 101.
        intent.putExtra("serie_id", serieId);
        // setup() runs create, start and resume, so the views exist before the chat switch is
        // clicked.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        activity = controller.get();
        activity.findViewById(R.id.layout_chat_room_switch).performClick();
        list = (ListView) activity.findViewById(R.id.lv_chat);
        // Waits for both conditions because several tests push messages right after open, and
        // those only arrive over a connected socket.
        idleUntil(() -> adapter().getCount() > 0 && socket() != null && socket().isConnected());
        // Gives the list time to lay out its children, so getChildAt and getFirstVisiblePosition
        // are meaningful afterwards.
        layout();
    }

    private ChatMsgAdapter adapter() {
        // The ListView has a header view, so its adapter is a HeaderViewListAdapter. Adapter
        // positions are offset from list positions by the header count.
        return (ChatMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private ChatSocket socket() {
        // Reads private fields by their names "fragment" and "webSocket", so renaming either field
        // in the app breaks these helpers.
        Object fragment = ReflectionHelpers.getField(adapter(), "fragment");
        return ReflectionHelpers.getField(fragment, "webSocket");
    }

    private ChatMsg msg(int position) {
        return (ChatMsg) adapter().getItem(position);
    }

    private ChatMsg last() {
        // The newest message sits at the end of the adapter. This fails when the adapter is empty.
        return msg(adapter().getCount() - 1);
    }

    private static void layout() {
        // Advances the paused main looper by 50 ms, which runs queued layout passes and posted
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** As a drag to the top does: the list scrolls until its first row (the header) shows. */
    private void scrollToTop() {
        // Stops once the first visible position is 0 and the first child, the header, is not cut
        // off above the list's top. Each pass scrolls up half a list height, and the loop is
        // capped at 50 passes.
        for (int i = 0; i < 50 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++) {
            list.scrollListBy(-list.getHeight() / 2);
            layout();
        }
        // Fails the test if 50 scrolls did not reach the top.
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /** The row of the first message with this content, scrolled into view. */
    private View row(String content) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (msg(i).getChatContent().equals(content)) {
                // List position = adapter position + header count. For example, with one header
                // and i = 5, the list selects position 6; if position 4 is then first visible, the
                // row is child 2.
                list.setSelection(i + list.getHeaderViewsCount());
                layout();
                return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
            }
        }
        // No message has this content.
        throw new AssertionError("no row " + content);
    }

    /**
     * Posts as another user straight over HTTP, without the app's UI, so the message can only
     * reach the screen through the socket push.
     */
    private static String post(int userId, String content) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "" + userId);
        params.put("access_token", "token-user-" + userId);
        params.put("content", content);
        return HttpClient.doPost(ApiUrls.getSendChatUrl(505), params);
    }

    private static PopupWindow popup() {
        // Robolectric records the most recently shown PopupWindow in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void roomShowsItsHistoryModeratorsAndAPushedMessage() {
        open(105);
        assertEquals("长安风月聊天室  (上限500人)", ((TextView) activity.findViewById(R.id.tv_chat_room_info)).getText().toString());
        // The first page holds 20 messages, starting at id 6 and ending with the newest. The
        // scroll test loads the rest.
        assertEquals(20, adapter().getCount());
        assertEquals(6, msg(0).getId());
        assertEquals("明天见", last().getChatContent());

        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.item_moderators_msg_hs)).getChildAt(0);
        // The online or offline suffix appears only after a separate reply, so the test waits
        // until the second moderator label has it.
        idleUntil(() -> ((TextView) strip.getChildAt(1)).getText().toString().contains("["));
        assertEquals("管理员阿强[在线]  ", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("微博影评人[离线]  ", ((TextView) strip.getChildAt(1)).getText().toString());

        // A non-null reply means the server took the post. The row count then rises from 20 to 21
        // through the socket.
        assertTrue(post(3, "刚看完，太好看了") != null);
        idleUntil(() -> adapter().getCount() == 21);
        assertEquals("刚看完，太好看了", last().getChatContent());
        assertEquals("小红", last().getUserName());
    }

    @Test
    public void aRecycledRowDropsThePreviousUsersPicture() {
        open(105);
        // A null convertView makes the adapter inflate a fresh row, which is kept for reuse below.
        View row = adapter().getView(0, null, list);
        ImageView avatar = (ImageView) row.findViewById(R.id.iv_chat_avatar);
        idleUntil(() -> avatar.getDrawable() != null);
        int other = 1;
        // Walks forward to the first message whose avatar URL differs from message 0's.
        while (msg(other).getUserAvatar().equals(msg(0).getUserAvatar())) {
            other++;
        }
        ImageLoader.getInstance().clearMemoryCache(); // the other picture has to be loaded
        // Passing the old row as convertView recycles it. The null check shows the previous
        // picture is cleared before the new one finishes loading.
        adapter().getView(other, row, list);
        assertNull(avatar.getDrawable());
        idleUntil(() -> avatar.getDrawable() != null);
    }

    @Test
    public void scrollingToTheTopLoadsOlderPagesUntilNoneAreLeft() {
        open(105);
        // The list's private scroll listener is called directly with SCROLL_STATE_IDLE, so the
        // older-page load is triggered at a known moment after scrolling.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scrollToTop();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The older page adds 5 rows at the front (20 → 25), while the newest message stays last.
        idleUntil(() -> adapter().getCount() == 25);
        assertEquals("第二季终于来了！", msg(0).getChatContent());
        assertEquals("明天见", last().getChatContent());

        scrollToTop();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A second top scroll finds no older messages, so only the toast appears and the count
        // stays at 25.
        idleUntil(() -> "没有更多的聊天记录了...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, adapter().getCount());
    }

    @Test
    public void aLoggedInUserSendsTextWithAFace() {
        // Set before open, so the room is built for a logged-in user.
        ApplicationContext.user = user(1);
        open(105);
        EditText input = (EditText) activity.findViewById(R.id.et_chat_input);
        assertEquals("说点什么吧", input.getHint().toString());
        input.setText("好看");
        activity.findViewById(R.id.btn_chat_face).performClick();
        GridView faces = (GridView) activity.findViewById(R.id.gv_chat_face);
        assertEquals(View.VISIBLE, faces.getVisibility());
        // Tapping face 0 appends its bracketed code to the text already typed.
        faces.performItemClick(null, 0, 0);
        assertEquals("好看[微笑]", input.getText().toString());

        activity.findViewById(R.id.btn_chat_send).performClick();
        // Sending clears the input and appends a local row at once with status 1. Status becomes 2
        // once the post succeeds, and becomes 3 in the failed-send test.
        assertEquals("", input.getText().toString());
        assertEquals("好看[微笑]", last().getChatContent());
        assertEquals(1, last().getStatus());
        idleUntil(() -> last().getStatus() == 2);
        layout();
        // the server's echo over the socket is not shown twice
        assertEquals(21, adapter().getCount());
        // The face code in the shown row is rendered as exactly one ImageSpan.
        CharSequence shown = ((TextView) row("好看[微笑]").findViewById(R.id.tv_chat_content)).getText();
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
        // Reading the record list back over HTTP shows the server stored the message.
        assertTrue(HttpClient.doGet(ApiUrls.getChatRecordUrl(505, -1)).contains("好看[微笑]"));
    }

    @Test
    public void aFailedMessageIsSentAgainFromItsRow() {
        ApplicationContext.user = user(1);
        // An invalid token makes the post fail, so the row ends in status 3.
        ApplicationContext.user.setAccessToken("expired");
        open(105);
        ((EditText) activity.findViewById(R.id.et_chat_input)).setText("再发一次");
        activity.findViewById(R.id.btn_chat_send).performClick();
        idleUntil(() -> last().getStatus() == 3);
        layout();

        // The valid token is restored before resending, so the second attempt can succeed.
        ApplicationContext.user.setAccessToken("token-user-1");
        // The row's resend control opens a popup, and its send-again item posts the same message
        // again.
        row("再发一次").findViewById(R.id.tv_chat_resend).performClick();
        popup().getContentView().findViewById(R.id.tv_send_again).performClick();
        // Still 21 rows, because the resend reuses the failed row instead of appending a new one.
        assertEquals(21, adapter().getCount());
        idleUntil(() -> last().getStatus() == 2);
        assertTrue(HttpClient.doGet(ApiUrls.getChatRecordUrl(505, -1)).contains("再发一次"));
    }

    @Test
    public void aLoggedOutUserGetsTheLoginPrompt() {
        open(105);
        View login = activity.findViewById(R.id.layout_chat_login);
        // The login prompt is hidden until a logged-out user tries to write.
        assertEquals(View.GONE, login.getVisibility());
        EditText input = (EditText) activity.findViewById(R.id.et_chat_input);
        long now = SystemClock.uptimeMillis();
        // The prompt is driven by a touch on the input, so a real ACTION_DOWN is dispatched
        // instead of a click.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, login.getVisibility());

        // Hidden again so the next step shows that the send button also brings up the prompt.
        login.setVisibility(View.GONE);
        input.setText("你好");
        activity.findViewById(R.id.btn_chat_send).performClick();
        assertEquals(View.VISIBLE, login.getVisibility());
        // No row is added for a logged-out send.
        assertEquals(20, adapter().getCount());
    }

    @Test
    public void likeAndReportReachTheBackendOncePerUser() {
        ApplicationContext.user = user(1);
        open(105);
        View row = row("女二好可怜");
        row.performLongClick();
        // The first like is accepted. A second like on the same message from the same user is
        // expected to produce the network-error toast rather than a second confirmation.
        popup().getContentView().findViewById(R.id.tv_chat_like).performClick();
        idleUntil(() -> "已赞".equals(ShadowToast.getTextOfLatestToast()));
        row.performLongClick();
        popup().getContentView().findViewById(R.id.tv_chat_like).performClick();
        idleUntil(() -> "请检查网络".equals(ShadowToast.getTextOfLatestToast()));

        row.performLongClick();
        // Reporting works the same way: the second report is refused with its own toast.
        popup().getContentView().findViewById(R.id.tv_chat_report).performClick();
        idleUntil(() -> "已举报".equals(ShadowToast.getTextOfLatestToast()));
        row.performLongClick();
        popup().getContentView().findViewById(R.id.tv_chat_report).performClick();
        idleUntil(() -> "不能重复举报".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void likeWithoutLoginOnlyAsksToLogIn() {
        open(105);
        row("女二好可怜").performLongClick();
        PopupWindow actions = popup();
        actions.getContentView().findViewById(R.id.tv_chat_like).performClick();
        assertEquals("请您登录后再来", ShadowToast.getTextOfLatestToast());
        // The action popup closes even though the like was refused.
        assertFalse(actions.isShowing());
    }

    @Test
    public void anImageMessageOpensFullScreen() {
        // Series 101 has a room that contains an image message.
        open(101);
        row("[图片]").findViewById(R.id.iv_chat_image).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageFullScreenActivity.class.getName(), next.getComponent().getClassName());
        // The image's URL is passed to the full-screen activity as the intent data.
        assertTrue(next.getDataString(), next.getDataString().endsWith("img/chat-photo-1.png"));
    }

    @Test
    public void aLostConnectionIsRestoredByTheHeartbeat() {
        open(105);
        ChatSocket socket = socket();
        socket.close();
        assertFalse(socket.isConnected());
        // Reads the fragment's private Handler by its field name.
        Handler handler = ReflectionHelpers.getField(ReflectionHelpers.getField(adapter(), "fragment"), "handler");
        // Sends message what = 2 by hand instead of waiting for its timer. The test expects it to
        // reconnect the same socket object captured above.
        handler.sendEmptyMessage(2);
        idleUntil(socket::isConnected);

        // A push after reconnecting shows the restored socket receives messages again.
        post(3, "重连后的消息");
        idleUntil(() -> "重连后的消息".equals(last().getChatContent()));
    }

    @Test
    public void loginReconnectsAsTheUserAndLogoutClosesTheRoom() {
        open(105);
        EditText input = (EditText) activity.findViewById(R.id.et_chat_input);
        ApplicationContext.user = user(1);
        // The action string must match the one the activity registers for. The user is set first,
        // so the receiver sees the new login.
        activity.sendBroadcast(new Intent("com.lorrono.baodiantv.loginSuccess"));
        // Runs the receiver and any work it posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("说点什么吧", input.getHint().toString());
        // the new socket carries the user, who now counts among the room's members
        idleUntil(() -> HttpClient.doGet(ApiUrls.getOnlineMembersUrl(505)).contains("小明"));

        // Cleared before the logout broadcast for the same reason the user is set before login.
        ApplicationContext.user = null;
        activity.sendBroadcast(new Intent("com.lorrono.baodiantv.logoutSuccess"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已退出，请重新登录..", ShadowToast.getTextOfLatestToast());
        assertNotEquals("说点什么吧", input.getHint().toString());
        // socket() is read again, so this checks the fragment's current socket, whichever object
        // that is.
        assertFalse(socket().isConnected());
    }

    @Test
    public void withoutNetworkTheRoomShowsNoDataUntilTheNetworkReturns() {
        open(105);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a disconnected Wi-Fi network. The series-loaded broadcast then
        // makes the room check connectivity and show its no-data view.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent("com.lorrono.baodiantv.LOAD_SERIE_COMPLETE"));
        shadowOf(Looper.getMainLooper()).idle();
        View noData = activity.findViewById(R.id.tv_chat_no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Restores a connected network and sends the platform connectivity broadcast. The room
        // then hides the no-data view, reloads its 20 rows and reconnects.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, noData.getVisibility());
        idleUntil(() -> adapter().getCount() == 20 && socket().isConnected());
    }

    @Test
    public void aPickedImageIsSentAsAnImageMessage() throws Exception {
        ApplicationContext.user = user(1);
        open(105);
        activity.findViewById(R.id.btn_chat_face).performClick();
        GridView faces = (GridView) activity.findViewById(R.id.gv_chat_face);
        // the faces, then the add-image entry and the delete button
        faces.performItemClick(null, faces.getCount() - 2, 0);
        // The add-image entry starts a GET_CONTENT picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri image = Uri.parse("content://media/external/images/1");
        // Gives the URI three bytes of content, so the app can read the picked image.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // Handing back the result appends the image row at once, before any upload finishes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("[图片]", last().getChatContent());
        // Drops the first five characters of the row's image URL to get the local file path.
        String local = last().getChatImageUrl().substring(5);
        assertTrue(new File(local).exists());
        idleUntil(() -> last().getStatus() == 2);
        assertFalse("the sent copy is removed", new File(local).exists());
        // The stored record refers to an uploaded image path.
        assertTrue(HttpClient.doGet(ApiUrls.getChatRecordUrl(505, -1)).contains("img/upload/"));
    }
}
