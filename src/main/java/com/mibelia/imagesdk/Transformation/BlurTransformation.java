package com.mibelia.imagesdk.Transformation;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs the picture in plain Java: two passes of a box blur over rows and columns, with a radius
 * of 1/20 of the shorter side. The Context only matches the callers; no RenderScript is used.
 */
public class BlurTransformation implements Transformation {

    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int r = Math.max(1, Math.min(w, h) / 20);
        int[] p = new int[w * h];
        source.getPixels(p, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blur(p, w, h, 1, w, r);
            blur(p, h, w, w, 1, r);
        }
        Bitmap out = Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
        source.recycle();
        return out;
    }

    /**
     * Averages each pixel with its r neighbours on each side along lines of n pixels (step apart;
     * line l starts at l * lineStep). Edge pixels are repeated past the ends.
     */
    private static void blur(int[] p, int n, int lines, int step, int lineStep, int r) {
        int[] line = new int[n];
        int d = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < n; i++) {
                line[i] = p[base + i * step];
            }
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) {
                add(sum, line[Math.min(Math.max(i, 0), n - 1)], 1);
            }
            for (int i = 0; i < n; i++) {
                p[base + i * step] = sum[0] / d << 24 | sum[1] / d << 16 | sum[2] / d << 8 | sum[3] / d;
                add(sum, line[Math.min(i + r + 1, n - 1)], 1);
                add(sum, line[Math.max(i - r, 0)], -1);
            }
        }
    }

    private static void add(int[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * (c >> 16 & 255);
        sum[2] += sign * (c >> 8 & 255);
        sum[3] += sign * (c & 255);
    }

    @Override
    public String key() {
        return "BlurTransformation()";
    }
}
