/*
 * Adds an augmented-reality mode backed by the QCAR library on top of IkeActivity. It loads the
 * QCAR native library before the base setup runs and keeps a static reference to the live
 * instance, so the static setView can reach it. QCAR is initialised lazily the first time AR mode
 * is switched on. Pause and resume reach QCAR only while AR mode is active, and QCAR is shut down
 * on destroy if it was ever initialised.
 */
package com.zalterex.ike;

import android.os.Bundle;
import android.util.Log;

import com.qualcomm.QCAR.QCAR;

public class IkeQCarActivity extends IkeActivity {

    static IkeQCarActivity mQCarActivity = null;
    boolean mArMode = false;
    boolean mQCarInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("JIKE", "Got metadata library name, loading QCAR");
        System.loadLibrary("QCAR");

        mQCarActivity = this;

        super.onCreate(savedInstanceState);
    }

    protected boolean initQCAR() {
        QCAR.setInitParameters(this, 2);

        int mQCARFlags = 0;
        // Polls until init reaches 100 or leaves the positive range. For example, 30, 60, 100
        // stops at 100, and -1 stops at once. A result of 0 also ends the loop and counts as
        // success below.
        do {
            // QCAR::init() will return positive numbers up to 100 as it progresses
            // towards success.  Negative numbers indicate error.
            mQCARFlags = QCAR.init();
        } while (mQCARFlags < 100 && mQCARFlags > 0);

        return mQCARFlags >= 0;
    }

    /**
     * Static bridge for callers without an instance. With no QCAR activity alive, only the non-AR
     * view can be chosen.
     */
    public static boolean setView(boolean isAr) {
        if (mQCarActivity == null) {
            return !isAr; // Succeeds if not ar
        } else {
            return mQCarActivity.setRenderView(isAr);
        }
    }

    public boolean setRenderView(boolean isAr) {
        // Repeating the current mode does nothing. Switching back to non-AR only clears the flag
        // and always reports success.
        if (isAr != mArMode) {
            mArMode = isAr;
            if (mArMode) {
                if (!mQCarInitialized) {
                    if (!initQCAR()) {
                        Log.d("JIKE", "Error initializing QCAR");
                    } else {
                        Log.d("JIKE", "Initialized QCAR");
                    }
                    // Set even when init failed, so a failed init is never retried and deinit
                    // still runs on destroy.
                    mQCarInitialized = true;
                }

                Log.d("JIKE", "Initialized QCAR surface width " + String.valueOf(mGLView
                        .getWidth())
                        + " height " + mGLView.getHeight());
                // Tells QCAR the current size of the GL view inherited from IkeActivity.
                com.qualcomm.QCAR.QCAR.onSurfaceChanged(mGLView.getWidth(), mGLView.getHeight());
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        Log.d("JIKE", "Destroying QCAR activity");
        super.onDestroy();
        // Cleared only if the static still points here, so a newer instance keeps its
        // registration.
        if (mQCarActivity == this) mQCarActivity = null;
        if (mQCarInitialized) {
            QCAR.deinit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mArMode) {
            com.qualcomm.QCAR.QCAR.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mArMode) {
            com.qualcomm.QCAR.QCAR.onResume();
        }
    }
}
