package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.taltanix.handler.Database;
import com.taltanix.main.inbox.GetConversationListTask;
import com.taltanix.main.inbox.OnConversationListLoadedListener;
import com.taltanix.main.inbox.activitys.ConversationListActivity;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import userauthentication.WelcomeFragment;

/**
 * The account menu of the bottom bar: login or the signed-in user, own ads, selling a vehicle,
 * the inbox with its unread count, and logout.
 */
public class UserOptions extends BaseFragmentActivity implements View.OnClickListener {

    public TextView userNameText, inboxBadgeText;
    public View loginRow, ownAdsRow, inboxRow, logoutRow;
    public View sketchAvailableImage;

    public final OnConversationListLoadedListener conversationListListener = new OnConversationListLoadedListener() {
        @Override
        public void onConversationListLoaded() {
            showInboxBadge();
        }
    };

    // The inbox reports back here, and the unread count is then fetched again.
    public final ActivityResultLauncher<Intent> inboxLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultDispatcher(this, 1));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.pendingUuid = "UserOptions";
        setContentView(R.layout.useroptions);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(getResources().getString(R.string.user_options));

        userNameText = findViewById(R.id.tvUserName);
        inboxBadgeText = findViewById(R.id.tvInboxBadge);
        sketchAvailableImage = findViewById(R.id.imgSketchAvailable);
        loginRow = findViewById(R.id.llUserLogin);
        ownAdsRow = findViewById(R.id.llOwnAds);
        inboxRow = findViewById(R.id.rlInbox);
        logoutRow = findViewById(R.id.llLogout);
        loginRow.setOnClickListener(this);
        ownAdsRow.setOnClickListener(this);
        findViewById(R.id.rlSellVehicle).setOnClickListener(this);
        inboxRow.setOnClickListener(this);
        logoutRow.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        Utility.pendingUuid = "UserOptions";
        super.onResume();
        Utility.selectedPosition = 4;
        updateLayoutForUser(this);
    }

    @Override
    public void onDestroy() {
        Utility.pendingToken = "UserOptions";
        super.onDestroy();
    }

    /**
     * A stored refresh token with a user id other than "0" counts as signed in. Signed-in users
     * get their e-mail, own ads, the inbox and logout; others only the login row.
     */
    public void updateLayoutForUser(Activity activity) {
        boolean loggedIn = Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0");
        if (loggedIn) {
            userNameText.setText(PreferenceManager.getDefaultSharedPreferences(activity).getString("myemail", ""));
            loginRow.setVisibility(View.GONE);
            ownAdsRow.setVisibility(View.VISIBLE);
            inboxRow.setVisibility(View.VISIBLE);
            logoutRow.setVisibility(View.VISIBLE);
            new GetConversationListTask(activity, conversationListListener).execute();
        } else {
            userNameText.setText(getResources().getString(R.string.user_notloggedin));
            loginRow.setVisibility(View.VISIBLE);
            ownAdsRow.setVisibility(View.GONE);
            inboxRow.setVisibility(View.GONE);
            logoutRow.setVisibility(View.GONE);
            sketchAvailableImage.setVisibility(View.GONE);
        }
        showInboxBadge();
    }

    public final void showInboxBadge() {
        if (Utility.unreadMessageCount > 0) {
            inboxBadgeText.setText("" + Utility.unreadMessageCount);
            inboxBadgeText.setVisibility(View.VISIBLE);
        } else {
            inboxBadgeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llUserLogin:
                if (!Utility.isTrackingEnabled) {
                    WelcomeFragment.newInstance(0, "").show(getSupportFragmentManager(), "dialog");
                }
                break;
            case R.id.llOwnAds:
                startActivity(new Intent(this, OwnAdActivity.class));
                break;
            case R.id.rlSellVehicle:
                // The same paths LoginFragment takes for "OA" once the user has signed in.
                if (Utility.getRefreshToken().length() <= 0) {
                    if (!Utility.isTrackingEnabled) {
                        WelcomeFragment.newInstance(0, "OA").show(getSupportFragmentManager(), "dialog");
                    }
                } else if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
                    startActivity(new Intent(this, Activity_first_adpost_view.class));
                } else {
                    new SketchOperation(this).fetchSketch("sketch-" + Utility.getUuid());
                }
                break;
            case R.id.rlInbox:
                inboxLauncher.launch(new Intent(this, ConversationListActivity.class));
                break;
            case R.id.llLogout:
                logout();
                break;
        }
    }

    /**
     * Clears the stored login the way SplashScreen's forced logout does, then shows the
     * signed-out menu.
     */
    public final void logout() {
        Utility.saveRefreshToken("");
        Utility.saveEmail("");
        Utility.saveUserId("0");
        Utility.saveUuid("");
        Utility.saveUserType("");
        Utility.saveAccessToken("");
        Utility.saveActiveAgentNumber(0);
        Utility.saveAlmaId("");
        Utility.seenIds.clear();
        try {
            Database db = new Database(this);
            db.openDatabase();
            db.db.delete("favtab", null, null);
            db.db.delete("autousers", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utility.saveMissingDetails(false);
        Utility.saveMobileVerificationRequired(false);
        Utility.selectedIndex = -1;
        Utility.unreadMessageCount = 0;
        Utility.isLoggingOut = true;
        updateLayoutForUser(this);
    }
}
