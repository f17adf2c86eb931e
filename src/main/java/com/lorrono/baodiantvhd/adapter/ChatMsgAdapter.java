/*
 * Binds chat messages from a ChatFragment to item_chat_msg rows. setChatMsgs stores the fragment's
 * list and rebuilds chatMsgs without messages from shielded users, and getCount, getItem and
 * getView read only chatMsgs. Each bind attaches fresh listeners that call back into the adapter:
 * for the like/report popup, the resend dialog, the profile popup and full-screen images. The
 * shield set and moderator ids are shared state. addShielding does not rebuild the rows, so the
 * filter changes what is shown only after setChatMsgs runs again.
 */
package com.lorrono.baodiantvhd.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.activity.ImageFullScreenActivity;
import com.lorrono.baodiantvhd.fragment.ChatFragment;
import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.json.entity.Moderators;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.lorrono.baodiantvhd.userprofile.ProfilePopup;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息列表。chatMsgs holds the rows shown: the fragment's messages without those of shielded
 * users. Status 1 shows a progress bar, 3 a resend control.
 */
public class ChatMsgAdapter extends BaseAdapter {

    /**
     * Matches a bracketed run with no inner brackets. In "a[微笑][[x]" it finds "[微笑]" and then
     * "[x]", because a match starting at the first of two "[" fails.
     */
    private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    ChatFragment fragment;
    /**
     * Replaced by a freshly built list on each setChatMsgs rather than edited in place.
     */
    ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
    /**
     * The fragment's list, before the shield filter.
     */
    private ArrayList<ChatMsg> allChatMsgs;
    /**
     * Nothing in this class removes an id, so once added, a user stays hidden for the adapter's
     * lifetime.
     */
    private Set<String> shieldings = new HashSet<String>();
    /**
     * Stored as strings so they compare directly with ChatMsg.getUserId in getView.
     */
    private Set<String> moderatorIds = new HashSet<String>();

    private LayoutInflater inflater;
    private Resources resources;
    private BitmapUtils bitmapUtils;
    /**
     * Only one popup of each kind is kept, so each show method dismisses the previous one before
     * building a new one.
     */
    private PopupWindow popupWindow;
    private SendAgainDialog sendDialog;

    /**
     * The fragment must be attached here, since its context and resources are read at
     * construction.
     */
    public ChatMsgAdapter(ChatFragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getContext());
        this.resources = fragment.getResources();
        this.bitmapUtils = AppUtils.getBitmapUtils();
    }

    @Override
    public int getCount() {
        return chatMsgs.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMsgViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat_msg, parent, false);
            holder = new ChatMsgViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChatMsgViewHolder) convertView.getTag();
        }

        ChatMsg chatMsg = chatMsgs.get(position);
        bitmapUtils.display(holder.avatarView, chatMsg.getUserAvatar());
        // A new listener is made on every bind, so a recycled row always acts on the message it
        // now shows.
        holder.avatarView.setOnClickListener(new AvatarClickListener(this, chatMsg));
        holder.nameView.setText(chatMsg.getUserName());
        // OR-ing in 0xff000000 forces full opacity. For example, 0x3366cc becomes 0xff3366cc, so a
        // colour sent without alpha is not drawn transparent.
        holder.nameView.setTextColor(0xff000000 | chatMsg.getColor());
        holder.roleView.setVisibility(moderatorIds.contains(chatMsg.getUserId()) ? View.VISIBLE : View.GONE);
        holder.timeView.setText(chatMsg.getChatTime());
        // An empty image URL marks a text message; any other value is shown as an image.
        if ("".equals(chatMsg.getChatImageUrl())) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(toFaceText(chatMsg.getChatContent()));
            holder.imageView.setVisibility(View.GONE);
        } else {
            // A message being sent shows its local file ("file:" + path).
            String url = chatMsg.getChatImageUrl();
            if (url.startsWith("file:") && !url.startsWith("file://")) {
                url = "file://" + url.substring(5);
            }
            holder.contentView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            bitmapUtils.display(holder.imageView, url);
            // The full-screen view receives the normalised URL, so it opens the same file the row
            // shows.
            holder.imageView.setOnClickListener(new ImageClickListener(this, url));
        }
        holder.sendingView.setVisibility(chatMsg.getStatus() == 1 ? View.VISIBLE : View.GONE);
        if (chatMsg.getStatus() == 3) {
            holder.resendView.setVisibility(View.VISIBLE);
            // The resend view serves as the dialog's anchor, and the position identifies the
            // failed message.
            holder.resendView.setOnClickListener(new SendDialogClickListener(this, holder.resendView, position));
        } else {
            holder.resendView.setVisibility(View.GONE);
        }
        // Set on the whole row, so a long press anywhere on it opens the like/report popup.
        convertView.setOnLongClickListener(new MessageLongClickListener(this, position));
        return convertView;
    }

    /**
     * Face codes such as "[微笑]" (ApplicationContext.faceMap) are drawn as their pictures.
     */
    private CharSequence toFaceText(String content) {
        SpannableString text = new SpannableString(content);
        Matcher matcher = FACE_PATTERN.matcher(content);
        while (matcher.find()) {
            // A code missing from faceMap, or whose drawable name does not resolve in this package
            // (id 0), stays as plain text.
            String fileName = ApplicationContext.faceMap.get(matcher.group());
            int resId = fileName == null ? 0 : resources.getIdentifier(fileName, "drawable", ApplicationContext.mContext.getPackageName());
            if (resId != 0) {
                Drawable drawable = resources.getDrawable(resId);
                int size = AppUtils.dip2px(20);
                drawable.setBounds(0, 0, size, size);
                // The image span covers exactly the matched code, from start to end, so "[微笑]" is
                // drawn as one picture in place of its characters.
                text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /**
     * null keeps the current list and applies the shield filter again.
     */
    public void setChatMsgs(ArrayList<ChatMsg> list) {
        if (list != null) {
            allChatMsgs = list;
        }
        // The list is rebuilt rather than cleared, so chatMsgs never aliases the fragment's list.
        // For example, messages from A, B, A with B shielded give a two-row list.
        chatMsgs = new ArrayList<ChatMsg>();
        if (allChatMsgs != null) {
            for (ChatMsg chatMsg : allChatMsgs) {
                if (!shieldings.contains(chatMsg.getUserId())) {
                    chatMsgs.add(chatMsg);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 新加载的一页在列表中占的行数
     */
    public int computeScroll(ArrayList<ChatMsg> list) {
        // Uses the same shield test as setChatMsgs. A page of 10 messages with 3 from shielded
        // users returns 7.
        int count = 0;
        for (ChatMsg chatMsg : list) {
            if (!shieldings.contains(chatMsg.getUserId())) {
                count++;
            }
        }
        return count;
    }

    public void setModerators(List<Moderators> moderators) {
        // Cleared first, so users dropped from the new list lose their badge on the next bind.
        moderatorIds.clear();
        for (Moderators moderator : moderators) {
            moderatorIds.add(String.valueOf(moderator.getUserId()));
        }
        notifyDataSetChanged();
    }

    public void addShielding(String userId) {
        // No refresh happens here; setChatMsgs(null) reapplies the filter to the stored list and
        // hides the user's rows.
        shieldings.add(userId);
    }

    /**
     * Runs on LikeTask's background thread; the reply comes to LikeResultCallback on the main
     * thread.
     */
    void sendChatLike(int roomId, int chatId) {
        // Reads the id and token from ApplicationContext.user, so a user must be set before a like
        // is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", ApplicationContext.user.getUserId());
        params.put("access_token", ApplicationContext.user.getAccessToken());
        HttpClient.doPost(ApiUrls.getChatLikeUrl(roomId, chatId), params, new LikeResultCallback(this));
    }

    void showPopupWindow(View anchor, MessageLongClickListener listener) {
        dismissPopupWindow();
        View contentView = inflater.inflate(R.layout.pw_chat_msg_action, null);
        contentView.findViewById(R.id.tv_chat_like).setOnClickListener(new LikeClickListener(listener));
        contentView.findViewById(R.id.tv_chat_report).setOnClickListener(new ReportClickListener(listener));
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The y offset of minus the anchor's height lifts the popup from below the row up to the
        // row's top edge. For example, a row 300 px wide and 120 px tall puts the popup 100 px in
        // from its left edge, level with its top.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() / 3, -anchor.getHeight());
    }

    public void dismissPopupWindow() {
        // The isShowing check lets this run safely before any popup exists or after one has
        // closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    void showSendDialog(View anchor, int position) {
        dismissSendDialog();
        // A new dialog is built for each call, bound to the position of the failed row.
        sendDialog = new SendAgainDialog(this, position);
        sendDialog.showAsDropDown(anchor);
    }

    void dismissSendDialog() {
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.dismiss();
        }
    }

    static class ChatMsgViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView roleView;
        TextView timeView;
        TextView contentView;
        ImageView imageView;
        View sendingView;
        View resendView;

        /**
         * Looks up the views once per inflated row, so later binds reuse them without further
         * findViewById calls.
         */
        ChatMsgViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.iv_chat_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_chat_name);
            roleView = (TextView) view.findViewById(R.id.tv_chat_role);
            timeView = (TextView) view.findViewById(R.id.tv_chat_time);
            contentView = (TextView) view.findViewById(R.id.tv_chat_content);
            imageView = (ImageView) view.findViewById(R.id.iv_chat_image);
            sendingView = view.findViewById(R.id.pb_chat_sending);
            resendView = view.findViewById(R.id.tv_chat_resend);
        }
    }

    /**
     * 长按消息：弹出赞、举报
     */
    static class MessageLongClickListener implements View.OnLongClickListener {
        final ChatMsgAdapter adapter;
        final int position;

        MessageLongClickListener(ChatMsgAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            adapter.showPopupWindow(v, this);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    /**
     * 发送失败的消息：重新发送或取消
     */
    static class SendAgainDialog extends PopupWindow {
        final ChatMsgAdapter adapter;
        final int position;

        SendAgainDialog(ChatMsgAdapter adapter, int position) {
            // The final true makes the window focusable, so it takes key input and the back key
            // can dismiss it.
            super(adapter.inflater.inflate(R.layout.pw_chat_send_again, null),
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            this.adapter = adapter;
            this.position = position;
            setOutsideTouchable(true);
            setBackgroundDrawable(new BitmapDrawable());
            getContentView().findViewById(R.id.tv_send_again).setOnClickListener(new SendChatClickListener(this));
            getContentView().findViewById(R.id.tv_send_cancel).setOnClickListener(new CancelClickListener(this));
        }
    }

    /**
     * 点击头像：个人资料弹窗
     */
    static class AvatarClickListener implements View.OnClickListener {
        final ChatMsgAdapter adapter;
        final ChatMsg chatMsg;

        AvatarClickListener(ChatMsgAdapter adapter, ChatMsg chatMsg) {
            this.adapter = adapter;
            this.chatMsg = chatMsg;
        }

        @Override
        public void onClick(View v) {
            // The cast holds because this listener is attached only to the row's avatar ImageView.
            new ProfilePopup(adapter.fragment.getView(), adapter, adapter.inflater).showAtLocation(chatMsg, (ImageView) v);
        }
    }

    /**
     * 点击图片消息：全屏查看
     */
    static class ImageClickListener implements View.OnClickListener {
        final ChatMsgAdapter adapter;
        final String url;

        ImageClickListener(ChatMsgAdapter adapter, String url) {
            this.adapter = adapter;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(adapter.fragment.getContext(), ImageFullScreenActivity.class);
            // The URL is passed as the intent's data, parsed into a Uri.
            intent.setData(Uri.parse(url));
            adapter.fragment.startActivity(intent);
        }
    }
}
