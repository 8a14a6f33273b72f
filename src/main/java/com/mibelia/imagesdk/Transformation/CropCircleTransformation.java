/*
 * Picasso transformation that returns a square bitmap whose side is the source's shorter side,
 * filled with a circle taken from the source's centre; outside the circle stays transparent.
 */
package com.mibelia.imagesdk.Transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Cuts the largest centred circle out of the picture; the corners become transparent.
 */
public class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        // Moves the source so its centre meets the square's centre: for a 300x200 source, size is
        // 200, so it shifts 50 pixels left and 0 up.
        m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        new Canvas(out).drawCircle(r, r, r, paint);
        // The source is recycled after drawing, so only out may be used afterwards.
        source.recycle();
        return out;
    }

    @Override
    public String key() {
        return "CropCircleTransformation()";
    }
}
