/*
 * Banner ad kept in an AdView that is added to the caller's LinearLayout. init must run first: it
 * creates the view and stores the container and the callback that every other method uses. The
 * callback hears setLoading(false) when a load succeeds, when it fails, and when the ad is
 * destroyed.
 */
package com.Telnorex.custom;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DfpBannerInterface implements MasterBannerInterface {

    private LinearLayout ad;
    private AdView adView;
    private AdLoadingCallBack callBack;

    @Override
    public void init(Activity activity, LinearLayout ad, AdLoadingCallBack callBack) {
        this.ad = ad;
        this.callBack = callBack;
        adView = new AdView(activity);
        // Either way the load has ended.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                DfpBannerInterface.this.callBack.setLoading(false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                DfpBannerInterface.this.callBack.setLoading(false);
            }
        });
        // The container then holds the banner; setPubVisible hides or shows the whole container
        // rather than the AdView.
        ad.addView(adView);
    }

    @Override
    public void loadAd() {
        // Each call sends a new request; its end is reported through the listener set in init.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void setPubVisible(boolean visible) {
        // GONE also frees the space in the layout, so the content around it moves into the place
        // of the banner.
        ad.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void destroyAd() {
        ad.removeView(adView);
        adView.destroy();
        // A destroyed view reports nothing more, so a load in flight ends here.
        callBack.setLoading(false);
    }

    @Override
    public void onPause() {
        adView.pause();
    }

    @Override
    public void onResume() {
        adView.resume();
    }
}
