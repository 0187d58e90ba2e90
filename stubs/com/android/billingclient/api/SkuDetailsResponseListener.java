package com.android.billingclient.api;

// Stand-in for the Play Billing client's SkuDetailsResponseListener (not served).

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList);
}
