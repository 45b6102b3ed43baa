// Stand-in for Google Play Billing's purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;

    /**
     * Takes a SKU, whereas the library's Purchase is built from purchase JSON and a signature.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    // The stand-in store holds completed purchases only.
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
