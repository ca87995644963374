/*
 * Draws a square gauge centred in the view: a near-white filled disc, a faint ring, and a blue arc
 * that starts at the top, with the percentage as text over it. max and progress are volatile, and
 * the setters use postInvalidate, so a worker thread can change them while the redraw still runs
 * on the UI thread.
 */
package com.zalbenor.voicechanger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows progress of max as an arc over a faint ring, with the percentage in the middle. The
 * setters may be called from any thread.
 */
public class RoundProgressBar extends View {

    volatile int max = 100;
    volatile int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the shorter side. The oval is inset by half the stroke so the
        // full ring width stays inside the view.
        float stroke = size / 10f;
        float left = (getWidth() - size) / 2f + stroke / 2, top = (getHeight() - size) / 2f + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        // Example: progress 30 of max 60 gives 50, an arc of 180 degrees. The result is clamped to
        // 0..100, and a max of zero or less shows 0 instead of dividing.
        int percent = max > 0 ? Math.max(0, Math.min(100, progress * 100 / max)) : 0;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xE0FFFFFF);
        canvas.drawOval(oval, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x40000000);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFF1E88E5);
        // An angle of -90 starts at twelve o'clock, and 3.6 degrees per percent turns 100 into a
        // full clockwise circle.
        canvas.drawArc(oval, -90, 3.6f * percent, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting half their sum from the centre
        // places the baseline where the text is vertically centred.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
