// Stand-in for the Facebook SDK's GraphRequest (no Facebook here): a "me" request answers with the id the
// access token carries.
package com.facebook;

import android.os.Bundle;

import java.util.Collections;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    // The answer holds only the id, whichever fields are asked for.
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        callback.onCompleted(new JSONObject(Collections.singletonMap("id", accessToken.getUserId())), new GraphResponse());
    }
}
