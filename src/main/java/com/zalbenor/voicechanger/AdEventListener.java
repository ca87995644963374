package com.zalbenor.voicechanger;

import com.google.android.gms.ads.AdListener;

/** Banner listener of the effects screen. */
class AdEventListener extends AdListener {

	final AudioEffectActivity activity;

	AdEventListener(AudioEffectActivity activity) {
		this.activity = activity;
	}
}
