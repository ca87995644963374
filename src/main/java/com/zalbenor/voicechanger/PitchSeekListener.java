/*
 * Maps seek-bar progress linearly to semitones on neutralEffect: progress 75 gives 0, 0 gives -12
 * and 150 gives +12. Every change applies, whether it comes from the user or from code.
 */
package com.zalbenor.voicechanger;

import android.widget.SeekBar;

/** Updates the neutral-effect pitch as the pitch seek bar is dragged. */
class PitchSeekListener implements SeekBar.OnSeekBarChangeListener {

    final AudioEffectActivity activity;

    PitchSeekListener(AudioEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.neutralEffect.setPitch((progress - 75f) / 75f * 12f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
