package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.audio.AudioFile;

/** Forwards the rename dialog's results to the audio file. */
class RecordActionListener implements RenameDialog.OnRenameListener {

    final AudioEffectActivity activity;

    RecordActionListener(AudioEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(AudioFile file) {
        // Reached from the delete button; it resets the file.
        file.reset();
    }

    @Override
    public void onRenamed(AudioFile file, String name) {
        // Reached from the save button with the entered name.
        file.open(name);
    }
}
