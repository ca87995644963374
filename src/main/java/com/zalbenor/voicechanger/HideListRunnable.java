package com.zalbenor.voicechanger;

import android.view.View;

/** Stops playback, exits selection mode and hides the progress bar. */
class HideListRunnable implements Runnable {

    final AudioEffectActivity.EffectPlaybackListener holder;

    HideListRunnable(AudioEffectActivity.EffectPlaybackListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.stopPlayback();
        // Selection mode is turned off before the refresh so the redraw reflects it. The progress
        // bar is hidden last.
        holder.activity.effectAdapter.setLocked(false);
        holder.activity.effectAdapter.notifyDataSetChanged();
        holder.activity.progressBar.setVisibility(View.GONE);
    }
}
