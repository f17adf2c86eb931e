/*
 * Shows a list of online members along with the user's avatar and a button to apply as manager.
 * loadOnlineUsers builds the URL from the page field and hands the response to
 * OnlineUsersCallback. A receiver for the LOAD_ONLINE_USER action is registered in onCreate and
 * removed in onDestroy. The apply button reaches the host activity through ApplyManagerListener.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.OnlineMemberAdapter;
import com.lorrono.baodiantvhd.json.entity.Moderators;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.List;

public class OnlineUsersFragment extends Fragment implements View.OnClickListener {

    OnlineMemberAdapter adapter;
    List<Moderators> moderators;

    private ApplyManagerListener listener;
    /**
     * Page number passed to the members URL; it starts at 0 and is never assigned in this class.
     */
    int page;
    private ListView userList;
    private ImageView avatarView;
    private TextView applyButton;

    private BroadcastReceiver onlineUserReceiver = new OnlineUsersReceiver(this);

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ApplyManagerListener, or this cast throws
        // ClassCastException during attach.
        listener = (ApplyManagerListener) getActivity();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("com.lorrono.baodiantv.LOAD_ONLINE_USER");
        ApplicationContext.mContext.registerReceiver(onlineUserReceiver, intentFilter);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_users, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        ApplicationContext.mContext.unregisterReceiver(onlineUserReceiver);
    }

    private void initViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
        // The avatar is loaded only for a logged-in user; otherwise the view keeps whatever the
        // layout gives it.
        if (ApplicationContext.user != null) {
            AppUtils.getBitmapUtils().display(avatarView, ApplicationContext.user.getUserImage());
        }
        applyButton = (TextView) view.findViewById(R.id.btn_apply_manager);

        userList = (ListView) view.findViewById(R.id.lv_users);
        adapter = new OnlineMemberAdapter(this);
        userList.setAdapter(adapter);

        applyButton.setOnClickListener(this);
    }

    final void loadOnlineUsers() {
        String urlPath = ApiUrls.getOnlineMembersUrl(page);

        // The request is asynchronous; the result arrives through the callback, which is built
        // with this fragment.
        AsyncHttpClient.getInstance().doGet(urlPath, new OnlineUsersCallback(this));
    }

    @Override public void onClick(View v) {
        if (v.getId() == applyButton.getId()) {
            // Without a logged-in user, a toast asks them to log in and the listener is not
            // called.
            if (ApplicationContext.user == null) {
                AppUtils.showToastFromBottom("请登录后再来~~");
                return;
            }
            if (listener != null) {
                listener.showApplyManager();
            }
        }
    }

    public interface ApplyManagerListener {
        void showApplyManager();
    }
}
