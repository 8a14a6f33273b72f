/*
 * Callback pair that receives a Bitmap on success, or a reason string on error.
 */
package com.mibelia.TheFarm.Interfaces;

import android.graphics.Bitmap;

public interface SendImageInterface {

	void didSuccess(Bitmap data);

	void didError(String reason);
}
