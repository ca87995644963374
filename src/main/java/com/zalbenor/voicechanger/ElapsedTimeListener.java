/*
 * Measures elapsed time from MainActivity's clock since construction on each position callback. It
 * stores the result in the activity's position field and posts a TimeDisplayTask to show it.
 */
package com.zalbenor.voicechanger;

import com.zalbenor.voicechanger.engine.PlaybackListener;

class ElapsedTimeListener implements PlaybackListener {
    final MainActivity activity;
    private long startTimeMs;

    ElapsedTimeListener(MainActivity owner) {
        activity = owner;
        startTimeMs = activity.currentTimeMicros();
    }

    @Override
    public void onPosition(long currentMicros) {
        activity.position = activity.currentTimeMicros() - startTimeMs;

        activity.statusView.post(new TimeDisplayTask(this));
    }

    @Override
    public void onFinished() {
    }
}
