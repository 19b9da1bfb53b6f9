// Stand-in for the app's backend: the sign-in tokens. Access tokens are HMAC-signed JWTs (the app
// reads "uuid" from the payload); refresh tokens are random strings kept in memory.
package com.taltanix.backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

final class Tokens {

    static final class Invalid extends Exception {
        final String error;

        Invalid(String error, String description) {
            super(description);
            this.error = error;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    /** Tokens of an older generation count as expired, see expireAll(). */
    private int generation;
    int lifetimeSeconds = 3600;

    Tokens() {
        random.nextBytes(key);
    }

    /** An access token for the user, or a client (guest) token when user is null. */
    String issueAccess(JSONObject user, String scope) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject();
        claims.put("sub", user == null ? "client" : "" + user.getInt("id"));
        if (user != null) {
            claims.put("uuid", user.getString("uuid"));
            claims.put("userType", user.getString("userType"));
        }
        claims.put("scope", scope);
        claims.put("iat", now);
        claims.put("exp", now + lifetimeSeconds);
        claims.put("gen", generation);
        String unsigned = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + encode(claims.toString());
        return unsigned + "." + sign(unsigned);
    }

    String issueRefresh(int userId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        refreshTokens.put(token, userId);
        return token;
    }

    /**
     * The user id of a refresh token; null when it is unknown. It stays valid (the app may refresh
     * from two tasks at once with the same one).
     */
    Integer refreshUser(String token) {
        return token == null ? null : refreshTokens.get(token);
    }

    JSONObject verify(String token) throws Invalid {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            throw new Invalid("invalid_token", "The access token is not valid");
        }
        JSONObject claims;
        try {
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new Invalid("invalid_token", "The access token is not valid");
        }
        if (claims.optLong("exp") <= System.currentTimeMillis() / 1000 || claims.optInt("gen") < generation) {
            throw new Invalid("expired_token", "The access token has expired");
        }
        return claims;
    }

    /** Every access token issued so far expires now; refresh tokens stay valid. */
    void expireAll() {
        generation++;
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
