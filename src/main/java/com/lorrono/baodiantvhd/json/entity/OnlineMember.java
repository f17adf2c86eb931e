/*
 * Holds one online member of a chat room as plain fields.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * An online member of a chat room; filled by Gson from {"users":[...]}, so the field names are the JSON keys.
 */
public class OnlineMember {

    /**
     * Gson fills this by the field name "id". The accessors are named getUserId and setUserId, so
     * renaming the field, not the accessors, changes which key fills it.
     */
    private int id = 0;
    private String name;
    private String avatar;
    private String role;
    private boolean verified;
    /**
     * The underscore matches the JSON key. It stays null when the key is absent.
     */
    private String verified_reason = null;
    private boolean sinaUser;

    /**
     * Returns the id field, which is 0 when no id was given.
     */
    public int getUserId() {
        return id;
    }

    public void setUserId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getVerified_reason() {
        return verified_reason;
    }

    public void setVerified_reason(String verified_reason) {
        this.verified_reason = verified_reason;
    }

    public boolean isSinaUser() {
        return sinaUser;
    }

    public void setSinaUser(boolean sinaUser) {
        this.sinaUser = sinaUser;
    }
}
