/*
 * Draws a grey full ring as the track and a green arc over it for progress, both as 12dp strokes
 * centred in the largest square that fits the view. setMax and setProgress store their value and
 * invalidate the view, so the next onDraw redraws the arc.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose elapsed part, progress out of max, is drawn as an arc from the top, clockwise.
 */
public class CircularSeekBar extends View {

    private float max = 100f;
    private float progress = 0f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 12 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#DDDDDD"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.parseColor("#4CAF50"));
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Insetting by half the stroke keeps the thick line inside the view; a 300x200 view with a
        // 24 px stroke gives size 200 and the oval (62, 12, 238, 188).
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (max > 0) {
            // The sweep starts at -90, the top, and clamps progress at max: with max 100 and
            // progress 25 it sweeps 90 degrees, while a zero or negative max draws only the track.
            canvas.drawArc(oval, -90, 360 * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
