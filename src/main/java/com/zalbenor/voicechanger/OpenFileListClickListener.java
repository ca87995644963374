/*
 * Click handler for AudioEffectActivity. Playback is stopped first so the effect audio does not
 * keep playing once FileListActivity is in front.
 */
package com.zalbenor.voicechanger;

import android.content.Intent;
import android.view.View;

/** Stops playback and opens the file list screen. */
class OpenFileListClickListener implements View.OnClickListener{

    final AudioEffectActivity activity;

    OpenFileListClickListener(AudioEffectActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopPlayback();
        Intent intent = new Intent(activity, FileListActivity.class);
        activity.startActivity(intent);
    }
}
