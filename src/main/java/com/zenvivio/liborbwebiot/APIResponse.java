package com.zenvivio.liborbwebiot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back end's reply envelope, {"success": true|false, "messages": payload}: messages is the
 * payload as text (a JSON object or array, or an error message).
 */
public class APIResponse {
    public String messages;
    private boolean success;

    public APIResponse(String raw) {
        messages = raw;
        if (raw == null)
            return;
        try {
            JSONObject envelope = new JSONObject(raw);
            success = envelope.optBoolean("success");
            Object payload = envelope.opt("messages");
            messages = payload == null ? null : payload.toString();
        } catch (JSONException e) {
            success = false;
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
