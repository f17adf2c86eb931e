/*
 * Holds one user as plain fields with getters and setters. ApiClient reads the user id and token
 * of ApplicationContext.user to sign its requests.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * A user: the logged-in user (stored by UserDao) or a row of the follow and black lists.
 */
public class User {

    /**
     * A String id, sent as given as the user_id request value by ApiClient.
     */
    private String userId;
    private String userName;
    private String userImage;
    /**
     * Sent with userId on each request that ApiClient.userParams builds. A null token is put into
     * the request map as null.
     */
    private String accessToken;
    /**
     * Free text that is stored as given.
     */
    private String loginType;
    private boolean verified;
    private String verifiedReason;
    private boolean sinaUser;
    /**
     * Both counts are Strings with underscored names. They start null, so a user built without
     * them returns null from both getters.
     */
    private String followers_count = null;
    private String friends_count = null;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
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

    public String getFollowers_count() {
        return followers_count;
    }

    public void setFollowers_count(String followers_count) {
        this.followers_count = followers_count;
    }

    public String getFriends_count() {
        return friends_count;
    }

    public void setFriends_count(String friends_count) {
        this.friends_count = friends_count;
    }
}
