/*
 * Runs in-app purchases and inventory queries requested by native code through IabHelper, and
 * reports the results back through IkeNative. The static entry points post work to the UI thread.
 * The first request creates the single instance, whose setup is asynchronous, so that request is
 * stored in pending fields and replayed when setup finishes; later requests go straight to the
 * helper. Item and purchase lists are sent to native code while holding the synchronizer object
 * given to the constructor. Purchase results only arrive if the activity forwards onActivityResult
 * to handleActivityResult.
 */
package com.zalterex.ike.inapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zalterex.ike.IkeActivity;
import com.zalterex.ike.IkeNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InAppBilling {
    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
    // single instance used by the static entry points
    static InAppBilling mHandler = null;
    Activity mActivity;
    /**
     * Lock shared with other code through IkeActivity.getSynchronizer. Native reporting happens
     * under it.
     */
    Object mSynchronizer = null;
    IabHelper mHelper;
    // Inventory from library
    Inventory mInventory = null;
    // Inventory we want the library to fetch
    List<String> mAdditionalSkus = new ArrayList<String>();
    /**
     * The pending fields hold requests made before setup finished. The setup callback consumes
     * them.
     */
    boolean infoPending = false;
    boolean buyPending = false;
    String buyItemPending = null;
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("JIKE", "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                // On failure nothing reaches native code, and any earlier cached inventory is
                // kept.
                Log.d("JIKE", "Query inventory failure.");
                return;
            }

            Log.d("JIKE", "Query inventory was successful.");

            // Report the available items and the purchases to native code
            mInventory = inventory;
            synchronized (mSynchronizer) {
                List<SkuDetails> details = mInventory.getAllItems();
                Log.d("JIKE", "Reporting " + String.valueOf(details.size()) + " inventory");
                IkeNative.onInAppItemsInfo(details.toArray(new SkuDetails[details.size()]));

                List<Purchase> pdetails = mInventory.getAllPurchases();
                IkeNative.onInAppPurchasesInfo(pdetails.toArray(new Purchase[pdetails.size()]));
            }
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("JIKE", "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.d("JIKE", "Purchase error: " + result + ", purchase: " + purchase);
                return;
            } else if (mInventory == null) {
                // With nothing cached, a full query follows, so native code receives both items
                // and purchases from one result.
                Log.d("JIKE", "Purchase ok but no inventory yet, asking for whole inventory");
                mHelper.queryInventoryAsync(true, mAdditionalSkus, mGotInventoryListener);
            } else {
                // The new purchase is added to the cache and the whole purchase list is resent,
                // not just the new one.
                mInventory.addPurchase(purchase);
                Log.d("JIKE", "Purchase successful.");
                synchronized (mSynchronizer) {
                    List<Purchase> details = mInventory.getAllPurchases();
                    IkeNative.onInAppPurchasesInfo(details.toArray(new Purchase[details.size()]));
                }
            }
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener
            = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("JIKE", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Only logs the outcome; nothing is reported to native code.
            if (result.isSuccess()) {
                Log.d("JIKE", "Consumption successful. Provisioning.");
            } else {
                Log.d("JIKE", "Error while consuming:");
            }
            Log.d("JIKE", "End consumption flow.");
        }
    };

    public InAppBilling(Activity act, Object synchronizer, String key) {
        mSynchronizer = synchronizer;
        // The constructor registers itself as the static instance, so the static entry points
        // always use the latest one built.
        mHandler = this;
        mActivity = act;

        mHelper = new IabHelper(mActivity, key);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("JIKE", "Starting IAB helper setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("JIKE", "IAB helper setup finished.");

                // After a failed setup, the pending requests are never replayed and native code
                // gets no answer.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.w("JIKE", "IAB helper setup error " + result.toString());
                    return;
                } else {
                    // A stored info query and a stored purchase can both be served in one setup
                    // callback: the query starts first, then the purchase flow.
                    if (infoPending) {
                        infoPending = false;
                        Log.d("JIKE", "Starting query delayed info");
                        mHandler.mHelper
                                .queryInventoryAsync(true, mAdditionalSkus, mGotInventoryListener);
                    }
                    if (buyPending) {
                        buyPending = false;
                        Log.d("JIKE", "requesting delayed sku purchase on ui thread "
                                + buyItemPending);
                        mHandler.mHelper
                                .launchPurchaseFlow(mHandler.mActivity, buyItemPending, RC_REQUEST,
                                        mHandler.mPurchaseFinishedListener);
                        buyItemPending = null;
                    }
                }
            }
        });
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // With no instance yet, the caller is told the result was not handled.
        if (mHandler == null)
            return false;
        else
            return mHandler.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always returns true at once; the outcome reaches native code only through the listeners. The
     * key is used only when the first instance is created.
     */
    public static boolean requestSkuPurchase(final String key, final String sku) {
        Runnable request_skupurchase = new Runnable() {
            public void run() {
                if (mHandler == null) {
                    mHandler = new InAppBilling(IkeActivity.ikeActivity(),
                            IkeActivity.getSynchronizer(), key);
                    mHandler.buyPending = true;
                    mHandler.buyItemPending = sku;
                } else {
                    Log.d("JIKE", "requestin sku purchase on ui thread " + sku);
                    mHandler.mHelper.launchPurchaseFlow(mHandler.mActivity, sku, RC_REQUEST, mHandler
                            .mPurchaseFinishedListener);
                }
            }
        };

        IkeActivity.ikeActivity().runOnUiThread(request_skupurchase);
        return true;
    }

    public static boolean querySkusDetails(final String key, final String[] skus) {
        Runnable request_details = new Runnable() {
            public void run() {
                if (mHandler == null) {
                    // the query runs once setup has finished
                    mHandler = new InAppBilling(IkeActivity.ikeActivity(),
                            IkeActivity.getSynchronizer(), key);
                    // Arrays.asList gives a fixed-size list backed by the caller's array.
                    mHandler.mAdditionalSkus = Arrays.asList(skus);
                    mHandler.infoPending = true;
                } else {
                    Log.d("JIKE", "requesting sku info on ui thread " + skus);
                    mHandler.mAdditionalSkus = Arrays.asList(skus);
                    // Each call replaces the previous list of skus, so a later purchase with no
                    // inventory cached queries only the latest ones.
                    mHandler.mHelper.queryInventoryAsync(true, mHandler.mAdditionalSkus, mHandler
                            .mGotInventoryListener);
                }
            }
        };

        IkeActivity.ikeActivity().runOnUiThread(request_details);
        return true;
    }
}
