// Stand-in for the interstitial ad of the ads SDK. No ad server stands behind it, so it is never
// loaded and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
