package com.talletor.slideshowmaker.MovieMaker.eclass;

import android.content.Context;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

/** The screen's size, which sizes the ads, and the interstitial ad. */
public class AdManager {
    public static int screenWidth;
    public static int screenHeight;
    public static h interstitialAd;

    /** Asks for an interstitial ad of the given unit. */
    public static void loadInterstitial(String unitId, Context context) {
        interstitialAd = new h(context);
        interstitialAd.a(unitId);
        interstitialAd.a(new c_2.a().a());
    }
}
