/*
 * Wraps the response code and message of a billing call. Success means exactly code 0, and every
 * other code, negative or positive, counts as failure.
 */
package com.zalterex.ike.inapp;

/**
 * The outcome of a billing operation: a response code, 0 for success, and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // For example, code 7 with message "Owned" prints "IabResult: Owned (response 7)".
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
