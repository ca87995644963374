package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.audio.AudioFile;

class PlayerCallback implements RenameDialog.OnRenameListener {
    PlayerCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(AudioFile selected) {

        selected.reset();
    }

    /**
     * The new name is passed straight to the file's open().
     */
    @Override
    public void onRenamed(AudioFile selected, String newName) {

        selected.open(newName);
    }

    final MainActivity activity;
}
