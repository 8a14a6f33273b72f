/*
 * Sends a screen-view hit to the app's analytics tracker for each known screen class, naming it
 * from a fixed table and refining that name from the screen's data. Detail screens and
 * RetoGenerico append the item name from the activity intent's item extra. ExtraGames uses its
 * fragment section argument, and Competitor and Videos first send an extra hit under another name.
 * The Activity comes from the advised Fragment or Activity, and any exception inside the tracking
 * block is printed rather than thrown.
 */
package com.mibelia.TheFarm.Aspect;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mibelia.TheFarm.Customs.TrackerGoogle;

import mibelia.com.clonesdk.Models.Item;

import java.util.Dictionary;
import java.util.Hashtable;

public class SendStatsGoogleAspect {
    /**
     * Maps a class simple name to a screen name; classes not listed here send nothing.
     */
    private static Dictionary<String, String> targets;
    private Activity activity;

    public SendStatsGoogleAspect() {
    }

    public void sendTrack(String className, Object object) {
        String position = targets.get(className);
        if(object instanceof Fragment) {
            this.activity = ((Fragment)object).getActivity();
        } else if(object instanceof Activity) {
            this.activity = (Activity)object;
        }

        if(position != null && this.activity != null) {
            try {
                // Extras come from the activity's intent even for fragments, so a fragment's
                // detail item must arrive through its host activity.
                Bundle bundle = this.activity.getIntent().getExtras();
                // Matches every class whose name contains Detail, such as VideoDetail,
                // BadgesDetails and CompetitorDetails, plus RetoGenerico.
                if(className.contains("Detail") || className.equals("RetoGenerico")) {
                    // Detail screens are tracked with the name of the shown item
                    if(bundle != null) {
                        Item trackedItem = (Item)bundle.getSerializable("item");
                        // For example, VideoDetail with an item named Intro becomes Video(Intro).
                        position = position + "(" + trackedItem.name + ")";
                        if(className.contains("Competitor")) {
                            // For Competitor details the item's subtype replaces the base name,
                            // giving subtype(name) instead of Concorrente(name).
                            position = trackedItem.getSubtype() + "(" + trackedItem.name + ")";
                        }
                    }
                } else if(className.equals("ExtraGames")) {
                   // The table entry only lets ExtraGames pass the check above; the section
                   // argument then replaces it entirely.
                   position = (String)((Fragment)object).getArguments().get("section");
                }else if(className.equals("Competitor")) {
                    if(TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity) != null) {
                        Tracker tracker = TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity);
                        // Competitor always maps to Concorrentes, so this sends a Famosos hit
                        // before the common hit below sends Concorrentes.
                        if(position != null && position.equals("Concorrentes")) {
                            tracker.setScreenName("Famosos");
                            tracker.send(new HitBuilders.ScreenViewBuilder().build());
                        }
                    }
                }else if(className.equals("Videos")) {

                    if(TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity) != null) {
                        Tracker tracker = TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity);
                        // Videos likewise sends a Shows hit first, then Videos through the common
                        // hit below.
                        tracker.setScreenName("Shows");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }
                }

                // The name built above is sent here; if the tracker is null, no hit is sent for
                // any screen.
                if(TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity) != null) {
                    Tracker tracker = TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity);
                    tracker.setScreenName(position);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    static {
        targets = new Hashtable<>();
        targets.put("Home", "Home");
        targets.put("Registro", "Register");
        targets.put("IniciarSesion", "Login");
        targets.put("Perfil", "Profile");
        targets.put("CentroNotificaciones", "Notifications");
        targets.put("Badges", "Badges");
        targets.put("BadgesDetails", "Badge");
        targets.put("Favoritos", "Favorites");
        targets.put("ActividadReciente", "Recent_activity");
        targets.put("FolderDetail_SS", "Second_Screen");
        targets.put("RetoGenerico", "Jogo");
        targets.put("Videos", "Videos");
        targets.put("VideoDetail", "Video");
        targets.put("Photos", "Fotos");
        targets.put("PhotoDetail", "Foto");
        targets.put("Opciones", "Settings");
        targets.put("Animais", "Animais");
        targets.put("Competitor", "Concorrentes");
        targets.put("CompetitorDetails", "Concorrente");
        targets.put("ExtraGames", "Extras");
        targets.put("Instructions", "Instructions");
    }
}
