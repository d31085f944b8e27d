package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError, which is not rebuilt here.
 */
public class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
