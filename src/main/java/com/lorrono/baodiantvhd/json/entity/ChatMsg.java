/*
 * Carries one chat message: who sent it, how it is shown and where it is in sending. Every field
 * has a plain getter and setter, and no setter checks its value. The image address is the only
 * field with a non-default starting value.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * A chat message. chatImageUrl is "" for a text message; status is 1 sending, 2 sent, 3 failed.
 */
public class ChatMsg {

    private int id;
    private int roomId;
    /**
     * The sender id is a String here, while Moderators.userId is an int, so comparing a message
     * sender with a moderator needs a conversion on one side.
     */
    private String userId;
    private String userAvatar;
    private String userName;
    /**
     * A plain int that is stored as given; this class does not check or convert it.
     */
    private int color;
    private boolean userVerified;
    private String userVerifiedReason;
    private boolean sinaUser;
    private String userRole;
    private String chatContent;
    /**
     * Kept as text; it is not parsed or ordered here.
     */
    private String chatTime;
    /**
     * Starts as a non-null String, so getChatImageUrl returns non-null until setChatImageUrl is
     * called with null.
     */
    private String chatImageUrl = "";
    /**
     * Defaults to 0 until set, which is none of the status values listed above, so a message built
     * without setStatus is in none of those states.
     */
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isUserVerified() {
        return userVerified;
    }

    public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }

    public String getUserVerifiedReason() {
        return userVerifiedReason;
    }

    public void setUserVerifiedReason(String userVerifiedReason) {
        this.userVerifiedReason = userVerifiedReason;
    }

    public boolean isSinaUser() {
        return sinaUser;
    }

    public void setSinaUser(boolean sinaUser) {
        this.sinaUser = sinaUser;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }

    public String getChatImageUrl() {
        return chatImageUrl;
    }

    public void setChatImageUrl(String chatImageUrl) {
        this.chatImageUrl = chatImageUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
