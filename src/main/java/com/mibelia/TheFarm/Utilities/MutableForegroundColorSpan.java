package com.mibelia.TheFarm.Utilities;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Text color span whose color and alpha can be changed after it is set, e.g. to fade a title.
 */
public class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {

    private int alpha;
    private int foregroundColor;

    public MutableForegroundColorSpan(int alpha, int color) {
        this.alpha = alpha;
        this.foregroundColor = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(Color.argb(alpha, Color.red(foregroundColor), Color.green(foregroundColor),
                Color.blue(foregroundColor)));
    }
}
