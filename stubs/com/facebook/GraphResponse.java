/*
 * Stand-in for the Facebook SDK's GraphResponse: the JSON object the GraphRequest stand-in
 * answers, or its error.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    /** Every path the stand-in answers gives an object, never a top-level array. */
    public JSONArray getJSONArray() {
        return null;
    }
}
