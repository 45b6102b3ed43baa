// Stand-in for the Google Mobile Ads SDK's banner view: it has no ads to give, every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // The network's answer comes later, on the main thread: no fill.
    public void loadAd(AdRequest adRequest) {
        // This fails with no fill even when no ad size or ad unit id is set, where the SDK's
        // loadAd throws.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    // No ad ever shows, so there is nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    // With no ad loaded the banner takes no room.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void destroy() {
        adListener = null;
    }
}
