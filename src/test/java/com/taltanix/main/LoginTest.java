/*
 * Robolectric tests that drive the user-options screen, reached from Search, through the welcome
 * dialog, the login form, sign-in and logout. Each test gets there through the shared
 * openUserOptions helper and the AppTestBase helpers launchSearch, startNext, signIn and waitFor.
 * Results are read back from three places: the fragment held under the "dialog" tag, the refresh
 * token kept by Utility, and the autousers table in the app database. The main looper is idled
 * after each click that shows or swaps a dialog, so the fragment transaction has run before the
 * tag is looked up.
 */
package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;


import com.garvolix.taltanix.R;
import com.taltanix.handler.Database;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import userauthentication.LoginFragment;
import userauthentication.WelcomeFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Launches Search, taps its more-options button and takes the UserOptions activity that click
     * started, so every test begins on that screen as a signed-out user.
     */
    private UserOptions openUserOptions() {
        Search search = launchSearch();
        search.findViewById(R.id.moreopt).performClick();
        return startNext(search, UserOptions.class);
    }

    /** L1: the login row opens the welcome dialog, whose login choice opens the login form. */
    @Test
    public void welcomeOpensLoginForm() {
        UserOptions options = openUserOptions();
        options.findViewById(R.id.llUserLogin).performClick();
        // Idling commits the dialog's fragment transaction; without it the "dialog" tag on the
        // next line would not be found yet.
        ShadowLooper.idleMainLooper();
        WelcomeFragment welcome = (WelcomeFragment) options.getSupportFragmentManager().findFragmentByTag("dialog");
        welcome.getDialog().findViewById(R.id.btnDealerLogin).performClick();
        ShadowLooper.idleMainLooper();
        // The login form is shown under the same "dialog" tag, so the tag now naming a
        // LoginFragment, together with the welcome fragment no longer being added, shows that one
        // dialog replaced the other.
        assertTrue(options.getSupportFragmentManager().findFragmentByTag("dialog") instanceof LoginFragment);
        assertTrue(!welcome.isAdded());
    }

    /** L2: an empty password is refused without a request; the right one signs in and saves the user. */
    @Test
    public void loginSavesTheUser() {
        UserOptions options = openUserOptions();
        // Calls the activity's choice handler directly rather than going through the welcome
        // dialog, whose path L1 already checks.
        options.onLoginChoice("LOGIN", "");
        ShadowLooper.idleMainLooper();
        LoginFragment form = (LoginFragment) options.getSupportFragmentManager().findFragmentByTag("dialog");
        form.emailField.setText("matti");
        form.getDialog().findViewById(R.id.btn_logemail).performClick();
        // Concatenating with "" turns a missing error into the text "null", so the assert fails
        // with a readable value; the empty refresh token on the next line shows nothing was
        // stored.
        assertEquals("Anna salasana", "" + form.passwordLayout.getError());
        assertEquals("", Utility.getRefreshToken());

        signIn(options, "matti", "Salasana1");
        assertEquals("matti.virtanen@example.fi", ((TextView) options.findViewById(R.id.tvUserName)).getText().toString());
        Database db = new Database(app);
        db.openDatabase();
        // A single sign-in leaves exactly one user row.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.db, "autousers"));
    }

    /** L3: forgot password opens the browser at the reset page. */
    @Test
    public void forgotPasswordOpensBrowser() {
        UserOptions options = openUserOptions();
        options.onLoginChoice("LOGIN", "");
        ShadowLooper.idleMainLooper();
        LoginFragment form = (LoginFragment) options.getSupportFragmentManager().findFragmentByTag("dialog");
        form.forgotPasswordView.performClick();
        ShadowLooper.idleMainLooper();
        // Pops the intent the click started, so only the browser intent is checked.
        Intent browser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Url.forgotPasswordUrl, browser.getDataString());
        assertTrue(!form.isAdded());
    }

    /** L7: signed in, the account rows and the unread count show; logout clears the stored login. */
    @Test
    public void userOptionsAndLogout() {
        // The count stays in a static field; one an earlier test left is cleared first.
        Utility.unreadMessageCount = 0;
        UserOptions options = openUserOptions();
        assertEquals(View.GONE, options.findViewById(R.id.llLogout).getVisibility());
        signIn(options, "matti", "Salasana1");
        assertEquals(View.VISIBLE, options.findViewById(R.id.llOwnAds).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.rlInbox).getVisibility());
        // The badge is filled after sign-in rather than at once, so its text is only read once it
        // is shown.
        waitFor(() -> options.inboxBadgeText.isShown());
        assertEquals("3", options.inboxBadgeText.getText().toString());
        options.findViewById(R.id.llLogout).performClick();
        assertEquals("", Utility.getRefreshToken());
        assertEquals(View.VISIBLE, options.findViewById(R.id.llUserLogin).getVisibility());
        Database db = new Database(app);
        db.openDatabase();
        // Logout removes the stored user row as well as the token.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.db, "autousers"));
    }
}
