/*
 * Collects the offered items and the purchases in two maps keyed by SKU. Package code fills them,
 * and callers read them through the list getters.
 */
package com.zalterex.ike.inapp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items that the store offers and the purchases that it holds, each by SKU.
 */
public class Inventory {
    /**
     * LinkedHashMap keeps insertion order, so items come back in the order they were added. Adding
     * a SKU again replaces its entry but keeps its first position.
     */
    Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    /**
     * A new list is made on each call, so callers can change it without touching the maps.
     */
    public List<SkuDetails> getAllItems() {
        return new ArrayList<SkuDetails>(mSkuMap.values());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }
}
