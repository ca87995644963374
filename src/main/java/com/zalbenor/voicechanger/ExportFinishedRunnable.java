package com.zalbenor.voicechanger;

import android.view.View;

/** Stops playback, unlocks the grid and hides the progress bar. */
class ExportFinishedRunnable implements Runnable {

    final AudioEffectActivity.EffectPlaybackListener holder;

    ExportFinishedRunnable(AudioEffectActivity.EffectPlaybackListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Skipped once another playback has started: an end reported before it must not stop it
        // (isFinished() reports the pipeline's end).
        if (!holder.activity.audioPlayer.isFinished()) {
            return;
        }
        holder.activity.stopPlayback();
        // The grid is unlocked before the refresh so the redraw reflects it. The progress
        // bar is hidden last.
        holder.activity.effectAdapter.setLocked(false);
        holder.activity.effectAdapter.notifyDataSetChanged();
        holder.activity.progressBar.setVisibility(View.GONE);
    }
}
