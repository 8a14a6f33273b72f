/*
 * Callback pair that receives either a loaded Bitmap or an error message.
 */
package com.mibelia.TheFarm.Interfaces;

import android.graphics.Bitmap;

public interface AsyncImageInterface {
	void getBitmapSuccess(Bitmap data);

	void getBitmapError(String errorMessage);
}
