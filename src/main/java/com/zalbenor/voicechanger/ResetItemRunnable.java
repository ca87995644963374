package com.zalbenor.voicechanger;

/** Stops playback and clears the item's playing state. */
class ResetItemRunnable implements Runnable {

    final AudioEffectActivity.StatusPlaybackListener holder;

    ResetItemRunnable(AudioEffectActivity.StatusPlaybackListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.stopPlayback();
        holder.button.setStatus(1);
        // Cleared before notifyDataSetChanged so the list redraws without the playing mark; status
        // 1 is the idle button state.
        holder.item.active = false;
        holder.activity.effectAdapter.notifyDataSetChanged();
    }
}
