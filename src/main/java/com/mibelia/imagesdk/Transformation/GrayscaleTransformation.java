/*
 * Picasso transformation that copies the source onto a new bitmap of the same size through a
 * colour filter that removes all colour.
 */
package com.mibelia.imagesdk.Transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Draws the picture without colour.
 */
public class GrayscaleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 maps each pixel to a grey of matching luminance while keeping its
        // alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        // The source is recycled once drawn; callers must keep only out.
        source.recycle();
        return out;
    }

    @Override
    public String key() {
        return "GrayscaleTransformation()";
    }
}
