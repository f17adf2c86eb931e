/*
 * Shows a chat user's profile card next to their avatar, with name, verification reason, avatar,
 * follower and following counts, a follow box and a block switch. bindViews inflates the layout
 * once and wires the listeners, which reach back into this popup's package-visible fields. Each
 * showAtLocation(ChatMsg, ImageView) call must come before any click, since it sets the user the
 * listeners act on. It resets the follow and block state, then asks the server for counts and,
 * when logged in, for the follow state; the callbacks fill the views later.
 */
package com.lorrono.baodiantvhd.userprofile;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.adapter.ChatMsgAdapter;
import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lorrono.baodiantvhd.util.StringUtils;

public class ProfilePopup extends PopupWindow {
    private View anchorView;
    private LayoutInflater inflater;
    
    private ImageView closeButton;
    private ImageView avatarView;
    private TextView nameText;
    private TextView descText;
    /**
     * Package-visible so the callbacks and tasks can read and write the counts and the follow box.
     */
    TextView followerText;
    TextView followingText;
    CheckBox followCheckBox;
    
    /**  聊天 关注与屏蔽 */
    private LinearLayout shieldSwitch;
    /**
     * Its tag holds "true" or "false" as the block state, read by ShieldClickListener and set by
     * ShieldTask.
     */
    ImageView shieldStatus;  
    
    ChatMsg user;
    ChatMsgAdapter chatAdapter;

    public ProfilePopup(View anchorView, ChatMsgAdapter chatAdapter, LayoutInflater inflater) {
        this.anchorView = anchorView;
        this.chatAdapter = chatAdapter;
        this.inflater = inflater;
        // Both sides are 8/10 of the anchor's width using integer division, so 1005 px gives 100*8
        // = 800; height is also taken from the width, so the card is square.
        setWidth(anchorView.getWidth()/10*8);
        setHeight(anchorView.getWidth()/10*8);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable()); // 要为popWindow设置一个背景才有效
        bindViews();
    }

    private void bindViews() {
    	View contentView = inflater.inflate(R.layout.chat_user_profile, null);
    	setContentView(contentView);

    	shieldSwitch = (LinearLayout) contentView.findViewById(R.id.layout_shield_switch);
    	shieldStatus = (ImageView) contentView.findViewById(R.id.iv_shield_status);
    	closeButton  = (ImageView) contentView.findViewById(R.id.iv_close);
    	avatarView   = (ImageView) contentView.findViewById(R.id.iv_avatar);
    	nameText     = (TextView)  contentView.findViewById(R.id.tv_user_name);
    	descText     = (TextView)  contentView.findViewById(R.id.tv_user_des);
    	followerText = (TextView)  contentView.findViewById(R.id.tv_attention_passive_count);
    	followingText= (TextView)  contentView.findViewById(R.id.tv_attention_active_count);
    	followCheckBox = (CheckBox) contentView.findViewById(R.id.cbx_attention);
    	// This listener only logs; the follow request comes from the click listener set below.
    	followCheckBox.setOnCheckedChangeListener(new ProfileCheckListener(this));
    	
    	shieldStatus.setTag("false");
    	shieldSwitch.setOnClickListener(new ShieldClickListener(this));
    	followCheckBox.setOnClickListener(new FollowClickListener(this));
    	closeButton.setOnClickListener(new CloseClickListener(this));
	}

	public void showAtLocation(ChatMsg user, ImageView avatar) {
        this.user = user;
        nameText.setText(user.getUserName());
        String des = user.getUserVerifiedReason();
    	// An empty reason clears the previous user's.
    	descText.setText(StringUtils.isEmpty(des) ? "" : des);
        
        AppUtils.getBitmapUtils().display(avatarView, user.getUserAvatar());
        
        // 聊天 关注与屏蔽 shieldStatus(Boolean), shieldSwitch(ClickListener)  需要根据状态进行改变
        shieldStatus.setTag("false");
        shieldStatus.setImageResource(R.drawable.icon_all_selected_off);
        
        //关注人数接口
        followCheckBox.setChecked(false);
        AsyncHttpClient.getInstance().doGetWithNoCache(ApiUrls.getAttentionUserCountUrl(user.getUserId()), new AttentionCountCallback(this));
  		
        //登陆状态下需从服务器获取一遍操作
        if(ApplicationContext.user!=null){
      		String sendUserId = user.getUserId();//传给服务器的参数  
      		AsyncHttpClient.getInstance().doGetWithNoCache(ApiUrls.getUserIsFollowingUrl(ApplicationContext.user.getUserId(),user.getUserId()), new FollowStateCallback(this,sendUserId));
      	}
        
        // x is the avatar width plus 10 dp and y is the avatar's top in window coordinates; both
        // are offsets applied with TOP|RIGHT gravity against the anchor's window.
        int[] location = new int[2];
		avatar.getLocationInWindow(location);
        int x = avatar.getWidth() + AppUtils.dip2px(10.0F);
        int y = location[1];
        Logger.e("test", "x: "+x+", y:"+y+",av width:"+avatar.getWidth());
        showAtLocation(anchorView, Gravity.TOP|Gravity.RIGHT, x, y);
    }
}
