/* Stand-in for the mobile ads SDK (see MobileAds): a full-screen ad that never loads, so show() has nothing to show. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad ever loads here, so the listener is never called. */
    public void setAdListener(AdListener adListener) {
    }

    /** There is no ad network here, so the request never loads an ad. */
    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
