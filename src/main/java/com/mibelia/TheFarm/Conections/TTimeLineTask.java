/*
 * Fetches tweets for a hashtag on a background thread through a signed search request, then hands
 * the parsed list, or an error message, to a callback on the UI thread. Paging state lives in two
 * static fields shared by all instances. NEWS requests reuse the refresh query from the previous
 * NEWS response, and OLDS requests use the next-page query saved by an earlier response.
 * clearVaraibles resets that state so the next NEWS request starts a fresh search. Each task runs
 * once, with the type passed to execute.
 */
package com.mibelia.TheFarm.Conections;

import android.content.Context;
import android.os.AsyncTask;

import com.mibelia.TheFarm.Interfaces.TTimeLineTaskInterface;
import com.mibelia.TheFarm.Objects.Twitt;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTimeLineTask extends AsyncTask<TTimeLineTask.TypeTwitts, Void, Void> {

    //ESTAS SON LAS KEYS PROPORCIONADAS POR TWITTER
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";


    /**
     * Static, so paging carries over from one task to the next; both start null and parseTwitts
     * fills them.
     */
    private static String refreshUrl = null, nextPage = null;
    private final TTimeLineTaskInterface callback;
    private final String token, secret;
    /**
     * Message of any exception thrown while fetching or parsing, and null on success; twitts stays
     * null when the request fails before parsing.
     */
    private String error;
    private ArrayList<Twitt> twitts;
    private TypeTwitts type;
    private final String hashtag;
    private final int count;

    public static void clearVaraibles(){
        refreshUrl = null;
        nextPage = null;
    }

    public enum TypeTwitts{
        NEWS,
        OLDS,

    }

    public TTimeLineTask(String hashtag, int count, Context c, String token, String secret, TTimeLineTaskInterface callback) {

        this.hashtag = hashtag;
        this.count = count;
        this.callback = callback;
        this.token = token;
        this.secret = secret;
    }


    @Override
    protected Void doInBackground(TypeTwitts... params) {
        // Only the first argument is used, and it is kept so onPostExecute can tell the callback
        // which list was requested.
        type = params[0];
        try {
            OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);


            consumer.setTokenWithSecret(token, secret);

            // The first request builds the base query: for hashtag "farm" it is
            // "?q=%23farm&result_type=recent", and a NEWS request with count 20 then adds
            // "&count=20". %23 is the encoded '#'.
            if(refreshUrl == null){
                refreshUrl = "?q=%23" + hashtag + "&result_type=recent";
            }


            // NEWS appends count to the refresh query; OLDS uses nextPage exactly as the previous
            // response returned it, so it needs an earlier successful response. The REST base can
            // be changed with the system property "thefarm.twitter.rest", as in TwitterManager.
            URL url = new URL(System.getProperty("thefarm.twitter.rest", "https://api.twitter.com/1.1/") + "search/tweets.json" + ((params[0] == TypeTwitts.NEWS)? refreshUrl + "&count=" + count : nextPage));

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            try {
                // The request is signed with the consumer pair and the user token before its
                // stream is read.
                consumer.sign(urlConnection);
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // The first line of the response is read and parsed as the whole JSON object.
                JSONObject json = new JSONObject(br.readLine());
                br.close();

                parseTwitts(json, params[0]);
            } finally {
                // Runs even when signing or parsing throws, so the connection is released before
                // the outer catch records the error.
                urlConnection.disconnect();
            }
        } catch (Exception e) {

            error = e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground; receivers should check error first, since
        // twitts may be null.
        if (this.callback != null) {
            this.callback.twitts(this.error, twitts, type);
        }
    }

    /**
     * Metodo para parsear el JSON a ArrayList<Twitt>
     * @param jtwitts JSON de los twits que devuelve twitter
     * @throws JSONException
     */
    private void parseTwitts(JSONObject jtwitts, TypeTwitts typeTwitts) throws JSONException {
        // A new list on each call; an empty statuses array yields an empty list, not null.
        twitts = new ArrayList<>();

        JSONArray array = jtwitts.getJSONArray("statuses");
        for(int i= 0; i < array.length(); i++){
            Twitt t = new Twitt();
            t.setText(array.getJSONObject(i).getString("text"));
            JSONObject json = new JSONObject(array.getJSONObject(i).getString("user"));
            t.setUserName(json.getString("name"));
            t.setUrlImg(json.getString("profile_image_url"));
            try {
                String fecha = array.getJSONObject(i).getString("created_at");
                // If the date fails to parse, the tweet's time is left unset but the tweet is
                // still added.
                t.setTime(getTwitterDate(fecha).toLocaleString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            twitts.add(t);
        }

        JSONObject json = new JSONObject(jtwitts.getString("search_metadata"));


        // Only NEWS responses move refreshUrl, so loading older pages never changes where the next
        // refresh starts.
        if(typeTwitts == TypeTwitts.NEWS) {
            refreshUrl = json.getString("refresh_url");
        }

        // When a response has no next_results, the earlier nextPage is kept.
        if(!json.isNull("next_results")) {
            nextPage = json.getString("next_results");
        }
    }


    private static Date getTwitterDate(String date) throws ParseException {

        final String TWITTER = "EEE MMM dd HH:mm:ss ZZZZZ yyyy";
        SimpleDateFormat sf = new SimpleDateFormat(TWITTER, Locale.ENGLISH);
        // Lenient parsing rolls out-of-range fields over instead of failing.
        sf.setLenient(true);
        return sf.parse(date);
    }
}
