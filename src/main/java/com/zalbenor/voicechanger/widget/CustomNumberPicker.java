package com.zalbenor.voicechanger.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/** NumberPicker whose selection divider can be recoloured. */
public class CustomNumberPicker extends NumberPicker {

    static final int DIVIDER_COLOR = 0xFF4FC3F7;

    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * There is no public setter for the divider drawable, so the private field is replaced. If the
     * field is missing the picker keeps its own divider.
     */
    public void setNumberPickerDividerColor(NumberPicker picker) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(DIVIDER_COLOR));
            picker.invalidate();
        } catch (ReflectiveOperationException | RuntimeException e) {
        }
    }
}
