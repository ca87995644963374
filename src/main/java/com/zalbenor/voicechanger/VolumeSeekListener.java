/*
 * Maps the volume seek bar onto the music stream volume as the user drags it.
 */
package com.zalbenor.voicechanger;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    VolumeSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,
                                  int progress, boolean fromUser) {

        // Only user drags change the volume, so progress set from code does not write back to the
        // stream. The bar's maximum must not exceed the stream's highest volume index.
        if (fromUser) {
            
            final AudioManager audioManager =
                    (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            
            // Progress is used directly as the volume index.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    final MainActivity activity;
}
