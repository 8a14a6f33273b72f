/*
 * Places an ad banner in the AdsView of a Principal screen and loads an interstitial that shows
 * itself once loaded, both driven by per-screen JSON settings. dameBaner resolves the Activity
 * from a Fragment or Activity, rebuilds the shared settings table through createBanners, then
 * reads the entry for the class name. The table and the last activity are static, so every
 * instance shares them, while the container field is set on each call.
 */
package com.mibelia.TheFarm.Aspect;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mibelia.TheFarm.Customs.AdsView;
import com.mibelia.TheFarm.Principal;
import com.mibelia.TheFarm.R;

import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONObject;

public class GetBannerAspectAds {
    /**
     * Holds the per-screen settings, keyed by class simple name; createBanners rewrites it on
     * every dameBaner call.
     */
    private static Dictionary<String, JSONObject> targets;
    /**
     * Because this is static, an object that is neither a Fragment nor an Activity leaves the
     * previous call's activity in place for the checks below.
     */
    private static Activity activity;
    AdsView container;
    private String idSmallBanner = "YOUR_BANNER_AD_UNIT_ID";
    private String idInterstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public GetBannerAspectAds() {
    }

    /**
     * Every listed screen gets both a small banner and an interstitial; putting the same keys
     * again replaces the entries, so repeated calls still leave seven entries.
     */
    private void createBanners() {
        targets.put("Home", createJson(true, this.idSmallBanner, true, this.idInterstitial));
        targets.put("Animais", createJson(true, this.idSmallBanner, true, this.idInterstitial));
        targets.put("ExtraGames", createJson(true, this.idSmallBanner, true, this.idInterstitial));
        targets.put("Videos", createJson(true, this.idSmallBanner, true, this.idInterstitial));
        targets.put("Photos", createJson(true, this.idSmallBanner, true, this.idInterstitial));
        targets.put("Competitor", createJson(true, this.idSmallBanner, true, this.idInterstitial));
        targets.put("Opciones", createJson(true, this.idSmallBanner, true, this.idInterstitial));
    }

    /**
     * Builds the settings object read by dameBaner, with keys activeBanner, idBanner, activeInter
     * and idInter; a put failure is printed and the partly filled object is still returned.
     */
    private JSONObject createJson(boolean activeBanner, String idBanner, boolean activeInter, String idInter) {
        JSONObject params = new JSONObject();

        try {
            params.put("activeBanner", activeBanner);
            params.put("idBanner", idBanner);
            params.put("activeInter", activeInter);
            params.put("idInter", idInter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    public void dameBaner(String className, Object object) {
        if(object instanceof Fragment) {
            activity = ((Fragment)object).getActivity();
        } else if(object instanceof Activity) {
            activity = (Activity)object;
        }

        // Ads are placed only inside Principal, where the container is looked up by R.id.adView.
        if(activity != null && activity instanceof Principal) {
            this.createBanners();
            // A class name missing from the table, such as Perfil, places no ad.
            JSONObject settings = targets.get(className);
            if(settings != null) {
                final AdView adView = new AdView(activity);
                this.container = (AdsView) activity.findViewById(R.id.adView);

                try {
                    // getBoolean throws if the key is absent, and the catch below only prints that
                    // error, so nothing further is placed.
                    if(settings.getBoolean("activeBanner")) {
                        adView.setAdSize(AdSize.BANNER);
                        adView.setAdUnitId(settings.getString("idBanner"));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        this.container.setVisibility(View.VISIBLE);
                        // The new screen's banner replaces the one shown before.
                        this.container.removeAllViews();
                        this.container.addView(adView);
                    } else {
                        // With the banner off, the container is hidden so no earlier ad stays
                        // visible.
                        this.container.setVisibility(View.GONE);
                    }

                    if(settings.getBoolean("activeInter")) {
                        final InterstitialAd interstitial = new InterstitialAd(activity);
                        interstitial.setAdUnitId(settings.getString("idInter"));
                        AdRequest interstitialRequest = new AdRequest.Builder().build();
                        interstitial.loadAd(interstitialRequest);
                        // The listener shows the interstitial as soon as it finishes loading, so
                        // each matched call can bring up one full-screen ad.
                        interstitial.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                if(interstitial.isLoaded()) {
                                    interstitial.show();
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    static {
        targets = new Hashtable<>();
    }
}
