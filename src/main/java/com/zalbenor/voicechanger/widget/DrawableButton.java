/*
 * Chooses a drawable on every draw from the current pressed state and stretches it over the area
 * inside the padding. Press changes reach onDraw because drawableStateChanged forces a redraw.
 * setDrawables may be called at any time, and either drawable may be null.
 */
package com.zalbenor.voicechanger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A clickable view that draws one drawable, the second one while pressed if there is one. A
 * disabled button is drawn faded and ignores clicks.
 */
public class DrawableButton extends View {

    /**
     * Both drawables start null, so nothing is drawn until setDrawables supplies a normal
     * drawable.
     */
    Drawable normal = null;
    Drawable pressed = null;

    public DrawableButton(Context context) {
        this(context, null);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setDrawables(Drawable normal, Drawable pressed) {
        this.normal = normal;
        this.pressed = pressed;
        // Redraw so the new drawables show without waiting for a press.
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The alpha of 0.35 applies to the whole view, padding included, and goes back to 1 when
        // the view is enabled again.
        setAlpha(enabled ? 1f : 0.35f);
    }

    @Override
    public boolean performClick() {
        // Short-circuits, so a disabled button returns false and no click listener runs.
        return isEnabled() && super.performClick();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // onDraw picks its drawable from isPressed(), so the view is redrawn whenever its drawable
        // state changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = (isPressed() && pressed != null) ? pressed : normal;
        if (d != null) {
            // Bounds are set again on every draw, so changes to size or padding take effect
            // without any other bookkeeping.
            d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            d.draw(canvas);
        }
    }
}
