/*
 * Checks that the AR activity initialises QCAR once and reports surface sizes, and that it
 * forwards pause and resume only while the AR view is set. It also checks that setView refuses the
 * AR view when there is no AR activity.
 */
package com.zalterex.ike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IkeQCarActivityTest {

	@Test
	public void arViewInitialisesQcarOnceAndPausesItOnlyInArMode() {
		ActivityController<IkeQCarActivity> game = Robolectric.buildActivity(IkeQCarActivity.class).setup();
		game.pause().resume();
		assertTrue(IkeQCarActivity.setView(true));
		assertTrue(IkeQCarActivity.setView(false));
		assertTrue(IkeQCarActivity.setView(true));
		game.pause().resume().pause().stop().destroy();

		// The first pause and resume happen before any AR view, so only the later pause, resume,
		// pause reach QCAR. The two setView(true) calls each report the 320 by 420 surface.
		assertEquals(List.of("setInitParameters(2)", "init() 25", "init() 50", "init() 75", "init() 100",
				"onSurfaceChanged(320, 420)", "onSurfaceChanged(320, 420)",
				"onPause()", "onResume()", "onPause()", "deinit()"), NativeLog.lines("QCAR"));
	}

	@Test
	public void withoutAnArActivityOnlyTheFlatViewIsSet() {
		// With the static reference cleared, setView(true) answers false while setView(false)
		// still succeeds.
		IkeQCarActivity.mQCarActivity = null;
		assertFalse(IkeQCarActivity.setView(true));
		assertTrue(IkeQCarActivity.setView(false));
	}
}
