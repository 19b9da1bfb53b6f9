/*
 * Start-up screen that resets the app's static session state and then opens Search. onCreate
 * prints the signing key hashes and picks the server through Url. While pref_logoutforce is true,
 * it clears the stored login and local favourites once. It then shows the layout and schedules
 * navigateToSearch after delayMillis, or navigates at once when there is no network.
 * navigateToSearch cancels the pending runnable, and Back cancels it too.
 */
package com.taltanix.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.handler.Database;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SplashScreen extends BaseFragmentActivity {

    /**
     * The handler is created in onCreate. If it were still null in onBackPressed or
     * navigateToSearch, the surrounding try blocks would only log the error.
     */
    public Handler handler;
    public final int delayMillis = 3000;

    public final Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
            navigateToSearch();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            // print the signing key hash of the app
            try {
                // Each signature is hashed with SHA, Base64-encoded and written to standard output
                // after "KeyHash:". An unknown package name is ignored.
                PackageInfo info = getPackageManager().getPackageInfo(
                        "com.garvolix.taltanix",
                        PackageManager.GET_SIGNATURES);
                // Robolectric's package manager reports no signatures.
                for (Signature signature : info.signatures != null ? info.signatures : new Signature[0]) {
                    MessageDigest md = null;
                    try {
                        md = MessageDigest.getInstance("SHA");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    md.update(signature.toByteArray());
                    System.out.println("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {

            }

        Utility.pendingUuid="SplashScreen";

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The FromLiveServer preference, which defaults to true, is passed to Url's constructor
        // together with this activity.
        new Url(SplashScreen.this,
                PreferenceManager.getDefaultSharedPreferences(MyApplication.c).
                getBoolean("FromLiveServer", true));
        Utility.isTrackingEnabled= false;
        Utility.isAdsEnabled=true;
        Utility.favoriteItems=new ArrayList<>();
        // This defaults to true, so the first launch runs the reset. The flag is then written as
        // false, so later launches skip the reset unless it is set true again.
        boolean isLogoutRequired= PreferenceManager.getDefaultSharedPreferences(MyApplication.c).
                getBoolean("pref_logoutforce",true);
        if(isLogoutRequired){
            Utility.saveRefreshToken("");
            Utility.saveEmail("");
            Utility.saveUserId("0");
            Utility.saveUuid("");
            Utility.saveUserType("");
            Utility.saveAccessToken("");
            Utility.saveActiveAgentNumber(0);
            Utility.saveAlmaId("");
            Utility.seenIds.clear();
            // Clears the favtab and autousers tables. A database failure is only logged, and the
            // rest of the reset still runs.
            try {
                Database db = new Database(SplashScreen.this);
                db.openDatabase();
                db.db.delete("favtab", null, null);
                db.db.delete("autousers", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utility.isAdsEnabled=true;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.c).edit();
            editor.putBoolean("pref_logoutforce", false);
            // commit writes synchronously, so the flag is stored before the screen moves on.
            editor.commit();
            Utility.saveMissingDetails(false);
            Utility.saveMobileVerificationRequired(false);
            Utility.selectedIndex=-1;
            System.out.print("setLogoutRequired :DONE");
        }
        else{
            System.out.print("setLogoutRequired :PROBLEM");
        }
        // These globals are reset on every launch, whether or not the logout ran.
        Utility.pendingRequestCount=0;
        Utility.isEnabled=false;
        Utility.isPremium=true;
        Utility.saveLogoutTryCount(0);

        setContentView(R.layout.splashscreen);


        handler = new Handler();
        // Fallback timer: after 3000 ms the runnable calls navigateToSearch.
        handler.postDelayed(delayedTask, delayMillis);

        boolean isNetwork = InternetConnectionChangeReceiver.isNetworkAvailable();
        // An offline start skips the wait, and navigateToSearch cancels the posted runnable.
        if (!isNetwork) {
            navigateToSearch();
        }
        // Clears the static Retrofit instance held by RestClient after Url has chosen the server.
        RestClient.retrofitInstance = null;
    }

    @Override
    public final void onBackPressed() {
        try {
            // Cancelling the runnable stops the timer from opening Search after the user has left
            // the splash screen.
            handler.removeCallbacks(delayedTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    public final void navigateToSearch() {
        try {
            handler.removeCallbacks(delayedTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Launch extras are copied through and marked as coming from a notification. Without
        // extras, only FromSplashScreen is sent.
        if(getIntent().getExtras()!=null){
            Bundle bundleObj = getIntent().getExtras();
            Intent intent = new Intent(SplashScreen.this, Search.class);
            intent.putExtras(bundleObj);
            intent.putExtra("FromSplashScreen", true);
            intent.putExtra("isFromNotification", true);
            startActivity(intent);
        }else{
            Intent intent = new Intent(SplashScreen.this, Search.class);
            intent.putExtra("FromSplashScreen", true);
            startActivity(intent);
        }
        // Finishing removes the splash screen from the back stack.
        finish();
    }

    @Override
    public final void onResume() {
        // Marks this screen again in Utility.pendingUuid, which the top-bar listeners compare
        // against.
        Utility.pendingUuid="SplashScreen";
        super.onResume();
    }

    @Override
    public final void onDestroy(){
        Utility.pendingToken = "SplashScreen";
        super.onDestroy();
    }

}
