/*
 * init here climbs by a fixed 25 per call and the other calls only log, while the SDK's do native
 * work.
 */
package com.qualcomm.QCAR;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Vuforia's QCAR SDK, which is not rebuilt here, and for its camera: it keeps what it
 * is given and logs each call (tag QCAR). init() reports progress in steps up to 100.
 */
public class QCAR {
    private static Activity sActivity;
    private static int sFlags;
    private static int sProgress;

    public static void setInitParameters(Activity activity, int flags) {
        Log.d("QCAR", "setInitParameters(" + flags + ")");
        sActivity = activity;
        sFlags = flags;
        sProgress = 0;
    }

    /** Positive progress up to 100 when initialised; negative where no parameters were set. */
    public static int init() {
        sProgress = sActivity == null ? -1 : Math.min(100, sProgress + 25);
        Log.d("QCAR", "init() " + sProgress);
        return sProgress;
    }

    public static void deinit() {
        Log.d("QCAR", "deinit()");
        sActivity = null;
        sProgress = 0;
    }

    public static void onSurfaceChanged(int width, int height) {
        Log.d("QCAR", "onSurfaceChanged(" + width + ", " + height + ")");
    }

    public static void onPause() {
        Log.d("QCAR", "onPause()");
    }

    public static void onResume() {
        Log.d("QCAR", "onResume()");
    }
}
