package com.taltanix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.taltanix.backend.BackendServer;
import com.taltanix.handler.Database;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import userauthentication.LoginFragment;

/** Starts the backend stand-in on a free port and points the app's hosts setting at it. */
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // Database keeps its helper in a static field, and FileProvider its paths; each test has
        // a new data directory.
        Database.helper = null;
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        backend = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("backend_base_url", backend.getBaseUrl()).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, letting background work finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app from its launcher, as S1 does, and returns the Search screen it opens. */
    protected Search startFromLauncher() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return startNext(splash, Search.class);
    }

    /**
     * Starts from the launcher and closes the update notice that the stand-in has for this app
     * version, which Search shows after its first count, as a user would before going on.
     */
    protected Search launchSearch() {
        Search search = startFromLauncher();
        waitFor(() -> search.updateDialog != null && search.updateDialog.isShowing());
        search.updateDialog.cancel();
        ShadowLooper.idleMainLooper();
        return search;
    }

    /** Asks the stand-in directly, as a check on what the app shows. */
    protected String backendGet(String pathAndQuery) throws java.io.IOException {
        java.net.URL url = new java.net.URL(backend.getBaseUrl() + pathAndQuery);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The stand-in's count of ads for the query ("key=value&..."). */
    protected int count(String query) throws Exception {
        return new JSONObject(backendGet("api/car/search/count?" + query)).getInt("total");
    }

    /**
     * Asks the stand-in with the app's access token, as the signed-in user; method and body as
     * given. Answers the reply's body, an error's too.
     */
    protected String backendCall(String method, String pathAndQuery, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + pathAndQuery).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Access-Token", Utility.getAccessToken());
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates the activity the given one started, as Android would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + ", started " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Types a price range into the price row's dialog on Search and confirms it. */
    protected static void setPriceRange(Search search, String min, String max) {
        search.findViewById(R.id.hinta).performClick();
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtminval)).setText(min);
        ((EditText) dialog.findViewById(R.id.edtmaxval)).setText(max);
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Signs in through the login form that the welcome dialog's login choice opens. */
    protected static void signIn(BaseFragmentActivity host, String login, String password) {
        host.onLoginChoice("LOGIN", "");
        ShadowLooper.idleMainLooper();
        LoginFragment form = (LoginFragment) host.getSupportFragmentManager().findFragmentByTag("dialog");
        form.emailField.setText(login);
        form.passwordField.setText(password);
        form.getDialog().findViewById(R.id.btn_logemail).performClick();
        waitFor(() -> !form.isAdded());
        if (Utility.getRefreshToken().isEmpty()) {
            throw new AssertionError("sign-in of " + login + " failed");
        }
    }
}
