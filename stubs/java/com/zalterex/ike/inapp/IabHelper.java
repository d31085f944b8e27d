/*
 * Setup here always succeeds without binding to the billing service, and no call checks it has
 * finished, unlike the real helper.
 */
package com.zalterex.ike.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play's in-app billing service and its helper, which are not rebuilt here.
 * It answers unpaid: the store never reports an item bought by itself. A purchase is only the
 * result that reaches handleActivityResult with the store's purchase data (INAPP_PURCHASE_DATA).
 * It has no catalogue, so it makes up no price or title.
 */
public class IabHelper {
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String ACTION_PURCHASE = "com.zalterex.ike.inapp.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    final String mSignatureBase64;
    boolean mDebugLog = false;
    final Handler mHandler = new Handler(Looper.getMainLooper());
    final List<Purchase> mPurchases = new ArrayList<Purchase>();
    int mRequestCode = -1;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Activity activity, String base64PublicKey) {
        // The key is only stored; no purchase signature is verified against it, unlike the real
        // helper.
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        mHandler.post(() -> {
            Inventory inventory = new Inventory();
            if (querySkuDetails && moreSkus != null) {
                for (String sku : moreSkus) {
                    inventory.addSkuDetails(new SkuDetails("inapp", sku));
                }
            }
            for (Purchase purchase : mPurchases) {
                inventory.addPurchase(purchase);
            }
            listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
        });
    }

    /** Starts the store's purchase screen, an Intent that names the SKU, for result. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        logDebug("Launching purchase flow for " + sku);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        // Starts a plain Intent, where the real helper starts the PendingIntent from getBuyIntent.
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /** Answers false for another request code; else tells the purchase listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        // Every non-OK result counts as a cancel here; the real helper also reads RESPONSE_CODE
        // and gives -1006 for other results.
        if (resultCode != Activity.RESULT_OK) {
            mPurchaseListener.onIabPurchaseFinished(
                    new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (purchaseData == null) {
            mPurchaseListener.onIabPurchaseFinished(
                    new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data."), null);
        } else {
            try {
                Purchase purchase = new Purchase(purchaseData);
                mPurchases.add(purchase);
                mPurchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            } catch (JSONException e) {
                mPurchaseListener.onIabPurchaseFinished(
                        new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
            }
        }
        return true;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
