/*
 * Grid fragment that fetches a list of items from a fixed API address and shows them, and a
 * pull-to-refresh reloads the same list. onViewCreated wraps a join point around its call, then
 * runs the body, two banner requests and a stats call in that order, all under the simple class
 * name "Home". The parent grid fragment supplies the fields swipeLayout, grid, fa, items, adapter
 * and no_items. The body uses them right after super.onViewCreated, so they must be ready by then.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneralGrid;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericGridFragment;
import com.mibelia.TheFarm.Utilities.AppRater;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public final class Home extends GenericGridFragment {
    /**
     * Built by the static initializer and read on every onViewCreated call.
     */
    private static JoinPoint.StaticPart onViewCreatedStaticPart = null;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("Home.java", Home.class);
        onViewCreatedStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onViewCreated", "com.mibelia.TheFarm.Home",
                "android.view.View:android.os.Bundle", "view:savedInstanceState", "", "void"), 29);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view and the saved state are passed in that order, matching the parameter list in
        // the signature built above.
        JoinPoint joinPoint = Factory.makeJP(onViewCreatedStaticPart, this, this, view, savedInstanceState);
        onViewCreatedTrackingStats(view, savedInstanceState, joinPoint);
    }

    // Runs the banner-wrapped body, then sends the screen to Google stats
    private void onViewCreatedTrackingStats(View view, Bundle savedInstanceState, JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // The declaring type is com.mibelia.TheFarm.Home, so className is "Home".
        String className = methodSignature.getDeclaringType().getSimpleName();
        onViewCreatedWithBanners(view, savedInstanceState, joinPoint);
        // Runs only after the body and both banner requests have returned.
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    // Runs the body, then requests the banners for this screen
    private void onViewCreatedWithBanners(View view, Bundle savedInstanceState, JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        onViewCreatedBody(view, savedInstanceState);
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
    }

    private void onViewCreatedBody(View view, Bundle savedInstanceState) {
        // The parent call must come first, because swipeLayout is used right after it.
        super.onViewCreated(view, savedInstanceState);
        swipeLayout.setEnabled(true);
        // Each pull reruns cargarItems, whose callback turns the spinner off again.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cargarItems();
            }
        });
        swipeLayout.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Initial load, which takes the same path as a pull refresh.
        cargarItems();

    }
    public static Home newInstance() {
        Home fragment = new Home();
        return fragment;
    }
    final void cargarItems(){


        new API().getDatos(fa,"https://items.example/api/v1.0/item/560967c50d8f9b402f758a86", new CallbackGetItems() {
            @Override
            public void getItems(ArrayList<Item> arrItems,boolean result, ProgressDialog pd) {
                // On success with a non-empty list, a fresh adapter replaces the old one. An empty
                // list or a failure only sets no_items as the grid's empty view, without touching
                // an adapter already set.
                if(result){
                    // size() is called on arrItems whenever result is true, so the API must pass a
                    // non-null list on success.
                    items=arrItems;
                    if(items.size()>0)
                    {
                        adapter=new AdapterGeneralGrid(fa,items, grid);
                        grid.setAdapter(adapter.getNewAdapter());
                    }else{
                        grid.setEmptyView(no_items);
                    }
                }
                else
                {
                    grid.setEmptyView(no_items);
                }
                // A null pd is allowed; the dialog is dismissed only if one is supplied and still
                // showing.
                if(pd!=null&&pd.isShowing()){
                    pd.dismiss();
                }
                // Stops the pull spinner on every outcome, success or failure.
                swipeLayout.setRefreshing(false);

                // Called after every load, successful or not, including each refresh.
                AppRater.app_launched(fa);
            }
        });



    }
}
