/*
 * Forwards the rename dialog's two outcomes from the main screen to the given audio file, deleting
 * it or renaming it.
 */
package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.audio.AudioFile;

class RecordingRenameListener implements RenameDialog.OnRenameListener {
    RecordingRenameListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleted(AudioFile selected) {

        // Deletion acts on the AudioFile the dialog passes in, not on any state held by the
        // activity.
        selected.delete();
    }

    /**
     * The new name is passed straight to the file's rename().
     */
    @Override
    public void onRenamed(AudioFile selected, String newName) {

        selected.rename(newName);
    }

    final MainActivity activity;
}
