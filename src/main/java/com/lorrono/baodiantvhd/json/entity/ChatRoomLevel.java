/*
 * Describes one level of a chat room as plain fields with getters and setters. ChatRoom holds a
 * list of these.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * One level of a chat room.
 */
public class ChatRoomLevel {

    private String background;
    private int level;
    /**
     * score and enterScore are separate ints, and no relation between them, or to level, is
     * enforced here.
     */
    private int score;
    private int enterScore;
    /**
     * Both message fields are null until set.
     */
    private String enterMessage;
    private String statusMessage;

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getEnterScore() {
        return enterScore;
    }

    public void setEnterScore(int enterScore) {
        this.enterScore = enterScore;
    }

    public String getEnterMessage() {
        return enterMessage;
    }

    public void setEnterMessage(String enterMessage) {
        this.enterMessage = enterMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
