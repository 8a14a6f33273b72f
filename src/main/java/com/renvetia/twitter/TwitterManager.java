package com.renvetia.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.mibelia.TheFarm.Utilities.TwitterCredentials;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter requests over twitter4j, signed with the user's token stored by TwitterCredentials in
 * prefs "preferences" ("tokenTwitter", "secretTwitter"). Without a token the request opens
 * TwitterCredentials for result (code 0) and runs once the calling activity passes a RESULT_OK to
 * onActivityResult. Requests run on a background thread; listeners are called on the UI thread.
 */
public class TwitterManager implements TwitterRequests {

    // Same placeholders as Conections/TTimeLineTask
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    private static final int REQUEST_LOGIN = 0;
    private static final int COUNT = 10;

    private static TwitterManager instance;

    // Next page of the last search; null when there is none
    private volatile Query nextQuery;
    // Request waiting for the sign-in, and the listener told when the sign-in is cancelled
    private Runnable pending;
    private TwitterListener<?> pendingListener;

    /** One step of a request, run on the background thread. */
    private interface Request<T> {
        T run(Twitter twitter) throws Exception;
    }

    private TwitterManager() {
    }

    public static synchronized TwitterManager getInstance() {
        if (instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    /**
     * twitter4j settings with the app keys. The hosts can be changed with the system properties
     * "thefarm.twitter.rest" (REST base, ending in "/") and "thefarm.twitter.oauth" (base of
     * request_token, authorize, access_token and authenticate, ending in "/").
     */
    public static ConfigurationBuilder configuration() {
        String oauth = System.getProperty("thefarm.twitter.oauth", "https://api.twitter.com/oauth/");
        return new ConfigurationBuilder()
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET)
                .setRestBaseURL(System.getProperty("thefarm.twitter.rest", "https://api.twitter.com/1.1/"))
                .setOAuthRequestTokenURL(oauth + "request_token")
                .setOAuthAuthorizationURL(oauth + "authorize")
                .setOAuthAccessTokenURL(oauth + "access_token")
                .setOAuthAuthenticationURL(oauth + "authenticate");
    }

    /**
     * Searches recent tweets with the hashtag. Page 0 starts a new search; each later page
     * continues the last one, and is empty when there are no more tweets.
     */
    @Override
    public void getTimeline(Activity activity, final String hashtag, final int page, TwitterListener<List<Status>> listener) {
        request(activity, new Request<List<Status>>() {
            @Override
            public List<Status> run(Twitter twitter) throws Exception {
                Query query = page == 0 ? new Query(hashtag).count(COUNT).resultType(Query.ResultType.recent) : nextQuery;
                if (query == null) {
                    return new ArrayList<>();
                }
                QueryResult result = twitter.search(query);
                nextQuery = result.nextQuery();
                return result.getTweets();
            }
        }, listener);
    }

    @Override
    public void updateStatus(Activity activity, final String status, TwitterListener<Status> listener) {
        request(activity, new Request<Status>() {
            @Override
            public Status run(Twitter twitter) throws Exception {
                return twitter.updateStatus(status);
            }
        }, listener);
    }

    @Override
    public void updateStatus(Activity activity, final String status, final Bitmap image, TwitterListener<Status> listener) {
        request(activity, new Request<Status>() {
            @Override
            public Status run(Twitter twitter) throws Exception {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                return twitter.updateStatus(new StatusUpdate(status)
                        .media("image.jpg", new ByteArrayInputStream(jpeg.toByteArray())));
            }
        }, listener);
    }

    @Override
    public void showTimeline(Activity activity, final String status_id, TwitterListener<Status> listener) {
        request(activity, new Request<Status>() {
            @Override
            public Status run(Twitter twitter) throws Exception {
                return twitter.showStatus(Long.parseLong(status_id));
            }
        }, listener);
    }

    /**
     * Forgets the stored login, so the next request signs in again.
     */
    @Override
    public void clearCredentials(Context context) {
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .remove("tokenTwitter").remove("secretTwitter").commit();
    }

    /**
     * To be called from the onActivityResult of the activity that made the request: after a
     * successful sign-in the waiting request runs; a cancelled one reports an error to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN || pending == null) {
            return;
        }
        Runnable retry = pending;
        TwitterListener<?> listener = pendingListener;
        pending = null;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK) {
            retry.run();
        } else {
            listener.onTwitterRequestError(new Exception("Twitter login cancelled"));
        }
    }

    private <T> void request(final Activity activity, final Request<T> request, final TwitterListener<T> listener) {
        SharedPreferences prefs = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String token = prefs.getString("tokenTwitter", "");
        if (token.equals("")) {
            pending = new Runnable() {
                @Override
                public void run() {
                    request(activity, request, listener);
                }
            };
            pendingListener = listener;
            activity.startActivityForResult(new Intent(activity, TwitterCredentials.class), REQUEST_LOGIN);
            return;
        }
        final Twitter twitter = new TwitterFactory(configuration()
                .setOAuthAccessToken(token)
                .setOAuthAccessTokenSecret(prefs.getString("secretTwitter", ""))
                .build()).getInstance();

        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = request.run(twitter);
                } catch (Exception e) {
                    error = e;
                }
                final T finalResult = result;
                final Exception finalError = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            listener.onTwitterRequestSucceeded(finalResult);
                        } else {
                            listener.onTwitterRequestError(finalError);
                        }
                    }
                });
            }
        }).start();
    }
}
