// Stand-in for Google Play Billing (not served; it needs the Play Store).
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;

    /**
     * The library's constructor takes the product's JSON, not its id.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
