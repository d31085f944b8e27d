package com.zalterex.ike;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Paces frames to about 30 per second and forwards surface size and ticks to the native side.
 */
class IkeGLRenderer implements GLSurfaceView.Renderer {

	long startTime;
	long endTime;

	// first delegate of init event
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		startTime = System.currentTimeMillis();
	}

	// surface size is passed on to the native side here
	public void onSurfaceChanged(GL10 gl, int w, int h) {

		Log.d("JIKE", "Created surface renderer " + w + " " + h);
		IkeNative.onNativeResize(w, h);

	}

	// for heavy stuff, do it in here
	public void onDrawFrame(GL10 gl) {

		// try to hit 30 fps
		// sleep until we've waited 1/30th of a second
		endTime = System.currentTimeMillis();
		// A frame that took 10 ms sleeps 23 ms. startTime is taken after the sleep, so dt measures
		// only the tick and the buffer swap.
		long dt = endTime - startTime;
		if (dt < 33) {
			try {
				Thread.sleep(33 - dt);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		startTime = System.currentTimeMillis();
		
		
		synchronized (this) {
			IkeNative.nativeTick();
		}
	}
}
