/*
 * Declares the Twitter operations, each reporting its result or error through a TwitterListener.
 * getTimeline takes a page number, which TwitterActivityTimeline starts at 0 and raises by one per
 * scroll load.
 */
package com.renvetia.twitter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import twitter4j.Status;

public interface TwitterRequests {

    public void updateStatus(Activity activity, String  status, TwitterListener<Status> listener);
    public void updateStatus(Activity activity, String status, Bitmap image, TwitterListener<Status>  listener);
    public void showTimeline(Activity activity, String status_id, TwitterListener<Status> listener);
    public void getTimeline(Activity activity, String hashtag, int page, TwitterListener<List<Status>> listener);
    public void clearCredentials(Context context);

}
