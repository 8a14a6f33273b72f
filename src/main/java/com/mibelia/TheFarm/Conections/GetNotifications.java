/*
 * Checks whether a newer build of the app is published and, if so, shows a non-cancelable dialog
 * offering to download it. The constructor builds the dialog, reads the installed version code and
 * only then starts the remote check, so the callback finds both the builder and versionApp ready.
 * The callback compares the remote "android_v" integer with the installed version code, and only a
 * strictly larger remote value shows the dialog.
 */
package com.mibelia.TheFarm.Conections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mibelia.TheFarm.R;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications {

    /**
     * Built once in the constructor and reused whenever the callback decides to show the prompt.
     */
    private final AlertDialog.Builder builder;
    private int version;
    AlertDialog alert ;
    /**
     * Installed version code; it stays 0 if the package lookup fails, so any positive remote
     * version then counts as newer.
     */
    private int versionApp;

    public GetNotifications(final Activity acti){


        builder = new AlertDialog.Builder(acti);
        builder.setMessage(acti.getResources().getString(R.string.nueva_version))
                .setTitle(acti.getResources().getString(R.string.atencion))
                .setCancelable(false)
                .setPositiveButton(acti.getResources().getString(R.string.descargar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    // Closes the prompt before the activity opens the store page through a view
                    // intent.
                    dialog.cancel();

                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mibelia.TheFarm"));

                    acti.startActivity(goToMarket);

            }
        });

        try {
            PackageInfo pinfo = acti.getPackageManager().getPackageInfo(acti.getPackageName(), 0);
            versionApp = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        doItAgain(acti);
    }

    private void doItAgain(final Activity  acti) {

        acti.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                API api = new API();
                api.getVersionApp(acti, new CallbackGenericJson() {
                    @Override
                    public void genericJson(JSONObject jsonObject, boolean result, ProgressDialog pd) {

                        if(result){
                            try {
                                version = jsonObject.getInt("android_v");

                                // Example: installed 12 and remote 13 shows the prompt, while
                                // remote 12 or 11 does nothing. A missing or non-integer key is
                                // caught below, and the prompt stays hidden.
                                if(versionApp < version){
                                    alert = builder.create();
                                    alert.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Dismisses the progress dialog handed back by the API whether or not the
                        // check succeeded; a null or already-hidden one is skipped.
                        if(pd != null && pd.isShowing()){
                            pd.dismiss();
                        }
                    }
                });
            }
        });
    }
}
