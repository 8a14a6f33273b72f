/*
 * Callbacks that receive a boolean result, or a TextView handed over for grid refresh.
 */
package com.mibelia.TheFarm.Interfaces;

import android.widget.TextView;

public interface RefreshUI {
	void result(boolean state);
	void refreshGridView(TextView tv);
}
