/*
 * Chat page for the serie's chat room, driven by shared fields that the helper callbacks,
 * receivers and listeners built with this fragment read and write. loadChatRoom clears the old
 * room and asks for room info by serie id. connectChatRoom then opens the socket and a heartbeat
 * timer. Socket frames reach the UI thread as handler message 1. Older records are fetched page by
 * page with loadMoreChatRecord. Sending is optimistic: sendChatMsg appends the message with status
 * 1 before posting it. chatRoom must be set before connecting, paging or sending, and every one of
 * those paths returns early or is blocked while it is null.
 */
package com.lorrono.baodiantvhd.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.VideoActivity;
import com.lorrono.baodiantvhd.adapter.ChatMsgAdapter;
import com.lorrono.baodiantvhd.adapter.FaceAdapter;
import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.json.entity.ChatRoom;
import com.lorrono.baodiantvhd.json.entity.FaceInfo;
import com.lorrono.baodiantvhd.json.entity.Moderators;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.ChatSocket;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.JsonParser;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.view.LoginSharePanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 聊天室的聊天页：聊天室信息、聊天记录、WebSocket 推送的新消息，以及发送文字、表情和图片
 */
public class ChatFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ChatSocket.ChatSocketListener {

    private final String TAG = "ChatFragment";

    /**
     * 心跳间隔（毫秒）
     */
    private static final long HEARTBEAT_PERIOD = 30 * 1000;

    /**
     * Request code that onActivityResult matches to recognise the image picked from the face
     * panel's add-image entry.
     */
    private static final int REQUEST_PICK_IMAGE = 101;

    private VideoActivity activity;

    /**
     * Created by connectChatRoom and kept after closeChatRoom; sendHeartbeat dereferences it, so
     * heartbeat ticks are only expected after a connect.
     */
    ChatSocket webSocket;
    /**
     * 1 a pushed frame (obj), 2 heartbeat tick, 8 room info stored
     */
    Handler handler = new ChatMsgHandler(this);
    /**
     * Daemon timer created per connect; closeChatRoom cancels it and sets it to null.
     */
    private Timer heartbeatTimer;
    /**
     * Set true in connectChatRoom and false in closeChatRoom.
     */
    boolean connected;

    ArrayList<ChatRoom> chatRooms;
    /**
     * Null until room info is stored and again from the start of each loadChatRoom; pushed frames
     * are dropped while it is null.
     */
    ChatRoom chatRoom;
    List<Moderators> moderators;
    int maxOnlineMembers;
    /**
     * Cleared on every loadChatRoom together with userIds; showModerators reads userIds by
     * moderator position, so the two lists must stay aligned and userIds needs at least one entry
     * per moderator.
     */
    Map<Integer, String> userAvatars = new HashMap<Integer, String>();
    List<Integer> userIds = new ArrayList<Integer>();
    private String chatRoomJson;

    ListView chatListView;
    ChatMsgAdapter chatAdapter;
    /**
     * The list the adapter shows; pushed, sent and paged messages are all added here and then
     * handed again to setChatMsgs.
     */
    ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
    /**
     * Id of the oldest message loaded, where the next older page ends; -1 before the first page.
     */
    int currentIndex = -1;

    boolean noDataShown;
    private TextView noDataView;
    private TextView roomInfoView;

    View faceBar;
    boolean faceBarShown;
    View faceButton;
    EditText inputEditText;
    private View sendButton;
    private List<FaceInfo> faces = new ArrayList<FaceInfo>();

    private View loginContainer;
    /**
     * Created on the first showLoginPrompt and reused afterwards; autoHideBottom dismisses it only
     * if it exists.
     */
    private LoginSharePanel loginPanel;

    /**
     * Registered on the application context in onCreate and unregistered in onDestroy, so it spans
     * the whole fragment life, including times when the view is gone.
     */
    private BroadcastReceiver chatReceiver = new ChatConnectivityReceiver(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this page to VideoActivity; attached to any other activity it throws
        // ClassCastException.
        activity = (VideoActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver covers connectivity changes, login, logout and the serie-loaded broadcast.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.lorrono.baodiantv.loginSuccess");
        filter.addAction("com.lorrono.baodiantv.logoutSuccess");
        filter.addAction("com.lorrono.baodiantv.LOAD_SERIE_COMPLETE");
        ApplicationContext.mContext.registerReceiver(chatReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first because initInputHint writes to inputEditText.
        bindViews(view);
        initInputHint();
        // The serie may have loaded before this page existed; its broadcast was then missed.
        if (activity.getSerie() != null && chatRoom == null) {
            // The receiver is called directly with a built intent, so a late page takes the same
            // path a real broadcast would.
            chatReceiver.onReceive(getContext(), new Intent("com.lorrono.baodiantv.LOAD_SERIE_COMPLETE"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister first, then close the socket and timer, then clear the handler, so frames or
        // ticks queued before the close do not reach a destroyed page.
        ApplicationContext.mContext.unregisterReceiver(chatReceiver);
        closeChatRoom();
        handler.removeCallbacksAndMessages(null);
    }

    private void bindViews(View view) {
        roomInfoView = (TextView) view.findViewById(R.id.tv_chat_room_info);
        chatListView = (ListView) view.findViewById(R.id.lv_chat);
        noDataView = (TextView) view.findViewById(R.id.tv_chat_no_data);
        faceButton = view.findViewById(R.id.btn_chat_face);
        inputEditText = (EditText) view.findViewById(R.id.et_chat_input);
        sendButton = view.findViewById(R.id.btn_chat_send);
        faceBar = view.findViewById(R.id.gv_chat_face);
        loginContainer = view.findViewById(R.id.layout_chat_login);

        // The header (tagged "headerView") shows while older records load.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.chat_list_header, chatListView, false);
        // Added before setAdapter and passed as not selectable; the header is row 0, so message
        // rows start at position 1.
        chatListView.addHeaderView(header, null, false);
        chatAdapter = new ChatMsgAdapter(this);
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(new ChatScrollListener(this));
        chatListView.setOnTouchListener(new ChatAutoHideTouchListener(this));
        inputEditText.setOnTouchListener(new ChatInputTouchListener(this));

        // Faces, then the add-image entry and the delete button.
        if (ApplicationContext.faceList != null) {
            faces.addAll(ApplicationContext.faceList.getFaceInfos());
        }
        if (ApplicationContext.isCanSendImage) {
            FaceInfo addImage = new FaceInfo();
            addImage.m_nResId = R.drawable.f_add_image;
            faces.add(addImage);
        }
        FaceInfo delete = new FaceInfo();
        delete.m_nResId = R.drawable.delete_button;
        faces.add(delete);
        GridView faceGrid = (GridView) faceBar;
        faceGrid.setAdapter(new FaceAdapter(getContext(), faces));
        faceGrid.setOnItemClickListener(this);

        faceButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    public int getChatRoomId() {
        // -1 means no room is loaded.
        return chatRoom != null ? chatRoom.getId() : -1;
    }

    /**
     * 加载剧集的聊天室；换剧集时先断开旧的聊天室
     */
    void loadChatRoom() {
        Logger.v("LOAD_DATA_TAG", "loadChatRoom serieId = " + activity.getSerieId());
        noDataView.setVisibility(View.GONE);
        // The old socket is closed before the list is cleared, so no frame of the previous room
        // lands in the emptied list.
        closeChatRoom();
        chatRoom = null;
        chatMsgs.clear();
        chatAdapter.setChatMsgs(chatMsgs);
        // -1 restarts record paging from the newest page for the new room.
        currentIndex = -1;
        userIds.clear();
        userAvatars.clear();
        // Room info is requested by serie id; its result arrives in ChatRoomInfoCallback.
        AsyncHttpClient.getInstance().doGet(ApiUrls.getChatRoomsUrl(activity.getSerieId()), new ChatRoomInfoCallback(this));
    }

    /**
     * 连接聊天室的 WebSocket 并开始心跳
     */
    void connectChatRoom() {
        if (chatRoom == null) {
            return;
        }
        String url = ApiUrls.getChatSocketUrl(chatRoom.getId());
        // Logged-in users connect with their id and token in the query string; anyone else
        // connects without them.
        if (ApplicationContext.user != null) {
            url += "?user_id=" + ApplicationContext.user.getUserId() + "&access_token=" + ApplicationContext.user.getAccessToken();
        }
        webSocket = new ChatSocket(url, this);
        webSocket.connect();
        connected = true;
        heartbeatTimer = new Timer(true);
        // First tick after 30 s and then every 30 s; handler message 2 runs sendHeartbeat on the
        // UI thread.
        heartbeatTimer.schedule(new ChatHeartbeatTask(this), HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
    }

    void closeChatRoom() {
        connected = false;
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (webSocket != null) {
            webSocket.close();
        }
    }

    /**
     * Socket thread: the frame is handed to the UI thread.
     */
    @Override
    public void onMessage(String text) {
        // The frame is queued as message 1 so parsing and list changes happen on the UI thread.
        handler.obtainMessage(1, text).sendToTarget();
    }

    /**
     * 显示推送来的新消息。Frames that are not messages yield null; the user's own messages are
     * already in the list.
     */
    void showPushedChatMsg(String text) {
        ArrayList<ChatMsg> list = JsonParser.parseChatRoomRecordJson(text);
        if (list == null || chatRoom == null) {
            return;
        }
        for (ChatMsg chatMsg : list) {
            boolean own = ApplicationContext.user != null && ApplicationContext.user.getUserId().equals(chatMsg.getUserId());
            // A frame for room 7 is dropped while room 5 is open; a message whose user id equals
            // the logged-in user's is dropped because sendChatMsg already added it.
            if (chatMsg.getRoomId() == chatRoom.getId() && !own) {
                chatMsgs.add(chatMsg);
            }
        }
        chatAdapter.setChatMsgs(chatMsgs);
        // Newly pushed messages scroll the list to the bottom.
        selectLast();
    }

    void sendHeartbeat() {
        if (webSocket.isConnected()) {
            webSocket.send("ping");
        } else {
            // A dead socket is not pinged; a ChatReconnectTask is posted on the UI handler
            // instead.
            handler.post(new ChatReconnectTask(this));
        }
    }

    void loadMoreChatRecord(int index) {
        if (chatRoom == null) {
            return;
        }
        String url = ApiUrls.getChatRecordUrl(chatRoom.getId(), index);
        // A logged-in reader does not get the messages of the users on the blacklist.
        if (ApplicationContext.user != null) {
            url += "&user_id=" + ApplicationContext.user.getUserId() + "&access_token=" + ApplicationContext.user.getAccessToken();
        }
        // No cache, so each page reflects the server's current record; the callback receives the
        // same index that built the URL.
        AsyncHttpClient.getInstance().doGetWithNoCache(url, new ChatRecordCallback(this, index));
    }

    void selectLast() {
        // getCount includes the header, so count minus one is the last message row, or the header
        // itself when the list is empty.
        chatListView.setSelection(chatListView.getCount() - 1);
    }

    /**
     * 聊天室信息交给在线用户页（LOAD_ONLINE_USER）
     */
    void cacheChatRoomJson(String json) {
        chatRoomJson = json;
        Intent intent = new Intent("com.lorrono.baodiantv.LOAD_ONLINE_USER");
        // The room JSON travels under the extra key serie_id.
        intent.putExtra("serie_id", chatRoomJson);
        ApplicationContext.mContext.sendBroadcast(intent);
    }

    void showRoomInfo() {
        // Runs through handler message 8 once room info is stored, so chatRoom is set by then.
        roomInfoView.setText(chatRoom.getName() + "  (上限" + maxOnlineMembers + "人)");
    }

    /**
     * 版主列表及在线状态，显示在海报页的头部
     */
    void showModerators() {
        if (moderators == null) {
            return;
        }
        LinearLayout moderatorsView = new LinearLayout(activity);
        for (int index = 0; index < moderators.size(); index++) {
            TextView statusView = new TextView(activity);
            statusView.setText(moderators.get(index).getUserName() + "  ");
            moderatorsView.addView(statusView);
            // The user id is taken from userIds at the moderator's position, and the status reply
            // updates the TextView made for that position.
            int userId = userIds.get(index);
            AsyncHttpClient.getInstance().doGetWithNoCache(ApiUrls.getUserOnlineStatusUrl(String.valueOf(userId)),
                    new ChatOnlineStatusCallback(this, userId, statusView, index));
        }
        // Each call builds a fresh row of moderators and replaces the one shown on the poster
        // page.
        activity.getVideoPosterFragment().setItemModeratorsMsgView(moderatorsView);
    }

    void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
        noDataShown = true;
    }

    void initInputHint() {
        if (ApplicationContext.user != null) {
            inputEditText.setHint("说点什么吧");
        } else {
            inputEditText.setHint("登录后参与聊天");
        }
    }

    void refreshChatMsg() {
        chatAdapter.setChatMsgs(chatMsgs);
    }

    void showLoginPrompt() {
        if (loginPanel == null) {
            // loginContainer hosts the panel; it is created once per fragment.
            loginPanel = new LoginSharePanel(getActivity(), loginContainer);
        }
        loginPanel.show();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ApplicationContext.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    void autoHideBottom() {
        // Closes the face bar, restores the face button icon, dismisses the login panel and hides
        // the keyboard, so every bottom-area element is closed in one step.
        faceBar.setVisibility(View.GONE);
        faceBarShown = false;
        faceButton.setBackgroundResource(R.drawable.chat_face_btn_selector);
        if (loginPanel != null) {
            loginPanel.dismiss();
        }
        hideKeyboard();
    }

    public void setChatMsgList(ArrayList<ChatMsg> list) {
        // Only the reference changes; the adapter sees the new list on the next setChatMsgs call,
        // such as refreshChatMsg.
        chatMsgs = list;
    }

    /**
     * 发送消息：先以发送中（1）显示，再提交给服务器；imagePath 为 "" 时只有文字
     */
    public void sendChatMsg(String content, String imagePath) {
        // Callers check for a logged-in user and a room first; both are dereferenced without
        // checks here.
        User user = ApplicationContext.user;
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setRoomId(chatRoom.getId());
        chatMsg.setUserId(user.getUserId());
        chatMsg.setUserName(user.getUserName());
        chatMsg.setUserAvatar(user.getUserImage());
        chatMsg.setUserVerifiedReason(user.getVerifiedReason());
        chatMsg.setChatContent(content);
        // Local device time in yyyy-MM-dd HH:mm:ss, shown while the message is still being sent.
        chatMsg.setChatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        chatMsg.setStatus(1);
        if (!"".equals(imagePath)) {
            // The file: prefix lets the list show the local image before it is uploaded.
            chatMsg.setChatImageUrl("file:" + imagePath);
        }
        chatMsgs.add(chatMsg);
        chatAdapter.setChatMsgs(chatMsgs);
        selectLast();

        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user.getUserId());
        params.addBodyParameter("access_token", user.getAccessToken());
        params.addBodyParameter("content", content);
        if (!"".equals(imagePath)) {
            // The image goes up as a multipart part named image with type image/jpeg.
            params.addBodyParameter("image", new File(imagePath), "image/jpeg");
        }
        AsyncHttpClient.getInstance().doPost(ApiUrls.getSendChatUrl(chatRoom.getId()), params, new ChatSendCallback(this, imagePath));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == sendButton.getId()) {
            String content = inputEditText.getText().toString().trim();
            // Checks run in a fixed order: login, then room, then non-empty text; blank text is
            // ignored without a message.
            if (ApplicationContext.user == null) {
                showLoginPrompt();
            } else if (chatRoom == null) {
                AppUtils.showToastFromBottom("请检查网络");
            } else if (!"".equals(content)) {
                // The box is cleared before sending, so a second tap cannot send the same text
                // again.
                inputEditText.setText("");
                sendChatMsg(content, "");
            }
        } else if (v.getId() == faceButton.getId()) {
            // The face button toggles between the face bar and the keyboard, and its icon shows
            // which one a tap will open.
            if (faceBarShown) {
                autoHideBottom();
            } else {
                hideKeyboard();
                faceBar.setVisibility(View.VISIBLE);
                faceButton.setBackgroundResource(R.drawable.chat_keyboard_btn);
                faceBarShown = true;
            }
        }
    }

    /**
     * 表情面板：表情写入输入框，删除键删掉最后一个表情或字，加号选图片发送
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FaceInfo face = faces.get(position);
        String text = inputEditText.getText().toString();
        if (face.m_nResId == R.drawable.delete_button) {
            int start = text.lastIndexOf('[');
            // With text ab[xy], where [xy] is a key of faceMap, delete leaves ab; if [xy] is not a
            // key, delete leaves ab[xy as a single character is removed.
            if (text.endsWith("]") && start >= 0 && ApplicationContext.faceMap.containsKey(text.substring(start))) {
                inputEditText.setText(text.substring(0, start));
            } else if (text.length() > 0) {
                inputEditText.setText(text.substring(0, text.length() - 1));
            }
        } else if (face.m_nResId == R.drawable.f_add_image) {
            if (ApplicationContext.user == null) {
                showLoginPrompt();
            } else if (chatRoom != null) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        } else {
            inputEditText.append(face.m_strTip);
        }
        // The cursor is moved to the end after every change.
        inputEditText.setSelection(inputEditText.getText().length());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, or picks that return no URI, send nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked image is copied to a file of its own, removed once it is sent.
            File file = new File(getContext().getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                // The whole image is copied before sendChatMsg, so the upload reads a complete
                // file.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                // The text part of an image message is the fixed label [图片].
                sendChatMsg("[图片]", file.getAbsolutePath());
            } catch (IOException e) {
                // A failed copy is only logged; no message is added to the list.
                Logger.e(TAG, "pick image: " + e);
            }
        }
    }
}
