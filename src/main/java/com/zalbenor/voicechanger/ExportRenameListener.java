package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.audio.AudioFile;

/** Forwards the rename dialog's results to the audio file. */
class ExportRenameListener implements RenameDialog.OnRenameListener {

    final AudioEffectActivity activity;

    ExportRenameListener(AudioEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleted(AudioFile file) {
        // Reached from the delete button; it deletes the file.
        file.delete();
    }

    @Override
    public void onRenamed(AudioFile file, String name) {
        // Reached from the save button with the entered name.
        file.rename(name);
    }
}
