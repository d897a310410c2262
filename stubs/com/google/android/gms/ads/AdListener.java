/* Stand-in for the mobile ads SDK (see MobileAds): with no ad network, onAdLoaded is never called. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
