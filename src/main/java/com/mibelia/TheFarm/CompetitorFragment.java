/*
 * Lists the items handed to the fragment in its arguments, using the list, adapter and empty-state
 * views it inherits from GenericListFragment. onViewCreated goes through the same nesting of
 * static advice as CompetitorDetails: the stats advice runs the banner advice, which runs the body
 * and then requests banners, and a stats track is sent last. The body reads "items" and "pos" from
 * the arguments and shows the items through an AdapterGeneral, or shows the empty view when there
 * are none. onCreateView returns the inherited layout, and onResume starts the refresh indicator.
 */
package com.mibelia.TheFarm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.BannerAspectWithMethod;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Aspect.StatsGoogleTrackerAspect;
import com.mibelia.TheFarm.GenericViews.GenericListFragment;

import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

public class CompetitorFragment extends GenericListFragment {
    private static JoinPoint.StaticPart onViewCreatedStaticPart = null;
    /**
     * Starts as an empty list, so the size check in the body still works when no arguments were
     * given.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private int positionFinal;
    private AutoScrollViewPager mPager;

    // onViewCreated runs through the stats aspect, which wraps the banner aspect, which wraps the body
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The join point carries this fragment plus the view and the bundle as its two arguments.
        JoinPoint joinPoint = Factory.makeJP(onViewCreatedStaticPart, this, this, view, savedInstanceState);
        onViewCreatedStatsAdvice(this, view, savedInstanceState, StatsGoogleTrackerAspect.aspectOf(),
                (ProceedingJoinPoint) joinPoint, this);
    }

    /**
     * The body and the banner requests run first. The track is sent afterwards with
     * "CompetitorFragment", taken from the static part's signature.
     */
    private static Object onViewCreatedStatsAdvice(CompetitorFragment fragment, View view,
            Bundle savedInstanceState, StatsGoogleTrackerAspect aspectInstance,
            ProceedingJoinPoint joinPoint, Object object) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        onViewCreatedWithBanner(fragment, view, savedInstanceState, joinPoint);
        new SendStatsGoogleAspect().sendTrack(className, object);
        return null;
    }

    private static void onViewCreatedWithBanner(CompetitorFragment fragment, View view, Bundle savedInstanceState,
            JoinPoint joinPoint) {
        onViewCreatedBannerAdvice(fragment, view, savedInstanceState, BannerAspectWithMethod.aspectOf(),
                (ProceedingJoinPoint) joinPoint, fragment);
    }

    /**
     * The body runs before the banner requests, so the list is already filled when banners are
     * requested.
     */
    private static Object onViewCreatedBannerAdvice(CompetitorFragment fragment, View view,
            Bundle savedInstanceState, BannerAspectWithMethod aspectInstance,
            ProceedingJoinPoint joinPoint, Object object) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String className = methodSignature.getDeclaringType().getSimpleName();
        fragment.onViewCreatedBody(view, savedInstanceState);
        new GetBannerAspect().dameBaner(className, object);
        new GetBannerAspectAds().dameBaner(className, object);
        return null;
    }

    private void onViewCreatedBody(View view, Bundle saveInstanceState) {
        // The parent's onViewCreated runs first, and fa, lv, adapter and no_items are inherited
        // fields used right after it.
        super.onViewCreated(view, saveInstanceState);

        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Replaces the default list with the one stored under "items". The cast assumes it was
            // stored as an ArrayList of Item.
            items = (ArrayList<Item>) bundle.getSerializable("items");
            positionFinal = bundle.getInt("pos");
        }
        // With zero items the fragment sets no adapter of its own and shows the empty view
        // instead.
        if (items.size() > 0) {
            adapter = new AdapterGeneral(fa, items);
            lv.setAdapter(adapter);
        } else {
            no_items.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds its layout here. Its return value is dropped and the inherited layout
        // field is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check lets the fragment pause when no pager was set.
        if(mPager !=null) mPager.stopAutoScroll();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume turns on the refresh spinner of the inherited swipe layout.
        swipeLayout.setRefreshing(true);
    }

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("CompetitorFragment.java", CompetitorFragment.class);
        // Describes onViewCreated as a method execution that takes a View and a Bundle and returns
        // void. The advice methods take the class name from this signature.
        onViewCreatedStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onViewCreated", "com.mibelia.TheFarm.CompetitorFragment",
                "android.view.View:android.os.Bundle", "view:savedInstanceState", "", "void"), 59);
    }
}
