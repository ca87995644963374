package com.zalbenor.voicechanger;

/** Stops playback and clears the item's playing state. */
class ResetItemRunnable implements Runnable {

    final AudioEffectActivity.StatusPlaybackListener holder;

    ResetItemRunnable(AudioEffectActivity.StatusPlaybackListener holder) {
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
        holder.button.setStatus(1);
        // Cleared before notifyDataSetChanged so the list redraws without the playing mark; status
        // 1 is the idle button state.
        holder.item.active = false;
        holder.activity.effectAdapter.notifyDataSetChanged();
    }
}
