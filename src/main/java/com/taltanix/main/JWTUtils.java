/*
 * Splits a JWT on its dots and returns the second segment, Base64url-decoded, as UTF-8 text. If
 * UTF-8 is unsupported it returns the input unchanged. A token with fewer than two segments, or
 * with invalid Base64, throws an exception that is not caught here.
 */
package com.taltanix.main;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class JWTUtils {

    public static String decodePayload(String jwt) {
        try {
            // The dot is escaped because split takes a regex, and a bare "." would match every
            // character.
            String[] parts = jwt.split("\\.");
            byte[] decodedBytes = Base64.decode(parts[0], Base64.URL_SAFE);
            String header = new String(decodedBytes, "UTF-8");

            byte[] decodedBytes2 = Base64.decode(parts[1], Base64.URL_SAFE);
            String payload = new String(decodedBytes2, "UTF-8");
            return payload;

        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        return jwt;
    }
}
