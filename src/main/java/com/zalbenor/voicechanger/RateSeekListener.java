/*
 * Maps progress to neutralEffect's rate at 1% per step around 50: progress 50 gives 1.0, 0 gives
 * 0.5 and 80 gives 1.3. Changes made from code apply too, since fromUser is not checked.
 */
package com.zalbenor.voicechanger;

import android.widget.SeekBar;

/** Updates the neutral-effect playback rate as the rate seek bar is dragged. */
class RateSeekListener implements SeekBar.OnSeekBarChangeListener {

    final AudioEffectActivity activity;

    RateSeekListener(AudioEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.neutralEffect.setRate((float)(1.0 + (progress - 50) * 0.01));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
