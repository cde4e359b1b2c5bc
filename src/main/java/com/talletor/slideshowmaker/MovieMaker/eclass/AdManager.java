package com.talletor.slideshowmaker.MovieMaker.eclass;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** The screen's size, which sizes the ads, and the interstitial ad. */
public class AdManager {
    public static int screenWidth;
    public static int screenHeight;
    public static InterstitialAd interstitialAd;

    /** Asks for an interstitial ad of the given unit. */
    public static void loadInterstitial(String unitId, Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
