package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's WebDialog, which is not rebuilt here: a plain dialog showing the
 * action, the message and the suggested players, with Send and Cancel. Send completes with a
 * request id and the suggested players; Cancel or back with FacebookOperationCanceledException.
 */
public class WebDialog extends AlertDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int sRequests = 0;

    WebDialog(Context context, String action, final Bundle params, final OnCompleteListener listener) {
        super(context);
        final String to = params.getString("suggestions");
        setTitle(action);
        setMessage(params.getString("message") + (to == null ? "" : "\nTo: " + to));
        setButton(BUTTON_POSITIVE, "Send", (d, w) -> {
            Bundle values = new Bundle();
            // Request ids count Sends in this process from 1, whereas the SDK's come from the
            // server.
            values.putString("request", String.valueOf(++sRequests));
            if (to != null) {
                values.putString("to", to);
            }
            listener.onComplete(values, null);
        });
        setButton(BUTTON_NEGATIVE, "Cancel", (d, w) -> cancel());
        setOnCancelListener(d -> listener.onComplete(null, new FacebookOperationCanceledException("Cancelled")));
    }

    public static class Builder {
        private final Context mContext;
        private final String mAction;
        private final Bundle mParams;
        private OnCompleteListener mListener;

        /**
         * The session is ignored here; the SDK's dialog uses it for the access token.
         */
        public Builder(Context context, Session session, String action, Bundle params) {
            mContext = context;
            mAction = action;
            mParams = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mAction, mParams, mListener);
        }
    }
}
