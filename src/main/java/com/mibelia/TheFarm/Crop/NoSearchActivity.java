/*
 * Activity base that turns off search requests by returning false.
 */
package com.mibelia.TheFarm.Crop;

import android.app.Activity;

public class NoSearchActivity extends Activity {
    public boolean onSearchRequested() {
        return false;
    }

}
