// Stand-in for the app's backend: one answer (status, content type, body).
package com.taltanix.backend;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class Reply {

    /** Thrown by handlers to answer at once, e.g. with a 400 for a bad parameter. */
    static final class Failure extends RuntimeException {
        final Reply reply;

        Failure(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** A JSONObject or JSONArray as the body. */
    static Reply json(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply ok(Object json) {
        return json(200, json);
    }

    /** The OAuth error shape the app reads: {"error": ..., "error_description": ...}. */
    static Reply error(int status, String error, String description) {
        return json(status, obj("error", error, "error_description", description));
    }

    /** A JSONObject of key, value, key, value...; a null value leaves its key out. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }
}
