package com.android.billingclient.api;

// Stand-in for the Play Billing client's PurchasesUpdatedListener (not served).

import android.support.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, @Nullable List<Purchase> purchases);
}
