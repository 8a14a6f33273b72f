package com.mibelia.TheFarm.Crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started through CropImageIntentBuilder. It crops at once, without user input: the
 * image in the intent data is scaled to cover outputX x outputY, cut at the centre, and written as
 * JPEG to the EXTRA_OUTPUT uri. The result is RESULT_OK with that uri as data, or RESULT_CANCELED
 * when the image cannot be read or written.
 */
public class CropImage extends MonitoredActivity {

    static final String OUTPUT_X = "outputX";
    static final String OUTPUT_Y = "outputY";
    static final String OUTPUT_QUALITY = "outputQuality";
    static final String SCALE_UP = "scaleUpIfNeeded";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap cropped = crop(intent.getData(), intent.getIntExtra(OUTPUT_X, 0), intent.getIntExtra(OUTPUT_Y, 0),
                    intent.getBooleanExtra(SCALE_UP, false));
            // The source is fully read before writing, so source and output may be the same file.
            OutputStream out = getContentResolver().openOutputStream(saveUri);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra(OUTPUT_QUALITY, 100), out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(saveUri));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap crop(Uri source, int outX, int outY, boolean scaleUp) throws Exception {
        // First the size only, to pick a power-of-two sampling that still covers the output.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= outX && options.outHeight / (sample * 2) >= outY) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap image = decode(source, options);
        if (image == null) {
            throw new IllegalArgumentException("Cannot decode " + source);
        }

        // Scale to cover the output and centre; a smaller image keeps its size unless scaleUp.
        float scale = Math.max((float) outX / image.getWidth(), (float) outY / image.getHeight());
        if (scale > 1 && !scaleUp) {
            scale = 1;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((outX - image.getWidth() * scale) / 2, (outY - image.getHeight() * scale) / 2);
        Bitmap cropped = Bitmap.createBitmap(outX, outY, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        image.recycle();
        return cropped;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws Exception {
        InputStream in = getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
