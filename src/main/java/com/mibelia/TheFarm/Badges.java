/*
 * Activity that shows badges in a three-column grid. onCreate configures the grid and action bar,
 * then starts an asynchronous getBadges request whose BadgesCallback later fills the grid or shows
 * the empty view. The action bar's home button closes the screen.
 */
package com.mibelia.TheFarm;

import android.os.Bundle;
import android.view.MenuItem;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericGridView;

import mibelia.com.clonesdk.Api.API;

public class Badges extends GenericGridView {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grid.setRequestedColumnCount(3);
        grid.setDividerHeight(0);
        grid.setBackgroundColor(getResources().getColor(R.color.White));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(getApplication().getResources().getDrawable(R.drawable.transparencia));
        getActionBar().setTitle(getResources().getString(R.string.logros_));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);
        // Returns before data arrives; grid, items, adapter and no_items are written by
        // BadgesCallback when the request finishes.
        new API().getBadges(this, new BadgesCallback(this));

        // Banner and tracking hooks run once the screen is set up
        String className = Badges.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled in onCreate by finishing, and returns true so the event is
        // consumed; other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
