package com.zalbenor.voicechanger;

import android.view.View;

/** Stops playback and finishes the effect screen when triggered. */
class StopAndFinishClickListener implements View.OnClickListener {

    final AudioEffectActivity activity;

    StopAndFinishClickListener(AudioEffectActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Playback is stopped before finishing so it does not continue after the screen closes.
        activity.stopPlayback();
        activity.finish();
    }
}
