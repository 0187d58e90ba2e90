package com.android.billingclient.api;

// Stand-in for the Play Billing client's Purchase (not served): a purchase read from its JSON.

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final JSONObject parsedJson;

    // The signature is not checked.
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public long getPurchaseTime() {
        return parsedJson.optLong("purchaseTime");
    }
}
