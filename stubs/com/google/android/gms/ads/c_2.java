package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad request. */
public class c_2 {

    public static class a {
        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
