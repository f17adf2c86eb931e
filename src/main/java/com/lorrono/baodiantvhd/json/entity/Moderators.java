/*
 * Holds one moderator of a chat room as plain fields with getters and setters. ChatRoom keeps a
 * list of these.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * A moderator of a chat room (plain fields: the room goes through Gson).
 */
public class Moderators {

    /**
     * An int here, while ChatMsg.userId and User.userId are Strings, so a match against them needs
     * a conversion.
     */
    private int userId;
    private String userName;
    private String userAvatar;
    /**
     * The boolean fields default to false when their JSON keys are absent.
     */
    private boolean verified;
    private String verifiedReason;
    private boolean sinaUser;
    /**
     * A String id that is separate from userId. Both are stored as given.
     */
    private String sinaId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getVerifiedReason() {
        return verifiedReason;
    }

    public void setVerifiedReason(String verifiedReason) {
        this.verifiedReason = verifiedReason;
    }

    public boolean isSinaUser() {
        return sinaUser;
    }

    public void setSinaUser(boolean sinaUser) {
        this.sinaUser = sinaUser;
    }

    public String getSinaId() {
        return sinaId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }
}
