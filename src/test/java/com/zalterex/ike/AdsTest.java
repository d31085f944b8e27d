/*
 * Checks the activity's ads under Robolectric: the banner laid out below the GL view, the
 * interstitial and how Back handles it, and that turning off a manifest meta-data flag leaves no
 * interstitial. Outcomes are read from the log through NativeLog and from the dialogs shown.
 */
package com.zalterex.ike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void bannerSitsBelowTheGlViewAndItsRequestEnds() {
		IkeActivity activity = Robolectric.buildActivity(IkeActivity.class).setup().get();
		// Running the main looper lets the banner's ad request end, so its failure line is logged
		// before the assertion reads it.
		shadowOf(Looper.getMainLooper()).idle();

		// a 470 dp high screen at mdpi: a smart banner is 50 dp, 50 px
		int display = activity.getWindowManager().getDefaultDisplay().getHeight();
		assertEquals(display - 50, activity.mGLView.getLayoutParams().height);
		ViewGroup layout = (ViewGroup) activity.mGLView.getParent();
		assertSame(activity.mGLView, layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof AdView);
		assertEquals(50, layout.getChildAt(1).getLayoutParams().height);
		assertTrue(NativeLog.lines("JIKE").contains("failed to receive ad (NO_FILL)"));
	}

	@Test
	public void interstitialShowsAndBackClosesItFirst() {
		IkeActivity activity = Robolectric.buildActivity(IkeActivity.class).setup().get();
		assertTrue(IkeActivity.adsEnabled());
		IkeActivity.showInterstitial();
		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());

		// The first Back only dismisses the interstitial; the activity finishes on the second.
		activity.onBackPressed();
		assertFalse(interstitial.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutChartboostShowTheGameHasNoInterstitial() {
		// The flag goes into the application meta-data before the activity is built, so setup
		// already sees it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData.putBoolean("chartboost.show", false);
		Robolectric.buildActivity(IkeActivity.class).setup();
		assertFalse(IkeActivity.adsEnabled());
		IkeActivity.showInterstitial();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}
}
