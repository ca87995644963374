/*
 * Toggles recording on the main screen. While recording, a tap stops playback, resets the status
 * and opens AudioEffectActivity. Otherwise it routes the recorder into the player, points the
 * recorder at tempFiles, rewinds an open player and starts playback with status RECORDING.
 */
package com.zalbenor.voicechanger;

import android.content.Intent;
import android.view.View;

class RecordButtonListener implements View.OnClickListener {
    RecordButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View recordButton) {
        
        if (activity.status == MainActivity.WorkStatus.RECORDING) {
            
            activity.stopPlayback();
            
            activity.status = MainActivity.WorkStatus.NONE;
            activity.updateButtons();

            final Intent intent = new Intent(activity, AudioEffectActivity.class);
            activity.startActivity(intent);
        } else {

            activity.stopPlayback();

            // Re-connect the player and recorder
            activity.player.setSource(activity.recorder);
            activity.recorder.setHandler(activity.tempFiles);
                        
            try {
                if (activity.player.isOpen()) {
                    
                    // An interrupted rewind is only printed, and recording still starts.
                    activity.player.seek(0L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            activity.togglePlayback();
            // The status is set before updateButtons so the buttons show the recording state.
            activity.status = MainActivity.WorkStatus.RECORDING;
            activity.updateButtons();
        }
    }

    final MainActivity activity;
}
