/*
 * Shows a grid of items fetched from a remote path chosen by the "id" argument, and
 * pull-to-refresh reloads them. onViewCreated passes through the stats advice, then the banner
 * advice, then the body. The body reads the arguments, sets up the swipe layout and starts the
 * first load; banners are requested after the body and the stats track is sent last. cargarItems
 * asks the API for the items, passes them through Utils with grid labels, and either puts a new
 * AdapterGeneralGrid on the inherited grid or shows the empty view. It then dismisses any progress
 * dialog and stops the refresh indicator.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneralGrid;
import com.mibelia.TheFarm.Aspect.BannerAspectWithMethod;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Aspect.StatsGoogleTrackerAspect;
import com.mibelia.TheFarm.GenericViews.GenericGridFragment;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public final class ExtraGames extends GenericGridFragment {
    private static JoinPoint.StaticPart onViewCreatedStaticPart = null;

    /**
     * The last segment of the request path, read from the arguments. If there are no arguments it
     * stays null, and the joined URL then ends in "null".
     */
    String id;

    // onViewCreated runs through the stats aspect, which wraps the banner aspect, which wraps the body
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The join point carries this fragment plus the view and the bundle as its two arguments.
        JoinPoint joinPoint = Factory.makeJP(onViewCreatedStaticPart, this, this, view, savedInstanceState);
        onViewCreatedStatsAdvice(this, view, savedInstanceState, StatsGoogleTrackerAspect.aspectOf(),
                (ProceedingJoinPoint) joinPoint, this);
    }

    /**
     * The banner layer and the body run first, and the track with "ExtraGames" is sent only after
     * they return.
     */
    private static Object onViewCreatedStatsAdvice(ExtraGames games, View view,
            Bundle savedInstanceState, StatsGoogleTrackerAspect aspectInstance,
            ProceedingJoinPoint joinPoint, Object object) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        onViewCreatedWithBanner(games, view, savedInstanceState, joinPoint);
        new SendStatsGoogleAspect().sendTrack(className, object);
        return null;
    }

    private static void onViewCreatedWithBanner(ExtraGames games, View view, Bundle savedInstanceState,
            JoinPoint joinPoint) {
        onViewCreatedBannerAdvice(games, view, savedInstanceState, BannerAspectWithMethod.aspectOf(),
                (ProceedingJoinPoint) joinPoint, games);
    }

    /**
     * The body, including its first load request, starts before the two banner requests run.
     */
    private static Object onViewCreatedBannerAdvice(ExtraGames games, View view,
            Bundle savedInstanceState, BannerAspectWithMethod aspectInstance,
            ProceedingJoinPoint joinPoint, Object object) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        games.onViewCreatedBody(view, savedInstanceState);
        new GetBannerAspect().dameBaner(className, object);
        new GetBannerAspectAds().dameBaner(className, object);
        return null;
    }

    private void onViewCreatedBody(View view, Bundle saveInstanceState) {
        // The parent's onViewCreated must run first, because swipeLayout, fa, grid and no_items
        // are inherited and used below.
        super.onViewCreated(view, saveInstanceState);

        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
            bundle.getString("section");
        }
        // Turns pull-to-refresh on. Each pull reloads through cargarItems, the same method used
        // for the first load.
        swipeLayout.setEnabled(true);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cargarItems();
            }
        });
        // The refresh spinner cycles through these four colours.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The first load starts at once, without waiting for a pull.
        cargarItems();
    }

    /**
     * No arguments are set here, so id stays null unless arguments are added before onViewCreated
     * runs.
     */
    public static ExtraGames newInstance() {
        ExtraGames fragment = new ExtraGames();
        return fragment;
    }

    final void cargarItems() {
        // The URL is the fixed items path followed by id. The callback receives the item list, a
        // success flag and a progress dialog that may be null.
        new API().getDatos(fa, "https://api.example/api/v1.0/item/" + id,
                new CallbackGetItems() {
                    @Override
                    public void getItems(ArrayList<Item> items, boolean reply, ProgressDialog pd) {
                        if (reply) {
                            // On success the empty view is hidden first and shown again only if
                            // the list turns out empty.
                            no_items.setVisibility(View.GONE);
                            ExtraGames.this.items = items;
                            // The list goes to Utils.addCategoriesToItems with "grid" for both
                            // values before any adapter is built, so the adapter receives the
                            // processed list.
                            Utils.addCategoriesToItems(ExtraGames.this.items, "grid", "grid");
                            if (ExtraGames.this.items.size() > 0) {
                                // A new adapter is built on every successful load, and the grid
                                // receives its getNewAdapter result in place of any earlier one.
                                adapter = new AdapterGeneralGrid(fa, ExtraGames.this.items, grid);
                                grid.setAdapter(adapter.getNewAdapter());
                            } else {
                                no_items.setVisibility(View.VISIBLE);
                            }
                        } else {
                            no_items.setVisibility(View.VISIBLE);
                        }
                        // The dialog is dismissed only if it exists and is still showing. The
                        // spinner stops after every reply, whether it succeeded or failed.
                        if (pd != null) if (pd.isShowing()) pd.dismiss();
                        swipeLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the inherited adapter to redraw the grid on each resume.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    static {
        // Builds the static part when the class loads, before any onViewCreated call needs it.
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("ExtraGames.java", ExtraGames.class);
        // Describes onViewCreated as a method execution that takes a View and a Bundle and returns
        // void. The advice methods read the declaring type from this signature.
        onViewCreatedStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onViewCreated", "com.mibelia.TheFarm.ExtraGames",
                "android.view.View:android.os.Bundle", "view:savedInstanceState", "", "void"), 31);
    }
}
