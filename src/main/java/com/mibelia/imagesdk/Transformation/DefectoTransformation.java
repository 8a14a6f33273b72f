package com.mibelia.imagesdk.Transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Default transformation of ImageMibelia: leaves the picture as it is.
 */
public class DefectoTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        return source;
    }

    @Override
    public String key() {
        return "DefectoTransformation()";
    }
}
