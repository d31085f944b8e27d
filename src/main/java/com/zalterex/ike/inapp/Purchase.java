/*
 * Parses one purchase JSON string and keeps the raw text alongside the SKU and order id read from
 * it.
 */
package com.zalterex.ike.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its purchase JSON: the SKU (productId) and the order id.
 */
public class Purchase {
    String mOriginalJson;
    String mSku;
    String mOrderId;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // getString throws JSONException when productId is absent, so a built Purchase always has
        // a SKU. optString answers an empty string when orderId is missing.
        mSku = json.getString("productId");
        mOrderId = json.optString("orderId");
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOrderId + " " + mSku;
    }
}
