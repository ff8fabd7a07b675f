/*
 * Captures a Paint's color, style and stroke width when constructed, and restoreState writes those
 * three values back onto that same Paint instance.
 */
package com.jalvibex.library.util.gui;

import android.graphics.Paint;

public class PaintStateHolder {
    private final Paint mPaint;
    private final int mColor;
    private final Paint.Style mStyle;
    private final float mStrokeWidth;

    public PaintStateHolder(final Paint p) {
        mPaint = p;
        mColor = p.getColor();
        mStyle = p.getStyle();
        mStrokeWidth = p.getStrokeWidth();
    }

    public void restoreState() {
        mPaint.setColor(mColor);
        mPaint.setStyle(mStyle);
        mPaint.setStrokeWidth(mStrokeWidth);
    }
}
