package com.taltanix.main;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The feedback screen. Login from it calls setupUserMode.
 */
public class UserFeedback extends AppCompatActivity {

    /**
     * Rebuilds the screen so it shows the signed-in user's mode.
     */
    public void setupUserMode(Activity activity) {
        activity.recreate();
    }
}
