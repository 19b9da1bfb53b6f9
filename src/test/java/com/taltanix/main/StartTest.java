/*
 * Robolectric tests of the app's start: one follows the manifest's launcher intent through
 * SplashScreen to Search, and the other changes the fuel-type filter on Search and checks the
 * count button. Both use AppTestBase's app, launchSearch, startNext, count and waitFor, and they
 * compare the button's text in the form " (n)".
 */
package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;
import com.taltanix.handler.MultiCHKBoxDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /** S1: the launcher opens Search after three seconds; the first run wipes the stored login. */
    @Test
    public void launchOpensSearch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Moves the main looper's clock three seconds ahead so that tasks posted with that delay
        // run; only then is the splash expected to be finishing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Search search = startNext(splash, Search.class);
        assertTrue(search.getIntent().getBooleanExtra("FromSplashScreen", false));
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_logoutforce", true));
    }

    /** S2: choosing a fuel type recounts, and the count button shows the stand-in's new count. */
    @Test
    public void filterChangeUpdatesTheCount() throws Exception {
        Search search = launchSearch();
        TextView count = search.findViewById(R.id.btncount);
        int all = count("status=forsale");
        // The count comes in asynchronously, so the test waits for the text instead of reading it
        // once; a count of 12 must read " (12)".
        waitFor(() -> count.getText().toString().equals(" (" + all + ")"));

        search.findViewById(R.id.polttoaine).performClick();
        MultiCHKBoxDialog dialog = (MultiCHKBoxDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.adapter != null && dialog.adapter.getCount() > 0);
        // Builds row 0's view from the dialog's own adapter and checks its switch, as a tap would.
        Switch first = dialog.adapter.getView(0, null, dialog.listView).findViewById(R.id.imgRight1);
        first.setChecked(true);
        dialog.dismiss();
        // Runs the work that the dismissal posted, so the new filter reaches searchParams before
        // it is read below.
        ShadowLooper.idleMainLooper();

        // The expected count uses the first fuelType value the filter now holds, so it follows
        // whichever option row 0 was.
        int diesel = count("status=forsale&fuelType=" + search.searchParams.getJSONArray("fuelType").get(0));
        assertNotEquals(all, diesel);
        waitFor(() -> count.getText().toString().equals(" (" + diesel + ")"));
    }
}
