package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served). It behaves as on a
 * phone that has Play services: the availability check always reports SUCCESS.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error ever occurs here, so none is recoverable. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** A plain empty dialog; unused while the check always succeeds. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new Dialog(activity);
    }
}
