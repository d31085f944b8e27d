/*
 * Checks InAppBilling's static query and purchase calls against a freshly set-up IkeActivity. Each
 * test makes a call and idles the main looper so that posted work runs. It then checks what
 * reached native code through NativeLog, and the store launch through Robolectric's activity
 * shadow.
 */
package com.zalterex.ike.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalterex.ike.IkeActivity;
import com.zalterex.ike.NativeLog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

	private IkeActivity activity;

	@Before
	public void launch() {
		// the billing instance is kept for the process, as the app keeps it
		InAppBilling.mHandler = null;
		activity = Robolectric.buildActivity(IkeActivity.class).setup().get();
	}

	@Test
	public void queryBeforeSetupEndsReportsEachSkuAndNoPurchase() {
		InAppBilling.querySkusDetails("key", new String[] { "gem", "coin" });
		shadowOf(Looper.getMainLooper()).idle();
		// The item info lists the count first and then each SKU in request order: 2, then gem and
		// coin.
		assertEquals(List.of("onInAppItemsInfo(2: gem, coin)"), NativeLog.calls("onInAppItemsInfo"));
		assertEquals(List.of("onInAppPurchasesInfo(0)"), NativeLog.calls("onInAppPurchasesInfo"));
	}

	@Test
	public void purchaseBeforeSetupEndsLaunchesAndOnlyAPaidResultIsReported() {
		InAppBilling.requestSkuPurchase("key", "gem");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		// Only results that come back with request code 10001 are treated as billing results; the
		// call with code 5 below goes elsewhere.
		assertEquals(10001, store.requestCode);
		assertEquals("gem", store.intent.getStringExtra(IabHelper.EXTRA_SKU));

		// Neither a cancel nor an OK without purchase data reports anything, which the emptiness
		// check below confirms.
		shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent());
		// another request code goes on to Facebook's handling
		activity.onActivityResult(5, Activity.RESULT_OK, null);
		assertTrue(NativeLog.calls("onInAppPurchasesInfo").isEmpty());
		// -1 is Activity.RESULT_OK, so the line shows the code-5 result reached the Facebook path
		// untouched.
		assertTrue(NativeLog.lines("JIKE").contains("Session on result 5 result -1"));

		// Only an OK result whose data carries purchase JSON is reported, here as one purchase of
		// gem.
		Intent paid = new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA,
				"{\"productId\":\"gem\",\"orderId\":\"1\"}");
		shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, paid);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("onInAppPurchasesInfo(1: gem)"), NativeLog.calls("onInAppPurchasesInfo"));
	}
}
