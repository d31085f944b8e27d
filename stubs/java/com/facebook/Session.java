package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Session, which is not rebuilt here, nor Facebook's sign-in. The
 * login is a plain dialog that asks for a player name; a session opened with a name is that player
 * in the in-memory Graph that Request answers from. The application id is the manifest's
 * com.facebook.sdk.ApplicationId. Callbacks run later on the main looper.
 */
public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> mPermissions;

        /**
         * The activity is ignored, and setDefaultAudience and setRequestCode keep nothing, whereas
         * the SDK's request uses them for its login UI.
         */
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    private static Session sActiveSession;
    // player name -> Graph user id, for the process
    private static final Map<String, String> sUserIds = new HashMap<String, String>();

    private final String mApplicationId;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState;
    private boolean mPermissionsPending;
    private String mUserName;

    private Session(Context context) {
        try {
            mApplicationId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException("No application id: " + e);
        }
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /** Makes a new session active; with allowLoginUI it shows the login dialog. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        // This always returns a new session, and without the login UI that session never opens.
        // The SDK would instead open a cached token, or return null when there is none.
        final Session session = new Session(activity);
        session.mCallbacks.add(callback);
        sActiveSession = session;
        if (allowLoginUI) {
            final EditText name = new EditText(activity);
            name.setHint("Player name");
            new AlertDialog.Builder(activity)
                    .setTitle("Log in with Facebook")
                    .setView(name)
                    .setCancelable(false)
                    .setPositiveButton("Log in", (d, w) -> session.logIn(name.getText().toString().trim()))
                    .setNegativeButton("Cancel", (d, w) -> session.logIn(""))
                    .show();
        }
        return session;
    }

    private void logIn(String userName) {
        if (userName.isEmpty()) {
            setState(SessionState.CLOSED_LOGIN_FAILED);
            return;
        }
        mUserName = userName;
        if (!sUserIds.containsKey(userName)) {
            sUserIds.put(userName, String.valueOf(100001 + sUserIds.size()));
        }
        mPermissions.add("basic_info");
        setState(SessionState.OPENED);
    }

    private void setState(final SessionState state) {
        mState = state;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
                callback.call(this, state, null);
            }
        });
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public void close() {
        if (sActiveSession == this) {
            sActiveSession = null;
        }
        setState(SessionState.CLOSED);
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    /** The player allows the request later on the main looper; until then it is pending. */
    private void grant(final NewPermissionsRequest request) {
        if (mPermissionsPending) {
            throw new UnsupportedOperationException("A permissions request is already pending");
        }
        mPermissionsPending = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mPermissionsPending = false;
            for (String permission : request.mPermissions) {
                if (!mPermissions.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
            setState(SessionState.OPENED_TOKEN_UPDATED);
        });
    }

    /** The stand-in's login is no activity, so no result is its own. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    String getUserName() {
        return mUserName;
    }

    String getUserId() {
        return sUserIds.get(mUserName);
    }
}
