/*
 * Maps a screen class name to a banner position and asks the clone SDK API for that position's
 * banners. On success, it opens BanerMegaGuay with the returned JSON turned into a BannerHT. The
 * Activity comes from the advised object, either directly or through a Fragment, and is stored so
 * the asynchronous callback can start the new screen. The static table is filled once when the
 * class loads and is only read afterwards.
 */
package com.mibelia.TheFarm.Aspect;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;

import com.mibelia.TheFarm.BanerMegaGuay;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Models.BannerHT;

import java.lang.reflect.Constructor;
import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONObject;

public class GetBannerAspect {
    /**
     * Maps a class simple name to the position sent to getBanners; for example Animais maps to
     * Animals, and names absent here produce no request.
     */
    private static Dictionary<String, String> targets;
    private Activity activity;

    public GetBannerAspect() {
    }

    public void dameBaner(String className, Object object) {
        String position = targets.get(className);
        if(object instanceof Fragment) {
            this.activity = ((Fragment)object).getActivity();
        } else if(object instanceof Activity) {
            this.activity = (Activity)object;
        }

        // ExtraGames picks its banner position from the section passed in its arguments
        if(className.equals("ExtraGames")) {
            String section = (String)((Fragment)object).getArguments().get("section");
            if(section!= null){
                // The section value is itself used as a key, so a section of Jogos resolves to
                // Extras; an unknown section leaves position null and skips the request.
                position = targets.get(section);
            }

        }

        // Both are required: a null position means the screen has no banner, and a Fragment that
        // is not attached yields a null activity.
        if(position != null && this.activity != null) {
            new API().getBanners(this.activity, position, new CallbackGenericJson() {
                public void genericJson(JSONObject json, boolean success, ProgressDialog progress) {
                    if(success) {
                        try {
                            // BannerHT is built reflectively through its String constructor from
                            // the whole response JSON; any failure here is printed and no screen
                            // is opened.
                            Class cls = Class.forName("mibelia.com.clonesdk.Models.BannerHT");
                            Constructor constructor = cls.getDeclaredConstructor(String.class);
                            BannerHT banner = (BannerHT)constructor.newInstance(json.toString());
                            GetBannerAspect.this.activity.startActivity(new Intent(GetBannerAspect.this.activity, BanerMegaGuay.class).putExtra("baner", banner));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

    }

    static {
        targets = new Hashtable<>();
        targets.put("Home", "Home");
        targets.put("Animais", "Animals");
        targets.put("Videos", "Videos");
        targets.put("Competitor", "Concursantes");
        targets.put("Estabulo", "Branded");
        targets.put("Que_mando", "Animals_games");
        targets.put("Jogos", "Extras");
    }


}
