/*
 * Holds one chat room with its moderators and its level table. Every field has a plain getter and
 * setter and no checks. Gson fills the fields by their names.
 */
package com.lorrono.baodiantvhd.json.entity;

import java.util.ArrayList;

/**
 * A chat room (plain fields: it goes through Gson).
 */
public class ChatRoom {

    private int id;
    /**
     * The int fields limit, score and level default to 0 when the JSON key is missing.
     */
    private int limit;
    private int score;
    private int level;
    private String name;
    private String status;
    /**
     * With Gson's default naming, the field name is the JSON key it is filled from. Renaming
     * banner_url or chatRoomeLevels stops them being filled unless a naming policy or annotation
     * maps the key.
     */
    private String banner_url = null;
    /**
     * Both lists stay null when the reply lacks them, so callers check for null before iterating.
     */
    private ArrayList<Moderators> moderatorsList;
    private ArrayList<ChatRoomLevel> chatRoomeLevels;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public ArrayList<Moderators> getModeratorsList() {
        return moderatorsList;
    }

    public void setModeratorsList(ArrayList<Moderators> moderatorsList) {
        this.moderatorsList = moderatorsList;
    }

    public ArrayList<ChatRoomLevel> getChatRoomeLevels() {
        return chatRoomeLevels;
    }

    public void setChatRoomeLevels(ArrayList<ChatRoomLevel> chatRoomeLevels) {
        this.chatRoomeLevels = chatRoomeLevels;
    }
}
