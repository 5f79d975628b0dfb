/*
 * A plain mutable holder for one chat entry: its text, its sender and its team styling. It is
 * filled through the six-argument constructor and read by ChatMessageAdapter when a row is bound,
 * and teamName is passed to HelperMethods.getTeamImage for the badge.
 */
package com.misalia.iplchat.Models;

/**
 * Data for one chat entry. mine picks the adapter layout, and image makes the adapter show no
 * text. teamColor is a color resource id.
 */
public class ChatMessage {
    private String content;
    private boolean mine;
    private boolean image;
    private int teamColor;
    private String senderName;
    private String teamName;

    /**
     * The message parameter is stored as content. The three values after the two flags must be the
     * color resource id, the display name and the team name, in that order.
     */
    public ChatMessage(String message, boolean mine, boolean image,int teamColor,String senderName,String teamName) {
        this.content = message;
        this.mine = mine;
        this.image = image;
        this.teamColor = teamColor;
        this.senderName = senderName;
        this.teamName = teamName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isMine() {
        return mine;
    }

    public void setIsMine(boolean isMine) {
        this.mine = isMine;
    }

    public boolean isImage() {
        return image;
    }

    public void setIsImage(boolean isImage) {
        this.image = isImage;
    }

    public int getTeamColor() {
        return teamColor;
    }

    public void setTeamColor(int teamColor) {
        this.teamColor = teamColor;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
