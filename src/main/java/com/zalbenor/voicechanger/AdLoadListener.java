package com.zalbenor.voicechanger;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

/** Banner listener of the main screen and the file list. */
class AdLoadListener extends AdListener {

	final Activity activity;

	AdLoadListener(Activity activity) {
		this.activity = activity;
	}
}
