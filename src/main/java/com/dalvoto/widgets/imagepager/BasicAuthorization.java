package com.dalvoto.widgets.imagepager;

import android.util.Base64;

import com.bumptech.glide.load.model.LazyHeaderFactory;

/**
 * The Basic Authorization header for the test servers: "Basic " and base64 of "user:password".
 */
public class BasicAuthorization implements LazyHeaderFactory {

    public final String username;
    public final String password;

    public BasicAuthorization(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String buildHeader() {
        return "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
    }
}
