package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException, which is not rebuilt here.
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
