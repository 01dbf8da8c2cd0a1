/*
 * Shared base for charts drawn on a canvas. It gives subclasses the three standard View
 * constructors, a measure of the largest text height and width among a set of labels for layout,
 * and a ready-made dashed stroke paint.
 */
package com.valbeno.android.mycar.chart.view;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the canvas-drawn chart views.
 */
public abstract class ChartView extends View {

    /** Largest height and width of a set of texts. */
    public static class TextDimensions {
        public float maxHeight;
        public float maxWidth;
    }

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Height comes from getTextBounds (the tight bounds of the drawn glyphs) and width from
     * measureText (the advance width). An empty array returns zeros, and for labels "10" and "100"
     * the width is that of "100".
     */
    protected TextDimensions getTextHeight(String[] labels, Paint paint) {
        TextDimensions dimensions = new TextDimensions();
        Rect bounds = new Rect();
        for (String label : labels) {
            paint.getTextBounds(label, 0, label.length(), bounds);
            dimensions.maxHeight = Math.max(dimensions.maxHeight, bounds.height());
            dimensions.maxWidth = Math.max(dimensions.maxWidth, paint.measureText(label));
        }
        return dimensions;
    }

    /** Dashed stroke paint for average lines. */
    protected Paint setupDotPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        // Dashes are 10 pixels drawn and 5 pixels skipped, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        return paint;
    }
}
