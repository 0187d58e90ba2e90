package com.android.billingclient.api;

// Stand-in for the Play Billing client's SkuDetails (not served): a product's id and type.

public class SkuDetails {

    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
