package com.zalbenor.voicechanger;

import android.view.View;

import com.zalbenor.voicechanger.widget.DrawableStatusButton;

/**
 * Toggles playback with the neutral effect. Pauses or resumes it when it is
 * already the active effect, otherwise stops the current playback and starts
 * the neutral one.
 */
class PlayToggleClickListener implements View.OnClickListener {

    final AudioEffectActivity activity;
    final DrawableStatusButton button;

    PlayToggleClickListener(AudioEffectActivity activity, DrawableStatusButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Only this branch pauses or resumes. Any other effect means a different playback is
        // active, and it is replaced.
        if (activity.audioPlayer.getEffect() == activity.neutralEffect) {
            // isRunning() returning true is treated as a live session; false starts fresh
            // playback.
            if (activity.audioPlayer.isRunning()) {
                try {
                    if (activity.audioPlayer.isPaused()) {
                        activity.audioPlayer.resume();
                        button.setStatus(2);
                    } else {
                        activity.audioPlayer.pause();
                        button.setStatus(1);
                    }
                } catch (InterruptedException e) {

                }
            } else {
                activity.startEffectPlayback(activity.neutralEffect);
                button.setStatus(2);
            }
        } else {
            // switch to another mode
            activity.stopPlayback();
            // Another item's button is reset to 1 so only one button shows playing.
            activity.resetStoppedButton();
            button.setStatus(2);
            // This listener resets the button to 1 when playback finishes.
            activity.audioPlayer.setDelegate(new PlaybackCompleteListener(this));
            activity.startEffectPlayback(activity.neutralEffect);
        }
    }
}
