package com.zalbenor.voicechanger;

import android.widget.CompoundButton;

class CheckedToggleListener implements CompoundButton.OnCheckedChangeListener {
    CheckedToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBoxView, boolean enabled) {

        // A checked box means the effect is applied, so bypass is the inverse.
        activity.effectSettings.setMuted(!enabled);
    }

    final MainActivity activity;
}
