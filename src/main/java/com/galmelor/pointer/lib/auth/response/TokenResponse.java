/*
 * Adds session and token strings to the base reply parsed from JSON. Both are null when absent,
 * and an empty token is also stored as null; a JSONException while reading them is swallowed,
 * keeping whatever was already assigned.
 */
package com.galmelor.pointer.lib.auth.response;

import com.galmelor.pointer.lib.error.LabelException;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenResponse extends BaseResponse {
    public String getToken() {
        return token;
    }

    private String token = null;
    private String session = null;

    public String getSession() {
        return session;
    }

    public TokenResponse(int code, String message) {
        super(code, message);
    }

    public TokenResponse(JSONObject json) throws LabelException {
        super(json);
        try {
            session = json.has("session") ? json.getString("session") : null;
            token = json.has("token") ? json.getString("token") : null;
            if ("".equals(token)) {
                token = null;
            }
        } catch (JSONException e) {
        }
    }
}
