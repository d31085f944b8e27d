/*
 * Checks the activity under Robolectric in several areas. The GL view is laid out first in the
 * content. Lifecycle steps reach the native side in order. Static getters report device facts,
 * folders and screen size. goToURL starts a browser intent, and the yes-no dialog answers the
 * native side with its tag. Device facts are set on Robolectric shadows before the activity is
 * built, and outcomes are read from the log through NativeLog.
 */
package com.zalterex.ike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class IkeActivityTest {

	@Test
	public void startLaysOutTheGlViewAndTheLifecycleReachesTheNativeSide() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer must exist before setup so that configureAccelerometer has a sensor to
		// switch on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<IkeActivity> game = Robolectric.buildActivity(IkeActivity.class).setup();
		IkeActivity activity = game.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The GL view is the first child of the layout that fills the content frame.
		assertSame(activity.mGLView, ((ViewGroup) content.getChildAt(0)).getChildAt(0));

		IkeActivity.configureAccelerometer(true);
		// This runs two rounds of start, resume, pause and stop before destroy, so the native
		// order below shows those steps twice and the accelerometer switched off only during
		// teardown.
		game.pause().stop().restart().resume().pause().stop().destroy();

		// After destroy the GL view no longer listens to the sensor.
		assertFalse(shadowOf(sensors).hasListener(activity.mGLView));
		// assertInOrder allows other lines in between, so only the relative order of these lines
		// matters.
		NativeLog.assertInOrder("Loaded library tamagomonsteregg", "inAppPurchaseBought(pro)",
				"Creating open GL surface", "nativeInit()", "nativeStart()", "nativeResume()",
				"Activating accelerometers", "nativePause()", "nativeStop()", "nativeRestart()",
				"nativeStart()", "nativeResume()", "nativePause()", "nativeStop()",
				"Deactivating accelerometers", "nativeQuit()");
	}

	@Test
	public void deviceFactsAndFiles() {
		ActivityController<IkeActivity> game = Robolectric.buildActivity(IkeActivity.class);
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		// The device configuration is set on the unstarted activity before setup, so the activity
		// sees it when it starts.
		shadowOf((ActivityManager) game.get().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gles2);
		IkeActivity activity = game.setup().get();
		Application app = RuntimeEnvironment.getApplication();

		assertTrue(IkeActivity.openGl2Supported());
		assertSame(activity, IkeActivity.ikeActivity());
		assertSame(app, IkeActivity.getAppContext());
		assertSame(activity.mGLView.getRenderer(), IkeActivity.getSynchronizer());
		assertSame(app.getAssets(), IkeActivity.assets());
		assertEquals(app.getFilesDir().getAbsolutePath(), IkeActivity.internalStorage());
		assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
				IkeActivity.externalStorage());
		assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath(),
				IkeActivity.externalStorageSecondary());
		assertEquals("http://example.com/tamagomonsteregg", IkeActivity.gameUrl());
		// The test expects a 320 by 470 screen, the same 470 height that AdsTest subtracts the
		// banner from.
		assertEquals(320, IkeActivity.screenWidth());
		assertEquals(470, IkeActivity.screenHeight());

		// cameraAvailable gives a new answer after each feature change here, without the activity
		// being rebuilt.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(IkeActivity.cameraAvailable());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertFalse(IkeActivity.cameraAvailable());
	}

	@Test
	public void goToUrlOpensABrowserAddingHttpWhereMissing() {
		IkeActivity activity = Robolectric.buildActivity(IkeActivity.class).setup().get();
		IkeActivity.goToURL("example.org/x");
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.org/x", browse.getDataString());

		IkeActivity.goToURL("https://example.org/y");
		assertEquals("https://example.org/y", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void yesNoToastAnswersWithTheTag() {
		Robolectric.buildActivity(IkeActivity.class).setup();
		IkeActivity.showYesNoToast("Quit?", "Leave the egg", 7);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
		assertEquals("Leave the egg", shadowOf(dialog).getMessage().toString());
		// The positive button answers 1 with tag 7 and the negative answers 0 with tag 8. Idling
		// the main looper lets both answers reach the native side before the check.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		IkeActivity.showYesNoToast("Quit?", "Leave the egg", 8);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("nativeToastResponse(1, 7)", "nativeToastResponse(0, 8)"),
				NativeLog.calls("nativeToastResponse"));
	}
}
