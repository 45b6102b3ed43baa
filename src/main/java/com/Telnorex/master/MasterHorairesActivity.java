/*
 * Abstract base for screens that host a banner ad, an options menu and entry points for the
 * donation purchase and interstitial ads. Subclasses call init() once their layout is set, which
 * finds the ad container and registers the restore receiver. The banner object is created lazily
 * by loadPub, receives pause and resume from the lifecycle, and is destroyed when the favourite
 * controls are hidden or the activity ends. Menu selections are matched by title and turned into
 * "ClickRefresh" or "ClickFavoris" broadcasts or into screen changes. The isLoading flag is shared
 * between loadPub and the banner callback.
 */
package com.Telnorex.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.Telnorex.R;
import com.Telnorex.adapter.billing2.BillingManager;
import com.Telnorex.custom.DfpBannerInterface;
import com.Telnorex.custom.MasterBannerInterface;
import com.Telnorex.dialog.DialogChangeLogFragment;
import com.Telnorex.dialog.DialogFragment;
import com.Telnorex.manager.InterManager;
import com.Telnorex.view.PreferencesActivity;

public abstract class MasterHorairesActivity extends MasterApp {

    static final int RC_REQUEST = 10001;

    /**
     * Null until loadPub creates it, and reset to null after a load failure or when the favourite
     * controls are hidden.
     */
    private MasterBannerInterface adObject;
    private LinearLayout conteneur;
    /**
     * Chooses between the filled and outlined star icons for the favourite menu item.
     */
    protected boolean isInFavoris;
    /**
     * Controls whether the refresh and favourite items are added to the menu.
     */
    protected boolean isFavorisVisible;
    /**
     * Blocks a second load while one is in progress: loadPub sets it after loadAd, and the banner
     * callback changes it.
     */
    private boolean isLoading;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On the restore action the banner is hidden, and the singleton is sent an app event.
            if (intent.getAction().equals("SampleAuthorHorairesMeRestore9357")) {

                if(adObject != null) {
                    adObject.setPubVisible(false);
                }

                MyApp.getInstance(context).sendAppEvent();
            }
        }
    };

    protected void init() {
        // Null when the layout has no R.id.ad view, in which case loadPub never calls loadAd.
        conteneur = findViewById(R.id.ad);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter("SampleAuthorHorairesMeRestore9357"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void launchPurchase() {
        // The activity is registered with the billing manager before the "donation" flow is
        // launched on the same instance.
        BillingManager.Companion.getInstance(this).registerForTelnoRex(this);
        BillingManager.Companion.getInstance(this).launchBillingFlow(this, "donation");
    }

    protected void loadPub() {

        // Returns early while a load is in flight, when billing reports that no ads should show,
        // or when remote config disables banners.
        if (isLoading || !BillingManager.Companion.getInstance(this).showAdds() || !MyApp.AD_BANNER_ENABLED) {
            return;
        }

        try {
            isLoading = false;
            // The banner is built once and reused for later loads.
            if(adObject == null) {

                adObject = new DfpBannerInterface();

                adObject.init(this, conteneur, callBack);
            }

            // The load starts only when a container exists, and isLoading stays true until the
            // callback reports otherwise.
            if(conteneur != null && adObject != null && !isLoading) {
                adObject.loadAd();
                isLoading = true;
            }
        }
        catch (Exception e) {
            // Dropping the object after any failure means the next loadPub builds a fresh banner.
            adObject = null;
            e.printStackTrace();
        }
    }


    /**
     * Lets the banner implementation update isLoading, which is what lets loadPub request again.
     */
    private final MasterBannerInterface.AdLoadingCallBack callBack = new MasterBannerInterface.AdLoadingCallBack() {
        @Override
        public void setLoading(boolean b) {
            isLoading = b;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adObject != null) {
            adObject.destroyAd();
        }

        try {
            // The receiver exists only if init() ran, and the IllegalArgumentException raised when
            // it was never registered is caught.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    private void configureMenu(Menu menu)
	{
		// Refresh and favourite only appear after setFavoris or setFavorisVisible(true) has been
		// called.
		if(isFavorisVisible)
		{
			MenuItem refresh = menu.add(getString(R.string.menuRefresh));
			refresh.setIcon(R.drawable.ic_cached_white_24dp);
			MenuItemCompat.setShowAsAction(refresh, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			
			MenuItem favoris = menu.add(R.string.optionFavoris);
			if(isInFavoris)
			{
				favoris.setIcon(R.drawable.ic_star_white_24dp);
			}
			else
			{
				favoris.setIcon(R.drawable.ic_star_border_white_24dp);
			}
			MenuItemCompat.setShowAsAction(favoris, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
	
		MenuItem apropos = menu.add(R.string.optionPropos);
		MenuItem options = menu.add(R.string.optionPrefs);

		// About and Preferences always sit in the overflow menu.
		MenuItemCompat.setShowAsAction(apropos, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		MenuItemCompat.setShowAsAction(options, MenuItemCompat.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		configureMenu(menu);
        return true;
	 }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by title text because they are added without ids, so the strings here
        // must match those in configureMenu.
        if(item.getTitle().equals(getString(R.string.menuRefresh))) {
            sendBroadcast(new Intent("ClickRefresh"));
            return true;
        } else if(item.getTitle().equals(getString(R.string.optionFavoris))) {
            // The extra carries the favourite state as it was before the click, and the receiver
            // decides how to toggle it.
            sendBroadcast(new Intent("ClickFavoris").putExtra("isFavoris", isInFavoris));
            return true;
        }
		if(item.getTitle().equals(getString(R.string.optionPrefs)))
		{
			startActivity(new Intent(this.getApplicationContext(), PreferencesActivity.class));
			return true;
		}
		else if(item.getTitle().equals(getString(R.string.optionPropos)))
		{
			DialogFragment d = DialogChangeLogFragment.newInstance();
			// The dialog is skipped while the activity is finishing, which avoids a fragment
			// transaction on a closing activity.
			if (!isFinishing()) d.show(getSupportFragmentManager(), "dialogChange");

			return true;
		}
		
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adObject != null) {
            adObject.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adObject != null) {
            adObject.onResume();
        }
        super.onResume();
    }

    public void showInter() {
        // An interstitial is requested only when remote config enables it and billing allows ads.
        if(MyApp.AD_INTER_ENABLED && BillingManager.Companion.getInstance(this).showAdds()) {
            InterManager.getInstance(this).requestAd();
        }
    }

    /**
     * Marking the favourite state also makes the favourite controls visible.
     */
    public void setFavoris(boolean fav) {
        this.isInFavoris = fav;

        setFavorisVisible(true);
    }

    public void setFavorisVisible(boolean visible) {
        this.isFavorisVisible = visible;
        // Invalidating the menu makes onCreateOptionsMenu rebuild it with the new visibility and
        // star icon.
        supportInvalidateOptionsMenu();

        if (this.isFavorisVisible) {
            // Showing the controls loads a banner if there is none, and hiding them destroys the
            // banner and nulls it so the next show builds a new one.
            if(adObject == null) {
                loadPub();
            }
        } else {
            if (adObject != null) {
                adObject.destroyAd();
                adObject = null;
            }
        }
    }
}
