/*
 * Spaces out interstitial ads: a single shared instance counts calls to requestAd, and every
 * MyApp.AD_INTER_COUNT-th call loads a new interstitial that shows as soon as it loads, over the
 * context last passed to getInstance.
 */
package com.Telnorex.manager;

import android.content.Context;

import com.Telnorex.master.MyApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterManager {

    private static InterManager instance;

    private Context context;
    /**
     * Not reset by getInstance, so requests from all screens add to the same count.
     */
    private long count;

    public static InterManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterManager();
        }
        // The interstitial shows over the screen that asks for it.
        instance.context = context;
        return instance;
    }

    public void requestAd() {
        // Remote config's ad_inter_count: one interstitial every that many requests.
        if (++count < MyApp.AD_INTER_COUNT) {
            return;
        }
        count = 0;

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
