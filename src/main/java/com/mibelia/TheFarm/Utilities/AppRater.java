package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.mibelia.TheFarm.R;

/**
 * Asks the user to rate the app once it has been used for a while. Kept in the "apprater" prefs;
 * "dontshowagain" (also set by the rate cell of Opciones) stops it for good.
 */
public class AppRater {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Counts one use. After enough uses and days the rate dialog is shown; a context that is not a
     * live Activity only counts.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        long launches = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launches);

        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }

        if (launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000
                && context instanceof Activity && !((Activity) context).isFinishing()) {
            // The count starts again, so "later" asks again after as many uses
            editor.putLong("launch_count", 0);
            showRateDialog((Activity) context, prefs);
        }
        editor.apply();
    }

    private static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
        String appName = activity.getString(R.string.app_name);
        new AlertDialog.Builder(activity)
                .setTitle("Avaliar " + appName)
                .setMessage("Se gosta de " + appName + ", dedique um momento para avaliar a app. Obrigado!")
                .setPositiveButton("Avaliar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        // Same store page as the rate cell of Opciones
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://market.android.com/details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Mais tarde", null)
                .setNegativeButton("N\u00e3o, obrigado", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
