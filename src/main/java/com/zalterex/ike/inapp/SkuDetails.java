/*
 * Holds an offered item's type and SKU exactly as passed in, without checking either one.
 */
package com.zalterex.ike.inapp;

/**
 * An item that the store offers: its SKU and its type ("inapp" or "subs").
 */
public class SkuDetails {
    String mItemType;
    String mSku;

    public SkuDetails(String itemType, String sku) {
        mItemType = itemType;
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + mItemType + " " + mSku;
    }
}
