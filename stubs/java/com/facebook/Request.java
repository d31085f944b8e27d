package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Request, which is not rebuilt here, nor Facebook's Graph service.
 * The Graph is kept in memory for the process, per application: each player's score and the feed
 * posts. It answers GET me/score, POST me/scores, GET {application id}/scores and POST me/feed, and
 * logs each answer (tag Graph). Callbacks run later on the main looper.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    // application id -> Graph user id -> {"user":{"id","name"},"score":N}
    private static final Map<String, Map<String, JSONObject>> sScores =
            new HashMap<String, Map<String, JSONObject>>();
    // application id -> feed posts
    private static final Map<String, List<JSONObject>> sFeeds = new HashMap<String, List<JSONObject>>();

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    /**
     * Returns nothing here, whereas the SDK's executeAsync and executeBatchAsync return the
     * RequestAsyncTask they start.
     */
    public void executeAsync() {
        executeBatchAsync(this);
    }

    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Each request is answered and its callback run before the next request is answered.
            // The SDK instead sends the batch as one call and runs the callbacks once all the
            // answers are in.
            for (Request request : requests) {
                Response response = request.execute();
                if (request.mCallback != null) {
                    request.mCallback.onCompleted(response);
                }
            }
        });
    }

    Response execute() {
        String call = mHttpMethod + " " + mGraphPath + " " + mParameters;
        try {
            JSONObject answer = answer();
            Log.d("Graph", call + " -> " + answer);
            return new Response(new GraphObject(answer), null);
        } catch (FacebookException | JSONException | NumberFormatException e) {
            Log.d("Graph", call + " -> error " + e.getMessage());
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
    }

    private JSONObject answer() throws JSONException {
        if (mSession == null || !mSession.isOpened()) {
            throw new FacebookException("Session is closed");
        }
        if (mHttpMethod == HttpMethod.POST && !mSession.getPermissions().contains("publish_actions")) {
            throw new FacebookException("Requires extended permission: publish_actions");
        }
        String app = mSession.getApplicationId();
        if (!sScores.containsKey(app)) {
            sScores.put(app, new LinkedHashMap<String, JSONObject>());
            sFeeds.put(app, new ArrayList<JSONObject>());
        }
        Map<String, JSONObject> scores = sScores.get(app);
        String userId = mSession.getUserId();
        JSONObject user = new JSONObject().put("id", userId).put("name", mSession.getUserName());
        String call = mHttpMethod + " " + mGraphPath;

        if (call.equals("GET me/score")) {
            JSONArray data = new JSONArray();
            if (scores.containsKey(userId)) {
                data.put(scores.get(userId));
            }
            return new JSONObject().put("data", data);
        } else if (call.equals("POST me/scores")) {
            int score = Integer.parseInt(mParameters.getString("score", ""));
            scores.put(userId, new JSONObject().put("user", user).put("score", score));
            return new JSONObject().put("success", true);
        } else if (call.equals("GET " + app + "/scores")) {
            return new JSONObject().put("data", new JSONArray(scores.values()));
        } else if (call.equals("POST me/feed")) {
            List<JSONObject> feed = sFeeds.get(app);
            String id = userId + "_" + (feed.size() + 1);
            feed.add(new JSONObject().put("id", id).put("from", user)
                    .put("message", mParameters.getString("message"))
                    .put("title", mParameters.getString("title"))
                    .put("link", mParameters.getString("link")));
            return new JSONObject().put("id", id);
        }
        throw new FacebookException("Unknown path components: /" + mGraphPath);
    }
}
