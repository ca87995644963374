// Stand-in for the Google Mobile Ads entry point: initialising it does nothing, as no ads are served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String appId) {
	}
}
