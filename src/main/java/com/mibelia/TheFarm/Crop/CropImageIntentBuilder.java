package com.mibelia.TheFarm.Crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent that opens CropImage: the source image is cropped to outputX x outputY and
 * written as JPEG to saveUri. Start it for result; RESULT_OK means the file was written.
 */
public class CropImageIntentBuilder {

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;
    private int outputQuality = 100;
    private boolean scaleUpIfNeeded;

    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public void setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
    }

    /**
     * JPEG quality, 0..100 (100 by default).
     */
    public void setOutputQuality(int outputQuality) {
        this.outputQuality = outputQuality;
    }

    /**
     * Whether a source smaller than the output is enlarged (false by default: it is centred).
     */
    public void setScaleUpIfNeeded(boolean scaleUpIfNeeded) {
        this.scaleUpIfNeeded = scaleUpIfNeeded;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, CropImage.class)
                .setData(sourceImage)
                .putExtra(MediaStore.EXTRA_OUTPUT, saveUri)
                .putExtra(CropImage.OUTPUT_X, outputX)
                .putExtra(CropImage.OUTPUT_Y, outputY)
                .putExtra(CropImage.OUTPUT_QUALITY, outputQuality)
                .putExtra(CropImage.SCALE_UP, scaleUpIfNeeded);
    }
}
