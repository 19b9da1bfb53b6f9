/*
 * Runs the nested Run test through JUnitCore from a plain main. Run starts BackendServer with port
 * 0 and stores its base URL in the app's backend_base_url preference. It then builds the
 * manifest's launcher activity and the activity that it starts, and prints what it finds. Each
 * failure prints its stack trace, and the exit code reports the outcome.
 */
package com.taltanix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garvolix.taltanix.R;
import com.taltanix.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does, in its host Robolectric: the backend stand-in, then the
 * Application and the launcher activity from the manifest; SplashScreen opens Search after its
 * 3 s. Prints the activity on screen and the count Search shows for its default filters.
 * README: mvn -B -q test-compile exec:exec@start
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 0 only when every test passed and 1 otherwise, so a build step that
        // runs main sees the failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            BackendServer backend = BackendServer.start(0);
            try {
                Application app = RuntimeEnvironment.getApplication();
                // commit() writes at once, so the URL is stored before the launcher activity is
                // created.
                PreferenceManager.getDefaultSharedPreferences(app).edit()
                        .putString("backend_base_url", backend.getBaseUrl()).commit();
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity splash = Robolectric.buildActivity(launchedClass(launch), launch).setup().get();
                System.out.println("Started: " + splash.getClass().getName() + " (application " + app.getClass().getName() + ")");
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                // Uses the intent that the splash actually started, as Robolectric recorded it, so
                // the screen built next is whatever the splash chose.
                Intent next = shadowOf(splash).getNextStartedActivity();
                Activity screen = Robolectric.buildActivity(launchedClass(next), next).setup().get();
                TextView count = screen.findViewById(R.id.btncount);
                // Polls at most 200 times. Each round advances the looper 100 ms and sleeps 20 ms
                // of real time so background work can post its result. That is about 4 s of real
                // waiting before the count is printed, empty or not.
                for (int i = 0; i < 200 && count.getText().toString().trim().isEmpty(); i++) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    Thread.sleep(20);
                }
                System.out.println("On screen: " + screen.getClass().getName());
                System.out.println("Count for the default filters:" + count.getText());
            } finally {
                backend.stop();
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> launchedClass(Intent intent) throws ClassNotFoundException {
            // Both intents name their target by class name; the unchecked cast assumes that the
            // class is an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
    }
}
