/*
 * Declares the native entry points the Java side calls into: game lifecycle, screen and shader
 * setup, input forwarding, and the results of high scores, downloads and in-app billing. Every
 * method is static native with no Java body, so a call made before the implementing library is
 * loaded throws UnsatisfiedLinkError.
 */
package com.zalterex.ike;

import com.zalterex.ike.inapp.Purchase;
import com.zalterex.ike.inapp.SkuDetails;

public class IkeNative {

    // Native functions called from Java

    public static native void nativeSetScreenSize(int width, int height);

    public static native void nativeInit();

    public static native void nativeStart();

    public static native void nativeTick();

    public static native void nativeStop();

    public static native void nativePause();

    public static native void nativeResume();

    public static native void nativeToastResponse(int id, int response);

    public static native void nativeQuit();

    public static native void nativeRestart();

    public static native void nativeSetShaderSupport(boolean support);

    public static native void putConstant(String name, String value);

    public static native void onNativeResize(int x, int y);

    public static native void onNativeKeyDown(int keycode);

    public static native void onNativeKeyUp(int keycode);

    /**
     * The view sends action 0 for down, 1 for up and 2 for move, with pressure already multiplied
     * by 1000.
     */
    public static native void onNativeTouch(int action, int id, float x, float y, float p);

    public static native void onNativeAccel(float x, float y, float z);

    /**
     * The view sends degrees per second here, converted from the sensor's radians.
     */
    public static native void onNativeGyro(float x, float y, float z);

    public static native void onNativeMagneticField(float x, float y, float z);

    /**
     * Angles arrive in degrees.
     */
    public static native void onNativeOrientation(float yaw, float pitch, float roll);

    public static native void onNativeHighScoreUpdate(ScoreBoardEntry[] entry);

    public static native void onUserHighScoreRead(int score);

    public static native void urlDownloadDone(int downloadId, int resultCode, byte[] result);

    public static native void urlDownloadProgressIndicator(int downloadId, int value);

    public static native void onInAppItemsInfo(SkuDetails[] inventory);

    public static native void onInAppPurchasesInfo(Purchase[] purchases);

    /**
     * The native side returns whether it accepted the purchased sku.
     */
    public static native boolean inAppPurchaseBought(String sku);

    public static native void nativeSendFocusEvent(int state);
}
