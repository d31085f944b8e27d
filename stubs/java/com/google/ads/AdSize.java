package com.google.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the AdMob SDK's AdSize, which is not rebuilt here. A smart banner is as wide as the
 * screen and 32 dp high where the screen is at most 400 dp high, 50 dp up to 720 dp, 90 dp above.
 */
public class AdSize {
    /** Full width and automatic height: createAdSize gives the dp for the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** The size, in dp, that this screen gives the ad. */
    public static AdSize createAdSize(AdSize size, Context context) {
        if (size != SMART_BANNER) {
            return size;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.round(metrics.widthPixels / metrics.density);
        int height = Math.round(metrics.heightPixels / metrics.density);
        return new AdSize(width, height <= 400 ? 32 : height <= 720 ? 50 : 90);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}
