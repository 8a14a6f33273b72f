/*
 * Shows a list of items handed in through the fragment arguments rather than fetched, under the
 * key "items", together with a position under "pos". When there are no arguments the list stays
 * empty and the empty-state view is shown. Screen setup also requests banners and reports the
 * screen view.
 */
package com.mibelia.TheFarm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericListFragment;

import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

public class VideosFragment  extends GenericListFragment {

    private ArrayList<Item> items=new ArrayList<Item>();
    private AutoScrollViewPager mPager;
    private int positionFinal;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pager may not exist, so auto-scroll is stopped only when it does.
        if(mPager!=null){
            mPager.stopAutoScroll();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            items = (ArrayList<Item>) bundle.getSerializable("items");
            positionFinal = bundle.getInt("pos");
        }
        // An empty argument list takes the same path as missing arguments and shows the
        // empty-state view.
        if (items.size() > 0) {
            adapter = new AdapterGeneral(fa, items);
            lv.setAdapter(adapter);
        }else {
            no_items.setVisibility(View.VISIBLE);
        }

        // Load the banners for this screen, then report the screen view
        String className = VideosFragment.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }
}
