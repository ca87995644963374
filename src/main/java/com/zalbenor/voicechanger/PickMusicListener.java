/*
 * Opens the system picker over audio in the shared external media store; the chosen item comes
 * back to MainActivity's onActivityResult under request code 1.
 */
package com.zalbenor.voicechanger;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

class PickMusicListener implements View.OnClickListener {
    PickMusicListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View playButton) {

        final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(pickIntent, 1);
    }

    final MainActivity activity;
}
