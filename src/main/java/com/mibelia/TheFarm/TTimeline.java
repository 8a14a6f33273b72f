/*
 * Shows the tweets for one hashtag taken from the launching intent, loaded with the Twitter token
 * and secret saved in the "preferences" store. When no token is saved, the credentials screen
 * opens first and loading waits for its result. Startup, pull-to-refresh and a successful
 * credentials result all lead to loadTwittsNews, whose callback adds each batch to the front of
 * the shared twittsTotales list and rebuilds the adapter. The menu opens a compose screen for the
 * same hashtag, and onDestroy calls a static clear on the task class.
 */
package com.mibelia.TheFarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.TheFarm.Adapters.TTimelineAdapter;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Conections.TTimeLineTask;
import com.mibelia.TheFarm.Customs.ListActivityChatABS;
import com.mibelia.TheFarm.Interfaces.TTimeLineTaskInterface;
import com.mibelia.TheFarm.Objects.Twitt;
import com.mibelia.TheFarm.Utilities.TwitterCredentials;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class TTimeline extends ListActivityChatABS {

    private LinearLayout ll_cargar;
    private SwipeRefreshLayout swipeLayout;
    SharedPreferences settings;
    private TextView tv;
    private String hasTag;
    private ListView lv;
    /**
     * Holds every tweet loaded during this activity's life. Each batch goes in at the front and
     * nothing here removes entries, so each refresh makes the list longer.
     */
    private final ArrayList<Twitt> twittsTotales = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline);
        settings = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        tv = (TextView) findViewById(R.id.noReciente);
        ll_cargar = (LinearLayout) findViewById(R.id.progresCargandoRetos);
        lv = (ListView) findViewById(R.id.lista);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty token means no login has been saved yet. Request code 0 is the case
                // that onActivityResult reloads on.
                if (settings.getString("tokenTwitter", "").equals("")) {
                    Intent j = new Intent(getApplicationContext(), TwitterCredentials.class);
                    startActivityForResult(j, 0);
                } else {
                    loadTwittsNews(settings.getString("tokenTwitter", ""), settings.getString("secretTwitter", ""));
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when the intent has no extras. The raw value goes to the task and the
            // compose screen; only the title shows the URL-decoded form.
            hasTag = extras.getString("hasTag");
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            getActionBar().setTitle("#" + URLDecoder.decode(hasTag, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        getActionBar().setIcon(getApplication().getResources().getDrawable(R.drawable.transparencia));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);

        if (settings.getString("tokenTwitter", "").equals("")) {
            Intent j = new Intent(getApplicationContext(), TwitterCredentials.class);
            startActivityForResult(j, 0);
        } else {
            loadTwittsNews(settings.getString("tokenTwitter", ""), settings.getString("secretTwitter", ""));
        }

        // Banner loading and screen tracking after the screen is set up
        String className = TTimeline.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adding by resource id alone gives the item id 0 (Menu.NONE), which is why
        // onOptionsItemSelected checks id == 0 to open the compose screen.
        menu.add(R.string.ok).setIcon(R.drawable.icon_tweet);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            // Called right after finish so this exit animation replaces the default one.
            overridePendingTransition(R.anim.scale_arriba, R.anim.push_right_out);
            result = true;
        } else if (id == 0) {
            startActivity(new Intent(TTimeline.this, NuevoTweet.class).putExtra("hasTag", hasTag));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A static call on the task class, not on a particular task instance, made each time this
        // screen is destroyed.
        TTimeLineTask.clearVaraibles();
        overridePendingTransition(R.anim.scale_arriba, R.anim.push_right_out);
    }

    void loadTwittsNews(String tokenTwitter, String secrectTwitter) {
        // The task gets the raw hashtag, the number 10 and the credentials, and reports back
        // through the callback below. That callback updates the views, so it needs this activity's
        // fields to still be set.
        TTimeLineTask getTwits = new TTimeLineTask(hasTag, 10, getApplicationContext(), tokenTwitter, secrectTwitter,
                new TTimeLineTaskInterface() {
                    @Override
                    public void twitts(String error, ArrayList<Twitt> twitts, TTimeLineTask.TypeTwitts type) {
                        if (error == null) {
                            if (twitts.size() == 0) {
                                // An empty batch only shows the "no recent" text. The adapter is
                                // still rebuilt over any tweets already loaded, and nothing here
                                // hides the text again.
                                tv.setVisibility(View.VISIBLE);
                            } else {
                                // Walks the batch from its end and inserts each item at index 0,
                                // so the batch keeps its order ahead of older tweets. Example:
                                // existing [x] and batch [a,b,c] give [c,x], then [b,c,x], then
                                // [a,b,c,x].
                                for (int i = twitts.size(); i > 0; i--) twittsTotales.add(0, twitts.get(i - 1));
                            }
                            TTimelineAdapter adapter_seguidos = new TTimelineAdapter(TTimeline.this,
                                    0, twittsTotales);
                            lv.setAdapter(adapter_seguidos);
                        } else {
                            Toast.makeText(TTimeline.this, error, Toast.LENGTH_LONG).show();
                        }
                        // Runs for both success and error, so the refresh spinner and the loading
                        // panel always stop once a load finishes.
                        swipeLayout.setRefreshing(false);
                        ll_cargar.setVisibility(View.GONE);
                    }
                });
        getTwits.execute(TTimeLineTask.TypeTwitts.NEWS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login reloads. A cancelled one leaves the list unchanged and stops the
        // refresh spinner and loading panel.
        if (resultCode == RESULT_OK) {
            // Request code 0 comes from the credentials screen. The token it saved is read again
            // from preferences instead of from the result intent.
            switch (requestCode) {
                case 0:
                    loadTwittsNews(settings.getString("tokenTwitter", ""), settings.getString("secretTwitter", ""));
                    break;
            }
        } else {
            swipeLayout.setRefreshing(false);
            ll_cargar.setVisibility(View.GONE);
        }
    }


}
