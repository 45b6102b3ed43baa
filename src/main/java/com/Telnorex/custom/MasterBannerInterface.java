/*
 * Contract for a banner ad held in a LinearLayout: init first, then loading, visibility, pause and
 * resume, and destroy, with loading state reported through the callback.
 */
package com.Telnorex.custom;

import android.app.Activity;
import android.widget.LinearLayout;

public interface MasterBannerInterface {

    void init(Activity activity, LinearLayout ad, AdLoadingCallBack callBack);

    void loadAd();

    void setPubVisible(boolean visible);

    void destroyAd();

    void onPause();

    void onResume();

    interface AdLoadingCallBack {
        void setLoading(boolean b);
    }
}
