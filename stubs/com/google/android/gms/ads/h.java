package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial ad, which is not rebuilt here: no ad ever loads, so
 * none shows.
 */
public class h {
    public final State a = new State();
    private a_2 listener;

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String unitId) {
    }

    /** Loads an ad: there is none, so the listener hears that the request failed. */
    public void a(c_2 request) {
        if (listener != null) {
            listener.a(3);
        }
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Shows the ad, when one is loaded. */
    public void a() {
    }

    public static final class State {
        /** Whether an ad is loaded. */
        public boolean a() {
            return false;
        }
    }
}
