package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AdMob SDK's banner view, which is not rebuilt here. There is no ad server, so a
 * request ends, later on the main looper, in the listener's onFailedToReceiveAd with NO_FILL.
 */
public class AdView extends RelativeLayout implements Ad {
    private AdListener mListener;

    /**
     * The size and ad unit id are ignored; the SDK's AdView uses them to size and fetch the
     * banner.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
            }
        });
    }
}
