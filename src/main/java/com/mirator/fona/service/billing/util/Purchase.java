/*
 * Parses the signed purchase JSON once in the constructor and keeps the raw text for toString; a
 * malformed string throws JSONException, which IabHelper reports as a bad response.
 */
package com.mirator.fona.service.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase JSON that Google Play signs.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mOrderId = json.optString("orderId");
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        // Reads token and falls back to purchaseToken. Missing fields become empty strings through
        // optString, so the getters do not return null for them.
        mToken = json.optString("token", json.optString("purchaseToken"));
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    /** The payload given to launchPurchaseFlow, here "userId;...". */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo: " + mOriginalJson;
    }
}
