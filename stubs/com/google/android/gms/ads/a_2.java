package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad listener. */
public class a_2 {
    /** The ad was closed. */
    public void c() {
    }

    /** The ad failed to load, with an error code. */
    public void a(int errorCode) {
    }

    /** The ad loaded. */
    public void a() {
    }
}
