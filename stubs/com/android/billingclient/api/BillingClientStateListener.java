package com.android.billingclient.api;

// Stand-in for the Play Billing client's BillingClientStateListener (not served).

public interface BillingClientStateListener {

    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
