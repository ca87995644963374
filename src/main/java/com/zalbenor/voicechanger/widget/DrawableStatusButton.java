/*
 * Draws whichever drawable setStatusDrawable registered for the current status, inside the
 * padding. A status with nothing registered leaves the view blank. setStatus stores any number and
 * redraws, with no check that a drawable exists for it.
 */
package com.zalbenor.voicechanger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A clickable view that draws the drawable registered for its current status (0 at first). A
 * disabled button keeps its status, is drawn faded and ignores clicks.
 */
public class DrawableStatusButton extends View {

    /**
     * Keys are status numbers, and registering the same status twice replaces the earlier
     * drawable.
     */
    final SparseArray<Drawable> drawables = new SparseArray<>();
    int status = 0;

    public DrawableStatusButton(Context context) {
        this(context, null);
    }

    public DrawableStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setStatusDrawable(int status, Drawable drawable) {
        drawables.put(status, drawable);
        invalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    /**
     * setEnabled is not overridden, so only this method changes the alpha as well; calling
     * setEnabled directly leaves the fade as it was.
     */
    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
        setAlpha(disabled ? 0.35f : 1f);
    }

    @Override
    public boolean performClick() {
        // A disabled button returns false without running its listeners.
        return isEnabled() && super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // SparseArray.get returns null for a status that was never registered, and then nothing is
        // drawn.
        Drawable d = drawables.get(status);
        if (d != null) {
            d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            d.draw(canvas);
        }
    }
}
