/*
 * Checks the GL view and its renderer: the surface size passed to the native side, frame timing
 * under the renderer's lock, key and multi-touch forwarding, and sensor switching with unit
 * conversion. The touch helper builds touch events with known ids, positions and pressures. Sensor
 * events are injected through the shadow SensorManager, and every outcome is read from the native
 * calls that NativeLog collects.
 */
package com.zalterex.ike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class IkeGLSurfaceViewTest {

	@Test
	public void rendererPassesTheSizeOnAndTicksUnderItsLockAtThirtyFramesASecond() throws Exception {
		Robolectric.buildActivity(IkeActivity.class).setup();
		final IkeGLRenderer renderer = (IkeGLRenderer) IkeActivity.getSynchronizer();
		// The GL arguments are null here, and the size 320 by 420 reaches onNativeResize as given.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 420);
		assertEquals(List.of("onNativeResize(320, 420)"), NativeLog.calls("onNativeResize"));

		// a frame right after the last one, while another thread holds the renderer's lock
		long last = System.currentTimeMillis();
		renderer.startTime = last;
		Thread frame = new Thread(() -> renderer.onDrawFrame(null));
		// Holding the renderer's monitor blocks onDrawFrame, so no tick happens within the 200 ms
		// join.
		synchronized (renderer) {
			frame.start();
			frame.join(200);
			assertTrue(NativeLog.calls("nativeTick").isEmpty());
		}
		frame.join();
		assertEquals(1, NativeLog.calls("nativeTick").size());
		// At 30 frames a second a frame lasts 1000 / 30, about 33 ms, so the tick must come at
		// least 33 ms after the last frame.
		assertTrue("ticked " + (renderer.startTime - last) + " ms after the last frame",
				renderer.startTime - last >= 33);
	}

	@Test
	public void keysAndTouchReachTheNativeSide() {
		View view = Robolectric.buildActivity(IkeActivity.class).setup().get().mGLView;
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		// KEYCODE_DPAD_LEFT is 21 and is passed on unchanged.
		assertEquals(List.of("onNativeKeyDown(21)"), NativeLog.calls("onNativeKeyDown"));
		assertEquals(List.of("onNativeKeyUp(21)"), NativeLog.calls("onNativeKeyUp"));

		// pointer ids 0 and 5, the second at index 1
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10)));
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 30)));
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 31)));
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 32)));
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12)));
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 13)));

		// Each line gives action, pointer id, x, y and pressure times 1000. Down and pointer-down
		// give 0, and move gives 2 for both pointers. Up and pointer-up give 1, only for the
		// pointer that lifted, and cancel sends nothing.
		assertEquals(List.of("onNativeTouch(0, 0, 10.00, 20.00, 500.00)",
				"onNativeTouch(0, 5, 30.00, 60.00, 250.00)",
				"onNativeTouch(2, 0, 11.00, 22.00, 500.00)",
				"onNativeTouch(2, 5, 31.00, 62.00, 250.00)",
				"onNativeTouch(1, 5, 32.00, 64.00, 250.00)",
				"onNativeTouch(1, 0, 12.00, 24.00, 500.00)"), NativeLog.calls("onNativeTouch"));
	}

	// pointers with ids 0, 5, ... at (x, 2x), pressure 0.5, 0.25, ...
	private static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Ids 0, 5, 10 and so on differ from the indexes 0, 1, 2, so a mix-up of id and index
			// would show in the output.
			properties[i].id = 5 * i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 2 * xs[i];
			// The pressure is 0.5 for the first pointer and 0.25 for the second.
			coords[i].pressure = 0.5f / (i + 1);
		}
		// A precision of 1 keeps the coordinates as set, and the zeros leave times, meta state,
		// device, source and flags empty.
		return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void sensorsTurnOnAndOffAndTheirEventsReachTheNativeSide() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(accel);
		shadowOf(sensors).addSensor(gyro);
		shadowOf(sensors).addSensor(rotation);
		IkeGLSurfaceView view = Robolectric.buildActivity(IkeActivity.class).setup().get().mGLView;

		assertTrue(IkeActivity.accelerometerAvailable());
		assertTrue(IkeActivity.gyroscopeAvailable());
		assertTrue(IkeActivity.rotationSensorAvailable());
		assertFalse(IkeActivity.magneticFieldAvailable());

		IkeActivity.configureAccelerometer(true);
		// Switching on twice logs activation once, and switching off twice below logs deactivation
		// once, as checked at the end.
		IkeActivity.configureAccelerometer(true);
		IkeActivity.configureGyroscope(true);
		IkeActivity.configureRotationSensor(true);
		assertTrue(shadowOf(sensors).hasListener(view, accel));
		send(sensors, accel, 1, 2, 3);
		send(sensors, gyro, 1, 0, -0.5f);
		// a quarter turn about z, then a tilt about x
		send(sensors, rotation, 0, 0, 0.70710677f);
		send(sensors, rotation, 0.5f, 0, 0);

		IkeActivity.configureAccelerometer(false);
		IkeActivity.configureAccelerometer(false);
		assertFalse(shadowOf(sensors).hasListener(view, accel));
		assertTrue(shadowOf(sensors).hasListener(view, gyro));
		// This event is sent after the accelerometer is switched off, so it must not reach
		// onNativeAccel.
		send(sensors, accel, 4, 5, 6);

		assertEquals(List.of("onNativeAccel(1.00, 2.00, 3.00)"), NativeLog.calls("onNativeAccel"));
		// Gyroscope rates go out in degrees: 1 rad becomes 57.30 and -0.5 rad becomes -28.65.
		assertEquals(List.of("onNativeGyro(57.30, 0.00, -28.65)"), NativeLog.calls("onNativeGyro"));
		// (0, 0, 0.7071) is sin 45° on z, a 90° turn that gives azimuth -90. (0.5, 0, 0) is sin
		// 30° on x, a 60° tilt that gives pitch -60.
		assertEquals(List.of("onNativeOrientation(-90.00, -0.00, -0.00)",
				"onNativeOrientation(0.00, -60.00, -0.00)"), NativeLog.calls("onNativeOrientation"));
		List<String> jike = NativeLog.lines("JIKE");
		assertEquals(1, jike.stream().filter("Activating accelerometers"::equals).count());
		assertEquals(1, jike.stream().filter("Deactivating accelerometers"::equals).count());
	}

	private static void send(SensorManager sensors, Sensor sensor, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
	}
}
