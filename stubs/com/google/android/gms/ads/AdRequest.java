package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad request. */
public class AdRequest {
    /** The error code of a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
