/*
 * Options screen whose rows rate the app, open instructions, report an error, show the privacy
 * policy and log out, and whose two checkboxes control push notifications and device volume.
 * onCreateView inflates and binds the layout and opens the preferences store, which
 * onViewCreatedBody then reads to seed the notification checkbox, notis and notiInicial. Taps only
 * change notis; onDetach stores it, sends it to the server when it differs from notiInicial, and,
 * if closeSession completed a logout and set session, clears preferences, broadcasts a
 * close-session action and opens Login.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Customs.TrackerGoogle;
import com.mibelia.TheFarm.GenericViews.GenericListFragment;
import com.mibelia.TheFarm.Utilities.WSChatObserver;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Api.ApiClient;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Opciones extends GenericListFragment
{

    /**
     * Current notification choice, 1 for on and 0 for off; written to checkboxNotis in onDetach.
     */
    int notis;
    /**
     * Value of notis right after seeding; onDetach sends the choice to the server only if notis
     * differs from it.
     */
    private int notiInicial;

    private View layout;

    @Bind(R.id.cell_cat1)
    LinearLayout categoria1;
    @Bind(R.id.cell_cat2)
    LinearLayout categoria2;
    @Bind(R.id.cell_cat3)
    LinearLayout categoria3;
    @Bind(R.id.cell_cat4)
    LinearLayout categoria4;
    @Bind(R.id.cell_cat5)
    LinearLayout categoria5;
    @Bind(R.id.cell_cat6)
    LinearLayout categoria6;
    @Bind(R.id.cell_cat7)
    LinearLayout categoria7;

    /**
     * Becomes true only after the server logout and push reset have completed; onDetach then wipes
     * preferences, and a failed push update no longer restores the old value.
     */
    private boolean session=false;

    @Bind(R.id.active_check)
    CheckBox push_notis;

    @Bind(R.id.active_song)
    CheckBox sonido;

    private SharedPreferences settings;
    private String user_id;
    /**
     * Shared by closeSession and onDetach: a value put in closeSession is written only by
     * onDetach's commit.
     */
    private SharedPreferences.Editor editor;

    private Activity activity;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs first so the superclass setup and checkbox seeding finish before banners load and
        // the screen view is sent.
        onViewCreatedBody(view, savedInstanceState);

        // Load the banners and send the screen view once the view is set up
        String className = Opciones.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }


    public static Opciones newInstance() {
        Opciones fragment = new Opciones();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        layout=inflater.inflate(R.layout.preferencias_block, null);

        ButterKnife.bind(this, layout);
        this.activity=super.getActivity();

        // Opened here, before onViewCreated, because onViewCreatedBody reads checkboxNotis from
        // it.
        settings = this.activity.getSharedPreferences("preferences", 0);
        editor=settings.edit();

        // Falls back to "Unknown User" when no id is stored; this value goes to the error report
        // screen and to the logout call.
        this.user_id=settings.getString("userID", "Unknown User");

        return layout;
    }

    private void onViewCreatedBody(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only sets notis to match the tick, 1 if checked and 0 if not; nothing is stored or sent
        // until onDetach.
        push_notis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!push_notis.isChecked()) {
                    notis = 0;
                } else {
                    notis = 1;
                }
            }
        });

        // A missing key reads as 1, so a first visit shows notifications on; a stored value other
        // than 0 or 1, say 2, also lands in the last branch and gives notis 1.
        if (settings.getInt("checkboxNotis", 1) == 0) {
            push_notis.setChecked(false);
            notis = 0;

        } else if (settings.getInt("checkboxNotis", 1) == 1) {
            push_notis.setChecked(true);
            notis = 1;
        } else {
            push_notis.setChecked(true);
            notis = 1;
        }
        // Taken after seeding, so only later taps can make notis differ from it.
        notiInicial=notis;

    }

    @Override
    public void onResume() {

        super.onResume();
    }


    /**
     * Sets the dontshowagain flag in the apprater preferences, then opens the app's store page;
     * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application context
     * rather than an activity.
     */
    @OnClick(R.id.cell_cat1)
    public void valorar(){
        SharedPreferences prefs2 = activity.getApplicationContext().getSharedPreferences("apprater", 0);
        SharedPreferences.Editor editorPref = prefs2.edit();
        editorPref.putBoolean("dontshowagain", true);
        editorPref.commit();
        activity.getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=com.mibelia.TheFarm")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @OnClick(R.id.cell_cat5)
    public void reportar(){
        startActivity(new Intent(this.activity, ReporteError.class).putExtra("user_id", user_id));
    }

    @OnClick(R.id.cell_cat6)
    public void politica(){
        // The screen view is sent only when a tracker is available; the page opens in the app's
        // WebView screen either way, and instrucciones follows the same steps.
        if(TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity) != null) {
            Tracker t = TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity);
            t.setScreenName("Policy");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        startActivity(new Intent(this.activity, WebView.class).putExtra("url", "http://farm-app.example/politica/index.html"));
    }

    /**
     * A tick sets the system and music streams to index 100 and plays a sound; untick sets both to
     * 0 with sound and vibration removed.
     */
    @OnClick(R.id.active_song)
    public void sonidoFunction(){

        if(sonido.isChecked()){

            AudioManager amanager=(AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
            amanager.setStreamVolume(AudioManager.STREAM_SYSTEM, 100, AudioManager.FLAG_PLAY_SOUND);
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_PLAY_SOUND);

        }else{

            AudioManager amanager=(AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
            amanager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            amanager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        }

    }

    /**
     * Sets notis from the tick, then resets the checkbox and notis to the stored checkboxNotis
     * value by the same rules as onViewCreatedBody and takes a fresh notiInicial; with 0 stored, a
     * tick is undone and notis ends at 0.
     */
    @OnClick(R.id.active_check)
    public void notificaciones(){
        if (!push_notis.isChecked()) {
            notis = 0;
        } else {
            notis = 1;
        }

        if (settings.getInt("checkboxNotis", 1) == 0) {
            push_notis.setChecked(false);
            notis = 0;

        } else if (settings.getInt("checkboxNotis", 1) == 1) {
            push_notis.setChecked(true);
            notis = 1;
        } else {
            push_notis.setChecked(true);
            notis = 1;
        }

        notiInicial=notis;
    }

    @OnClick(R.id.cell_cat3)
    public void instrucciones(){
        if(TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity) != null) {
            Tracker t = TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, this.activity);
            t.setScreenName("Instructions");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        startActivity(new Intent(this.activity, WebView.class).putExtra("url", "http://farm-app.example/instructions/index.html"));
    }


    @OnClick(R.id.cell_cat7)
    public void closeSession(){

        // Put but not committed here; onDetach puts notis again and commits.
        editor.putInt("checkboxNotis", notis);

        // Logs out on the server first; only on success are the push registration reset and the
        // local session torn down.
        new API().logoutApp(this.activity, this.user_id, new CallbackGenericJson() {

            @Override
            public void genericJson(JSONObject jsonObject, boolean success, final ProgressDialog pd) {
                if(success) {


                    // The result of this second call is not checked: the logout's progress dialog
                    // is dismissed and teardown runs either way.
                    new API().registerC2DM(activity, "me", "0", new CallbackGenericJson() {

                        @Override
                        public void genericJson(JSONObject jsonObject, boolean error, ProgressDialog progressDialog) {
                            if(pd != null) {
                                pd.dismiss();
                            }
                            FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
                            LoginManager.getInstance().logOut();
                            WSChatObserver.sharedInstance(activity).disconnect();
                            // Set before finish so that onDetach, run as the activity goes away,
                            // takes the session-closing branch.
                            session = true;
                            activity.finish();
                        }

                    });


                }else{
                    // On logout failure the dialog closes and an error toast shows; session stays
                    // false and nothing is cleared.
                    if(pd != null) {
                        pd.dismiss();
                    }
                    Toast.makeText(activity, activity.getResources().getString(R.string.producido_error), Toast.LENGTH_SHORT).show();
                }
            }

        });


    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Committed before the push update is sent, so the new choice is stored while the request
        // is pending.
        editor.putInt("checkboxNotis", notis);
        editor.commit();

        // For example, seeded with notiInicial 1, unticking leaves notis 0 and sends pushEnabled
        // false; ticking twice returns notis to 1 and sends nothing.
        if(notiInicial!=notis){

            boolean pushEnabled;

            if(notis!=1){

                pushEnabled=false;

            }else{

                pushEnabled=true;

            }


            // On failure the stored value goes back to the one sent before (unless the session
            // was closed and cleared), so the next change is sent again; nothing is retried.
            ApiClient.getClient(this.activity).pushPreference("me", pushEnabled, new Callback<Response>(){

                @Override
                public void success(Response result, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!session) settings.edit().putInt("checkboxNotis", notiInicial).commit();
                }
            });
        }

        if(session==true){

            // Removes every key in the preferences store, including userID and the checkboxNotis
            // just committed.
            editor.clear();
            editor.commit();

            // The action name ends with the app_name string, so receivers must register for that
            // composed action to hear about the logout.
            this.activity.sendBroadcast(new Intent().setAction("CERRAR_SESION_" + this.getResources().getString(R.string.app_name)));

            startActivity(new Intent(this.activity, Login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));


        }


    }
}
