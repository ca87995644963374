// Stand-in for the Google Mobile Ads listener: the app's listeners extend it; no ad calls it here.
package com.google.android.gms.ads;

public abstract class AdListener {
}
