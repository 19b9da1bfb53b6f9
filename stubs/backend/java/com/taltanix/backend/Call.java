// Stand-in for the app's backend: one request as the handlers see it (query and form parameters,
// path parts, body, and the signed-in user when the request carried a valid user token).
package com.taltanix.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

final class Call {

    final String method;
    final String path;
    /** The server's own address, ending in "/", for the URLs answers carry. */
    final String base;
    final Map<String, String> params;
    final Map<String, String> pathParams = new HashMap<>();
    final byte[] body;
    /** Claims of the request's access token; null when it carried none. */
    JSONObject claims;
    /** The signed-in user; null for guests and client tokens. */
    JSONObject user;

    Call(String method, String path, String rawQuery, byte[] body, String base) {
        this.method = method;
        this.path = path;
        this.body = body;
        this.base = base;
        this.params = parseForm(rawQuery);
    }

    /** The parameter's value; null when it is missing or empty. */
    String param(String key) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? null : value;
    }

    String required(String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) {
            throw new Reply.Failure(Reply.error(400, "invalid_request", "Missing parameter " + key));
        }
        return value;
    }

    int intParam(String key, int def) {
        String value = params.get(key);
        try {
            return value == null || value.isEmpty() ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Reply.Failure(Reply.error(400, "invalid_request", "Not a number: " + key));
        }
    }

    /** The body as form fields (application/x-www-form-urlencoded). */
    Map<String, String> form() {
        return parseForm(new String(body, StandardCharsets.UTF_8));
    }

    JSONObject json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        try {
            return new JSONObject(text.isEmpty() ? "{}" : text);
        } catch (Exception e) {
            throw new Reply.Failure(Reply.error(400, "invalid_request", "The body is not a JSON object"));
        }
    }

    /** Parses "a=1&b=x%20y"; a repeated key keeps all values, joined by commas. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.merge(key, value, (a, b) -> a + "," + b);
        }
        return fields;
    }
}
