package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial ad, which is not rebuilt here: no ad ever loads, so
 * none shows.
 */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
    }

    /** Loads an ad: there is none, so the listener hears that the request failed. */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Shows the ad, when one is loaded. */
    public void show() {
    }

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return false;
    }
}
