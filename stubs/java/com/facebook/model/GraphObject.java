package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphObject, which is not rebuilt here: a JSON answer.
 */
public class GraphObject {
    private final JSONObject mJson;

    /**
     * A class here, whereas the SDK's GraphObject is an interface.
     */
    public GraphObject(JSONObject json) {
        mJson = json;
    }

    public JSONObject getInnerJSONObject() {
        return mJson;
    }
}
