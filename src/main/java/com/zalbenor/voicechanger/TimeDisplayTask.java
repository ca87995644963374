/*
 * Run through statusView.post on the UI thread, it divides the owner activity's position by 1E06,
 * formats it with formatTime and shows it in statusView.
 */
package com.zalbenor.voicechanger;

class TimeDisplayTask implements Runnable {
    final ElapsedTimeListener owner;

    TimeDisplayTask(ElapsedTimeListener listener) {
        owner = listener;
    }

    @Override
    public void run() {
        owner.activity.statusView.setText(owner.activity.formatTime(owner.activity.position
                / 1E06));
    }
}
