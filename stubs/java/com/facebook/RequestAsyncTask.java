package com.facebook;

/**
 * Stand-in for the Facebook SDK's RequestAsyncTask, which is not rebuilt here: it runs its
 * requests as Request.executeBatchAsync does.
 */
public class RequestAsyncTask {
    private final Request[] mRequests;

    public RequestAsyncTask(Request... requests) {
        mRequests = requests;
    }

    /**
     * Not an AsyncTask here, unlike the SDK's, and execute returns nothing.
     */
    public void execute() {
        Request.executeBatchAsync(mRequests);
    }
}
