package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad listener. */
public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The ad failed to load, with an error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }
}
