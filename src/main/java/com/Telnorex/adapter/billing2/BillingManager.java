/*
 * Tracks whether the donation in-app product has been bought, from two sources: the purchase query
 * made after each store connection, and the purchase updates the client pushes to this listener.
 * Both feed handlePurchases, which sets the flag once and sends the restore broadcast inside the
 * app. showAdds and showInAppMenu read that same flag. One instance is kept in a static field, and
 * each new instance starts with the flag false until the store's asynchronous answer arrives.
 */
package com.Telnorex.adapter.billing2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Knows the donation purchase only from the store's answers; until one names it, ads and the
 * in-app menu show.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * The product id looked for in each purchase's sku list.
     */
    private static final String SKU_DONATION = "donation";

    /**
     * Replaced whenever a different application context asks, so a fresh manager reconnects and
     * starts with the flag false.
     */
    private static BillingManager instance;

    private final Context context;
    private final BillingClient billingClient;
    /**
     * Only ever set to true; nothing in this class sets it back to false.
     */
    private boolean isDonTelnoRexPurchased;

    public static final class Companion {
        public static BillingManager getInstance(Context context) {
            // One manager per application.
            if (instance == null || instance.context != context.getApplicationContext()) {
                instance = new BillingManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    private BillingManager(Context context) {
        this.context = context;
        // setListener(this) routes purchases made or changed later to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        // Connecting in the constructor means the purchase query starts as soon as the manager
        // exists; until it answers, the flag reads false.
        connect();
    }

    // Connects to the store, then asks it for the purchases.
    private void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // When setup fails nothing is queried and nothing here retries, so the flag keeps
                // its value until the next connect.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                handlePurchases(purchases);
                            }
                        }
                    });
                }
            }
        });
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // The flag check makes the broadcast go out once per instance, even when several
            // purchases or repeated queries name the donation; a PENDING purchase is skipped until
            // it turns PURCHASED.
            if (!isDonTelnoRexPurchased && purchase.getSkus().contains(SKU_DONATION)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                isDonTelnoRexPurchased = true;
                // The receiver is not exported: the broadcast names this app's package.
                context.sendBroadcast(new Intent("SampleAuthorHorairesMeRestore9357").setPackage(context.getPackageName()));
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The client may pass a null list even with an OK code, so null is filtered before the
        // loop.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
    }

    public boolean isDonTelnoRexPurchasedSync() {
        return isDonTelnoRexPurchased;
    }

    /**
     * Ads show exactly while no donation is known, so this turns false on the first matching
     * purchase.
     */
    public boolean showAdds() {
        return !isDonTelnoRexPurchased;
    }

    public boolean showInAppMenu() {
        return !isDonTelnoRexPurchased;
    }

    // Asks the store again before a purchase, so one made elsewhere is restored.
    public void registerForTelnoRex(Activity activity) {
        // The activity is not used; the restore check is a new connection followed by the purchase
        // query.
        connect();
    }

    public void launchBillingFlow(Activity activity, String sku) {
        // The returned result is ignored; the purchase outcome arrives later through
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).build());
    }
}
