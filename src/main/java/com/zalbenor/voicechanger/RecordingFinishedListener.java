package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.audio.AudioFile;

/** Schedules the share dialog on the main thread when the audio file reports back. */
class RecordingFinishedListener implements AudioFile.Listener {

    final AudioEffectActivity activity;

    RecordingFinishedListener(AudioEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed(AudioFile file) {
        // Posted through effectGrid so the dialog is shown on the UI thread, whichever thread
        // calls onClosed.
        activity.effectGrid.post(new ShowShareDialogRunnable(this, file));
    }
}
