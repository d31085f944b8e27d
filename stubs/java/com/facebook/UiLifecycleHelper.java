package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper, which is not rebuilt here: the lifecycle calls
 * keep nothing, and activity results go to the active session.
 */
public class UiLifecycleHelper {
    private final Activity mActivity;

    /**
     * The callback is dropped here, whereas the SDK's helper registers it with the active session.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }
}
