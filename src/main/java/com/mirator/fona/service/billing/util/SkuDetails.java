package com.mirator.fona.service.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of one product (SKU), read from Google Play's JSON.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject json = new JSONObject(jsonSkuDetails);
        mSku = json.optString("productId");
        mPrice = json.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    /** The formatted price, including its currency. */
    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mJson;
    }
}
