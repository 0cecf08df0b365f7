package com.galmelor.pointer.lib.auth.response;

import com.galmelor.pointer.lib.error.LabelException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse implements Failable {
	/**
	 * Server message.
	 */
	private final String message;
	/**
	 * Status returned by server.
	 */
	private final int status;
    /**
     * Response code, 200 when the response was parsed from server json.
     */
    private final int code;
	/**
	 * Json data returned by server.
	 */
    private final JSONObject json;

    public BaseResponse(JSONObject json) throws LabelException {
        this.json = json;
        try {
            message = json.getString("message");
            status = json.getInt("status");
            code = 200;

        } catch (JSONException e) {
            throw new LabelException();
        }
	}

	public BaseResponse(int code, String message) {
		json = null;
		status = -5;
		this.code = code;
		this.message = message;
	}

	public JSONObject getJson() {
		return json;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
     * Server status returned by server.
     * @return status
	 */
	public int getStatus() {
		return status;
	}

    public int getCode() {
        return code;
    }

    @Override
    public boolean isError() {
        if (-5 == status) {
            return true;
        }
        return 200 != getCode();
    }
}
