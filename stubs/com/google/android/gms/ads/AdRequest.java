// Stand-in for the Google Mobile Ads request: an empty request built the way the screens build it.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
