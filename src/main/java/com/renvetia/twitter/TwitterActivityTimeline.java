/*
 * Shows the tweets for one hashtag in a paged list with pull-to-refresh and load-on-scroll.
 * onCreate reads the hashtag from the intent, makes sure it carries a "#", wires up the refresh
 * and scroll listeners and asks TwitterManager for page 0. getTimeline builds a new
 * AdapterTimeline for page 0 and appends every later page to the existing one, so later pages rely
 * on an adapter already set by page 0. page and previousLastPosition are shared by the scroll
 * listener and the refresh listener and decide which page is requested next.
 */
package com.renvetia.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

import twitter4j.Paging;
import twitter4j.Status;

public class TwitterActivityTimeline  extends Activity {

    ListView lista;
    protected String hashtag;
    AdapterTimeline adaptador;
    private ProgressBar progressBar;
    Paging paging;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The lastItem value at which the scroll listener last reached the bottom, used so that one
     * arrival at the bottom requests only one page.
     */
    private int previousLastPosition = 0;
    Boolean existeAdapter = false;
    /**
     * While true, the scroll listener stops requesting pages.
     */
    Boolean mas_datos = false;
    /**
     * The last page number requested; the first page is 0.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_twitter_timeline_lista);

        // The hashtag comes only from this extra, and the contains call below dereferences it, so
        // the extra must be present.
        if (getIntent().hasExtra("hashtag"))
            hashtag = getIntent().getStringExtra("hashtag");

        lista = (ListView)findViewById(R.id.lista);

        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.twitter));

        // A hashtag that already contains "#" anywhere is kept as it is; otherwise a "#" is
        // prefixed, so "android" becomes "#android" for both the title and the query.
        if(hashtag.contains("#"))
            getActionBar().setTitle(hashtag);
        else{
            getActionBar().setTitle("#"+hashtag);
            hashtag = "#"+hashtag;
        }

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.twitter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 0, which replaces the adapter instead of appending,
                // and scrolling goes on from page 1 again.
                page = 0;
                getTimeline(0);
            }
        });

        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Obtenemos el index/key del ultimo item
                int lastItem = firstVisibleItem + visibleItemCount;
                // Equality means the last row is on screen; for example, first visible 15 with 5
                // visible and 20 total gives 20 == 20.
                if (lastItem == totalItemCount) {
                    // onScroll fires many times at the same bottom, so comparing with the stored
                    // position requests a page only on the first call; once appended rows raise
                    // totalItemCount, a new bottom can trigger the next page.
                    if (previousLastPosition != lastItem) {
                        if(!mas_datos){
                            page++;
                            getTimeline(page);
                        }
                    }
                    previousLastPosition = lastItem;
                } else if (lastItem < (previousLastPosition - 10)) {
                    resetLastIndex();
                }
            }
        });

        // The first load, with page still 0.
        getTimeline(page);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the TwitterManager singleton as well.
        TwitterManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void getTimeline(int page){
        // Page 0 drives the refresh spinner and replaces the list's adapter.
        if(page==0){
            swipeRefreshLayout.setRefreshing(true);
            TwitterManager.getInstance().getTimeline(this, hashtag,page,new TwitterListener<List<Status>>() {
                @Override
                public void onTwitterRequestSucceeded(List<Status> result) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // An empty result leaves adaptador unchanged, so the list gets back the
                    // earlier adapter, or null if there was none.
                    if(result.size()>0){
                        adaptador = new AdapterTimeline(TwitterActivityTimeline.this, result);
                    }
                    lista.setAdapter(adaptador);
                }

                @Override
                public void onTwitterRequestError(Throwable error) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // On any error, the message is shown and the screen closes.
                    Toast.makeText(TwitterActivityTimeline.this,error.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }else{
            // Later pages append to the adapter created by page 0 and leave the refresh spinner
            // alone.
            TwitterManager.getInstance().getTimeline(this, hashtag,page,new TwitterListener<List<Status>>() {
                @Override
                public void onTwitterRequestSucceeded(List<Status> result) {
                    progressBar.setVisibility(View.VISIBLE);
                    for (final Status dato : result) {
                        // add writes into the same list that AdapterTimeline reads through
                        // contenido.
                        adaptador.add(dato);
                    }
                    adaptador.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onTwitterRequestError(final Throwable error) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(TwitterActivityTimeline.this,error.getMessage(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    /**
     * Resets the last seen list position.
     */
    public void resetLastIndex() {
        previousLastPosition = 0;
    }
}
