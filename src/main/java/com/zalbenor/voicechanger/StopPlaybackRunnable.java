package com.zalbenor.voicechanger;

/**
 * Stops playback and resets the play button once the current playback
 * finishes. Posted to the main thread by {@link PlaybackCompleteListener}.
 */
class StopPlaybackRunnable implements Runnable {

    final PlaybackCompleteListener holder;

    StopPlaybackRunnable(PlaybackCompleteListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Skipped once another playback has started: an end reported before it must not stop it
        // (isFinished() reports the pipeline's end).
        if (!holder.holder.activity.audioPlayer.isFinished()) {
            return;
        }
        holder.holder.activity.stopPlayback();
        // Status 1 is the play button's idle state, the same one set when playback pauses.
        holder.holder.button.setStatus(1);
    }
}
