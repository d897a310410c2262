/*
 * Stand-in for the mobile ads SDK, which no registry here serves, and there is no ad network
 * here: nothing is set up and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
