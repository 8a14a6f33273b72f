/*
 * Holds four strings with getters and setters. Each starts null and is set on its own, so a reader
 * must allow for any of them being unset.
 */
package com.mibelia.TheFarm.Objects;

/**
 * One tweet of a search timeline, already reduced to the texts a row shows.
 */
public class Twitt {

    private String text;
    private String userName;
    private String urlImg;
    private String time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
