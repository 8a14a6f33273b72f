package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (not served): with() starts nothing and only returns a Fabric, so it is
 * safe inside Application.onCreate.
 */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
