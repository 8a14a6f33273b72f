/*
 * Holds a private-chat partner. The numeric user id is fixed by the constructor, while name,
 * image, last message text, channel id and last message time are filled in through setters. Every
 * field but the id stays null or 0 until it is set.
 */
package com.mibelia.TheFarm.Objects;

/**
 * A user who sent a private chat message (new_msg), as stored by SQLiteHelper.
 */
public class User {

    private final int userId;
    private String name;
    private String image;
    private String lasText;
    private String chanel_id;
    // Time of the last message, epoch milliseconds
    private long lastTimeComent;

    public User(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLasText() {
        return lasText;
    }

    public void setLasText(String lasText) {
        this.lasText = lasText;
    }

    public String getChanel_id() {
        return chanel_id;
    }

    /**
     * The channel id is kept as a string, unlike the int user id.
     */
    public void setChanel_id(String chanel_id) {
        this.chanel_id = chanel_id;
    }

    public long getLastTimeComent() {
        return lastTimeComent;
    }

    public void setLastTimeComent(long lastTimeComent) {
        this.lastTimeComent = lastTimeComent;
    }
}
