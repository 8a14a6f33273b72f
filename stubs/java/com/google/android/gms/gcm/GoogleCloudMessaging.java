package com.google.android.gms.gcm;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging (not served): only the token scope
 * passed to InstanceID.getToken.
 */
public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
