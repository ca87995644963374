/*
 * Uses the picker's current value as an index into voiceOptions and hands that option's semitone
 * shift to pitchRange, so the picker's range must stay within the array.
 */
package com.zalbenor.voicechanger;

import android.widget.NumberPicker;

class PickerValueListener implements NumberPicker.OnValueChangeListener {
    PickerValueListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        final float value = activity.voiceOptions[picker.getValue()].getSemitones();

        activity.pitchRange.setPitch(value);
    }

    final MainActivity activity;
}
