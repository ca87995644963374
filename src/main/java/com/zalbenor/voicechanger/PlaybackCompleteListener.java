package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.engine.PlaybackListener;

/** Listens for playback completion and resets the play button. */
class PlaybackCompleteListener implements PlaybackListener {

    final PlayToggleClickListener holder;

    PlaybackCompleteListener(PlayToggleClickListener holder) {
        this.holder = holder;
    }

    /** Posts a runnable that stops playback and resets the play button. */
    @Override
    public void onFinished() {
        // Posted through effectGrid so the view changes run on the UI thread, whichever thread
        // reports completion.
        holder.activity.effectGrid.post(new StopPlaybackRunnable(this));
    }

    /**
     * Position updates are ignored.
     */
    @Override
    public void onPosition(long time) {

    }
}
