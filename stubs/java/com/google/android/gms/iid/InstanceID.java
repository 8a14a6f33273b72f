package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' InstanceID (not served). The token is made locally from a
 * random UUID and stays the same for the life of the app process.
 */
public class InstanceID {

    private static final InstanceID INSTANCE = new InstanceID();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope, android.os.Bundle extras)
            throws IOException {
        return TOKEN;
    }
}
