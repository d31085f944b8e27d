package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState, which is not rebuilt here.
 */
public enum SessionState {
    /**
     * The SDK also has CREATED, CREATED_TOKEN_LOADED and OPENING, states this stub never passes
     * through.
     */
    OPENED, OPENED_TOKEN_UPDATED, CLOSED, CLOSED_LOGIN_FAILED
}
