// Stand-in for the Google Mobile Ads SDK's interstitial: it has no ads to give, every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // The network's answer comes later, on the main thread: no fill.
    public void loadAd(AdRequest adRequest) {
        // The SDK's loadAd throws when no ad unit id is set; this still reports no fill.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    // Nothing ever loads, so there is nothing to show.
    public void show() {
    }
}
