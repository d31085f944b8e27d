package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Chartboost SDK, which is not rebuilt here. One shared instance keeps the app id,
 * signature and delegate; once a session has started, showInterstitial shows a placeholder
 * interstitial: a full-screen dialog, one solid shape with the word "Ad".
 */
public class Chartboost {
    private static Chartboost sShared;

    private Activity mActivity;
    private String mAppId;
    private String mAppSignature;
    private ChartboostDelegate mDelegate;
    private boolean mSessionStarted;
    private Dialog mInterstitial;

    public static Chartboost sharedChartboost() {
        if (sShared == null) {
            sShared = new Chartboost();
        }
        return sShared;
    }

    /**
     * The delegate, app id and signature are only stored. This stub never calls the delegate or
     * contacts a server, unlike the SDK, which reports each interstitial to its delegate.
     */
    public void onCreate(Activity activity, String appId, String appSignature,
            ChartboostDelegate delegate) {
        mActivity = activity;
        mAppId = appId;
        mAppSignature = appSignature;
        mDelegate = delegate;
    }

    public void startSession() {
        mSessionStarted = true;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
    }

    public void onStop(Activity activity) {
        if (mInterstitial != null) {
            mInterstitial.dismiss();
        }
    }

    public void showInterstitial() {
        if (!mSessionStarted || mActivity == null || isShowing()) {
            return;
        }
        TextView ad = new TextView(mActivity);
        ad.setText("Ad");
        ad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x22, 0x55, 0x99));
        ad.setGravity(Gravity.CENTER);
        mInterstitial = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mInterstitial.setContentView(ad);
        mInterstitial.show();
    }

    /** Closes a showing interstitial and answers true; else false. */
    public boolean onBackPressed() {
        if (!isShowing()) {
            return false;
        }
        mInterstitial.dismiss();
        return true;
    }

    private boolean isShowing() {
        return mInterstitial != null && mInterstitial.isShowing();
    }
}
