/*
 * Runs the launcher activity through a whole lifecycle as a smoke test with no assertions, so it
 * fails only if some step throws.
 */
package com.zalterex.ike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, with Robolectric as its host: mvn test -Dtest=StartGame. It
 * launches the manifest's launcher activity (create, start, resume), plays the GL thread's part
 * once (surface changed, one frame: Robolectric has no GL), then pauses, stops and destroys it,
 * printing the log: the JIKE lines and the native stand-in's IKE lines.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		// The launcher is read from the manifest rather than named, yet the renderer step below
		// still expects an IkeActivity to have been created.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

		ActivityController<? extends Activity> game =
				Robolectric.buildActivity(launcher, launch).create().start().resume().visible();

		IkeGLSurfaceView view = IkeActivity.ikeActivity().mGLView;
		// The GL arguments are null because Robolectric has no GL, so this step passes only while
		// the renderer ignores them.
		view.getRenderer().onSurfaceCreated(null, null);
		// The width and height come from the layout that visible() gave the view.
		view.getRenderer().onSurfaceChanged(null, view.getWidth(), view.getHeight());
		view.getRenderer().onDrawFrame(null);

		// Teardown runs in the reverse order of the start, as Android does.
		game.pause().stop().destroy();
	}
}
