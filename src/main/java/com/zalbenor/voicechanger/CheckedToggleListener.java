package com.zalbenor.voicechanger;

import android.widget.CompoundButton;

class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {
    CheckedToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBoxView, boolean enabled) {

        // A checked box plays the changed voice back, so mute is the inverse.
        activity.monitorPlayer.setMuted(!enabled);
    }

    final MainActivity activity;
}
