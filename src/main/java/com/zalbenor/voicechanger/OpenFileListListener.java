/*
 * Handles the button that opens the recordings list by stopping playback, setting the main
 * screen's status back to NONE, refreshing its buttons and then starting FileListActivity.
 */
package com.zalbenor.voicechanger;

import android.content.Intent;
import android.view.View;

class OpenFileListListener implements View.OnClickListener {
    OpenFileListListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View playButton) {

        activity.stopPlayback();

        activity.status = MainActivity.WorkStatus.NONE;
        activity.updateButtons();

        final Intent intent = new Intent(activity, FileListActivity.class);
        activity.startActivity(intent);
    }

    final MainActivity activity;
}
