package com.wnafee.vector.compat;

import android.content.Context;
import android.graphics.drawable.DrawableWrapper;

/**
 * Stand-in for vector-compat's VectorDrawable (not served). The framework draws <vector>
 * resources itself, so this just wraps context.getDrawable(resId): any drawable resource works,
 * and size, bounds and colour filter are the wrapped drawable's.
 */
public class VectorDrawable extends DrawableWrapper {

    private VectorDrawable(Context context, int resId) {
        super(context.getDrawable(resId));
    }

    public static VectorDrawable getDrawable(Context context, int resId) {
        return new VectorDrawable(context, resId);
    }
}
