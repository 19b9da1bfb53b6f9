/*
 * Shows a login dialog, checks the entered credentials and signs the user in on a background task.
 * buildLoginDialog inflates the form and stores its views in fields that onLoginClick and
 * LoginTask later read, so the dialog must exist before any click is handled. A valid entry starts
 * LoginTask, which requests an OAuth password-grant token and then the user record, saving both
 * through Utility and the Database opened in onCreate. Its onPostExecute then routes the host
 * activity by Utility.pendingUuid and actionParam. The back key, cancel and forgot-password links
 * dismiss the dialog and ask the host, through OnFragmentInteractionListener, to open another
 * screen.
 */
package userauthentication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltanix.handler.Database;
import com.taltanix.main.Activity_first_adpost_view;
import com.taltanix.main.FavMainActivity;
import com.taltanix.main.InAppWeb;
import com.taltanix.main.JWTUtils;
import com.taltanix.main.MyApplication;
import com.taltanix.main.Savedsearch;
import com.taltanix.main.Search;
import com.taltanix.main.SearchResult;
import com.taltanix.main.SketchOperation;
import com.taltanix.main.SplashScreen;
import com.taltanix.main.UserFeedback;
import com.taltanix.main.UserOptions;
import com.taltanix.models.FullUser;
import com.taltanix.util.AsyncRegIdToServer;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import androidx.fragment.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.sourcepoint.cmplibrary.util.SpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onAttach, onCreate and buildLoginDialog; the view fields stay null until
 * the dialog is built.
 */
public class LoginFragment extends DialogFragment {
    /**
     * Opened in onCreate before any login can run, because LoginTask saves the fetched user
     * through it.
     */
    public Database database;
    /**
     * Host cached in onAttach; used for the keyboard service, SpUtils and the error dialog after a
     * failed login.
     */
    public Activity hostActivity;
    /**
     * Set in onAttach and cleared in onDetach, so every caller checks it for null before opening a
     * screen.
     */
    public OnFragmentInteractionListener listener;
    public TextInputEditText emailField;
    public TextView forgotPasswordView;
    public LinearLayout loginForm;
    public LinearLayout loginContainer;
    public TextInputEditText passwordField;
    /**
     * Both layouts are set in buildLoginDialog; the focus handlers and the blank checks use them
     * without a null check.
     */
    public TextInputLayout emailLayout = null;
    public TextInputLayout passwordLayout = null;
    /**
     * onCreate replaces this with the "actparam" argument, and Bundle.getString gives null for an
     * absent key, so it can be null. onPostExecute treats null, empty, "OA" and "Adpostview"
     * differently.
     */
    public String actionParam = "";

    /**
     * The host activity must implement this, as onAttach enforces. The string names the screen to
     * open, "WELCOME" or "FORGOTPASS" here, and the map is always passed empty.
     */
    public interface OnFragmentInteractionListener {
        void openScreen(String str, HashMap hashMap, FragmentActivity fragmentActivity);
    }

    /**
     * Clears a shown email error once the field gains focus; losing focus leaves any error in
     * place.
     */
    public void onEmailFocusChange(View view, boolean z) {
        if (z) {
            this.emailLayout.setError(null);
            this.emailLayout.setErrorEnabled(false);
        }
    }

    /**
     * Same as onEmailFocusChange, for the password layout.
     */
    public void onPasswordFocusChange(View view, boolean z) {
        if (z) {
            this.passwordLayout.setError(null);
            this.passwordLayout.setErrorEnabled(false);
        }
    }

    /**
     * Checks run in a fixed order: the two backend-switch entries, a blank email, a blank
     * password, then network availability. Only the last path starts LoginTask.
     */
    public void onLoginClick(View view) {
        // The keyboard is hidden before validating; a failure here is only logged, so the login
        // still goes on.
        try {
            ((InputMethodManager) this.hostActivity.getSystemService("input_method")).hideSoftInputFromWindow(this.passwordField.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hidden credentials switch the app between the test and the live backend
        if (this.emailField.getText().toString().equalsIgnoreCase("test") && this.passwordField.getText().toString().equalsIgnoreCase("d3vsw1tch")) {
            getActivity();
            int state = Utility.state;
            // The flag is written with commit, so it is stored before the app restarts through
            // SplashScreen. The live branch below differs only in the value stored and the toast
            // text.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor.putBoolean("FromLiveServer", false);
            editor.commit();
            Intent intent = new Intent(getActivity(), SplashScreen.class);
            intent.setFlags(603979776);
            // The SpUtils data for the host is cleared before the relaunch, and the current
            // activity is finished after it.
            SpUtils.clearAllData(this.hostActivity);
            getActivity().startActivity(intent);
            Toast.makeText(getActivity(), getResources().getString(R.string.test_app_configed), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else if (this.emailField.getText().toString().equalsIgnoreCase("live") && this.passwordField.getText().toString().equalsIgnoreCase("d3vsw1tch")) {
            getActivity();
            int state = Utility.state;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor.putBoolean("FromLiveServer", true);
            editor.commit();
            Intent intent2 = new Intent(getActivity(), SplashScreen.class);
            intent2.setFlags(603979776);
            SpUtils.clearAllData(this.hostActivity);
            getActivity().startActivity(intent2);
            Toast.makeText(getActivity(), getResources().getString(R.string.live_app_configed), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else if (this.emailField.getText().toString().contentEquals("")) {
            // Focus moves to the form before the error is set; a field that later gains focus
            // clears its own error through its focus handler.
            this.loginForm.requestFocus();
            this.emailLayout.setErrorEnabled(true);
            try {
                this.emailLayout.setError(getActivity().getString(R.string.error_loginIdblank));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (this.passwordField.getText().toString().contentEquals("")) {
            this.loginForm.requestFocus();
            this.passwordLayout.setErrorEnabled(true);
            try {
                this.passwordLayout.setError(getActivity().getString(R.string.error_pswblank));
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } else {
            getActivity();
            // When offline, the click ends here with a toast and no request is sent.
            if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                // Both values are trimmed before sending. AsyncTask needs a fresh instance for
                // each execute, so every click builds a new task.
                new LoginTask(this.emailField.getText().toString().trim(), this.passwordField.getText().toString().trim()).execute(new String[0]);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called by the framework for the dialog; all views and handlers are wired again on each call.
     */
    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        return buildLoginDialog();
    }

    /**
     * Only this callback turns the shared tracking flag off; onResume and onPause both set it on.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Utility.isTrackingEnabled = false;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Leaves tracking enabled while paused, the same as onResume.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Utility.isTrackingEnabled = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Utility.isTrackingEnabled = true;
        // Attached here, once onCreateDialog has made the dialog; every key press is forwarded to
        // onDialogKey.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return LoginFragment.this.onDialogKey(dialogInterface, i, keyEvent);
            }
        });
    }

    /**
     * Returns true when a non-dealer user lacks a required contact field. Region and town
     * are only required for country 73, city only for other countries.
     */
    public final boolean needsProfileCompletion(JSONObject jSONObject) {
        // A null user counts as needing completion.
        if (jSONObject == null) {
            return true;
        }
        try {
            // A user with no userType field, or with userType dealer, passes without any field
            // check. A field counts as missing when it is absent, JSON null, blank after trimming,
            // or the text "null".
            if (jSONObject.has("userType") && !"dealer".equalsIgnoreCase(jSONObject.get("userType") + "")) {
                ArrayList contactFieldNames = Utility.getContactFieldNames();
                for (int i = 0; i < contactFieldNames.size(); i++) {
                    String str = (String) contactFieldNames.get(i);
                    if (!jSONObject.has(str) || JSONObject.NULL == jSONObject.get(str) || jSONObject.getString(str).trim().length() <= 0 || jSONObject.getString(str).equalsIgnoreCase("null")) {
                        // A missing region or town gives true only when country is an object with
                        // id 73. A missing city gives true only when country exists with another
                        // id, so with no country neither case counts, while any other missing
                        // field always gives true. For example, an empty city with country id 73
                        // just moves on to the next field.
                        if ("region".equalsIgnoreCase(str) || "town".equalsIgnoreCase(str)) {
                            if (jSONObject.has("country") && JSONObject.NULL != jSONObject.get("country") && jSONObject.getJSONObject("country").getInt("id") == 73) {
                                return true;
                            }
                        } else if (!"city".equalsIgnoreCase(str) || (jSONObject.has("country") && JSONObject.NULL != jSONObject.get("country") && jSONObject.getJSONObject("country").getInt("id") != 73)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (JSONException e) {
            // Any JSON error, such as a country that is not an object or has no int id, is treated
            // as needing completion.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Caches the host and fails at once with a ClassCastException naming the host when it does not
     * implement OnFragmentInteractionListener.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        try {
            this.listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException unused) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.actionParam = getArguments().getString("actparam");
        }
        // Must run before any LoginTask, since saveUser goes through this database.
        Database database = new Database(getActivity());
        this.database = database;
        database.openDatabase();
    }

    /**
     * Inflates fragment_login and stores its views in the fields. It then wires the focus, login,
     * dealer-link and forgot-password handlers and wraps the content in a SimpleDialog with a
     * title and a cancel action.
     */
    public final Dialog buildLoginDialog() {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.fragment_login, (ViewGroup) null);
        this.loginContainer = (LinearLayout) inflate.findViewById(R.id.pvLogin);
        this.emailLayout = (TextInputLayout) inflate.findViewById(R.id.tilsignlog);
        this.emailField = (TextInputEditText) inflate.findViewById(R.id.edtEmail);
        this.passwordLayout = (TextInputLayout) inflate.findViewById(R.id.tilsignpwd);
        this.passwordField = (TextInputEditText) inflate.findViewById(R.id.edtPassword);
        this.forgotPasswordView = (TextView) inflate.findViewById(R.id.tv_forgpass);
        this.loginForm = (LinearLayout) inflate.findViewById(R.id.email_login_form);
        this.emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean z) {
                LoginFragment.this.onEmailFocusChange(view, z);
            }
        });
        this.passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean z) {
                LoginFragment.this.onPasswordFocusChange(view, z);
            }
        });
        ((Button) inflate.findViewById(R.id.btn_logemail)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginFragment.this.onLoginClick(view);
            }
        });
        TextView textView = (TextView) inflate.findViewById(R.id.tvDealerContactHere);
        SpannableString spannableString = new SpannableString(getString(R.string.contact_info_for_dealer));
        // The span covers the range from length - 18 to length; for example, a 60-character string
        // links characters 42 through 59. The link drops the underline and uses the activated
        // control color.
        int length = spannableString.length();
        // The last 18 characters of the text link to the dealer contact page
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
                textPaint.setColor(LoginFragment.this.getResources().getColor(R.color.colorControlActivated));
            }

            @Override
            public void onClick(View view) {
                Context activity = LoginFragment.this.getActivity();
                // An external viewer is tried first; when no activity handles the VIEW intent, the
                // same URL opens in InAppWeb. Any other error is only logged.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://dealer-contact.example/contact/"));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    Intent intent2 = new Intent();
                    intent2.setClass(LoginFragment.this.getActivity(), InAppWeb.class);
                    intent2.putExtra("shareurl", "https://dealer-contact.example/contact/");
                    activity.startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, length - 18, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        this.forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then asks the host to open the forgot-password screen if it is
                // still attached.
                LoginFragment.this.dismissAllowingStateLoss();
                HashMap hashMap = new HashMap();
                if (LoginFragment.this.listener != null) {
                    LoginFragment.this.listener.openScreen("FORGOTPASS", hashMap, LoginFragment.this.getActivity());
                }
            }
        });
        builder.title(getString(R.string.dealer_login_title));
        builder.negativeAction(getActivity().getString(R.string.cancelCaps));
        Dialog build = builder.build(getActivity());
        build.contentView(inflate);
        // Pans the window instead of resizing it when the keyboard appears.
        build.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The positive action only dismisses; cancel also sends the user to the welcome screen,
        // the same as the back key.
        build.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginFragment.this.dismissAllowingStateLoss();
            }
        });
        build.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginFragment.this.dismissAllowingStateLoss();
                HashMap hashMap = new HashMap();
                if (LoginFragment.this.listener != null) {
                    LoginFragment.this.listener.openScreen("WELCOME", hashMap, LoginFragment.this.getActivity());
                }
            }
        });
        return build;
    }

    /**
     * Keys other than back return false, so the dialog handles them. Back is consumed on both down
     * and up, but only the down event dismisses and opens the welcome screen, so one press acts
     * once and the dialog's default cancel never runs.
     */
    public boolean onDialogKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        dismissAllowingStateLoss();
        HashMap hashMap = new HashMap();
        OnFragmentInteractionListener onFragmentInteractionListener = this.listener;
        if (onFragmentInteractionListener != null) {
            onFragmentInteractionListener.openScreen("WELCOME", hashMap, getActivity());
        }
        return true;
    }

    /**
     * Runs the two-step login off the main thread. onPreExecute shows loginContainer,
     * doInBackground talks to the server and saves the results, and onPostExecute hides it and
     * reacts on the main thread. statusCode becomes 200 only when both the token and the user
     * request succeed.
     */
    public class LoginTask extends AsyncTask {
        /**
         * Holds the result of needsProfileCompletion for the logged-in user; it stays false until
         * doInBackground sets it.
         */
        public boolean isDealer;
        public final String loginId;
        public final String password;
        public RestClient restClient;
        /**
         * Token response body; after a failed token request it is also the task's result, which
         * onPostExecute reads for error_description.
         */
        public JSONObject tokenJson;
        public int statusCode = 0;
        public JSONObject userJson = null;

        public LoginTask(String str, String str2) {
            this.isDealer = false;
            this.loginId = str;
            this.password = str2;
            this.isDealer = false;
        }

        @Override
        public final Object doInBackground(Object[] objArr) {
            String str2 = this.loginId;
            try {
                this.restClient = new RestClient(Url.tokenUrl);
                // Builds the password-grant form. The login id goes under "email" when it matches
                // Utility.emailPattern and under "username" otherwise.
                HashMap hashMap = new HashMap(6);
                hashMap.put("grant_type", "password");
                hashMap.put(Utility.emailPattern.matcher(str2).matches() ? "email" : "username", str2);
                hashMap.put("password", this.password);
                hashMap.put("client_id", Url.clientId);
                hashMap.put("client_secret", Url.clientSecret);
                hashMap.put("scope", "read write-user");
                JSONObject jSONObject = this.restClient.oldPost(LoginFragment.this.getActivity(), hashMap);
                this.tokenJson = jSONObject;
                // Any token reply other than 200 returns its body and leaves statusCode at 0, so
                // onPostExecute takes a failure branch.
                if (this.restClient.responseCode != 200) {
                    return jSONObject;
                }
                // Tokens are saved before the user fetch, so they stay stored even if that fetch
                // fails.
                String string = jSONObject.getString("access_token");
                LoginFragment.this.getActivity();
                Utility.saveAccessToken(string);
                LoginFragment.this.getActivity();
                Utility.saveRefreshToken(this.tokenJson.getString("refresh_token"));
                // The uuid comes from the access token's JWT payload and selects the user record
                // to fetch.
                JSONObject jSONObject2 = new JSONObject(JWTUtils.decodePayload(string));
                String string2 = jSONObject2.getString("uuid");
                this.userJson = new JSONObject();
                RestClient restClient = new RestClient(Url.userUrl + "?uuid=" + string2 + "&includePeople=true&includePermissions=true&sites=Taltanix");
                restClient.headers.put("X-Access-Token", string);
                restClient.fetchJsonObject();
                String str3 = restClient.responseBody;
                int i = restClient.responseCode;
                // Only a 401 triggers the single retry, which sends the same token; any other
                // status skips it and leaves userJson empty.
                if (i == 200) {
                    this.userJson = new JSONObject(str3);
                } else if (i == 401) {
                    // Retry the user request once
                    try {
                        restClient = new RestClient(Url.userUrl + "?uuid=" + string2 + "&includePeople=true&includePermissions=true&sites=Taltanix");
                        restClient.headers.put("X-Access-Token", string);
                        restClient.fetchJsonObject();
                        this.userJson = new JSONObject(restClient.responseBody);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Checks the client that ran last, so a successful retry counts. A failed retry or
                // any other status leaves statusCode at 0.
                if (restClient.responseCode == 200) {
                    this.statusCode = 200;
                    LoginFragment.this.getActivity();
                    Utility.saveEmail(this.userJson.getString("email"));
                    LoginFragment.this.getActivity();
                    Utility.saveUserId(this.userJson.getString("id"));
                    LoginFragment.this.getActivity();
                    Utility.saveUuid(this.userJson.getString("uuid"));
                    LoginFragment.this.getActivity();
                    Utility.saveUserType(this.userJson.getString("userType"));
                    Utility.isRefreshing = true;
                    FullUser fullUser = new FullUser(this.userJson);
                    LoginFragment.this.database.saveUser(fullUser);
                    LoginFragment.this.getActivity();
                    Utility.saveMaxImageLimit(fullUser.maxImageLimit);
                    LoginFragment.this.getActivity();
                    Utility.saveMobileVerificationRequired(fullUser.mobileVerificationRequired);
                    // Only user type "d" from FullUser turns on Utility.isSearchActive; every
                    // other value turns it off.
                    if ("d".equalsIgnoreCase(fullUser.userType)) {
                        Utility.isSearchActive = true;
                    } else {
                        Utility.isSearchActive = false;
                    }
                    // Analytics get the SHA-256 hex of the user id only when no profile completion
                    // is needed; otherwise onPostExecute saves the missing-details flag.
                    this.isDealer = LoginFragment.this.needsProfileCompletion(this.userJson);
                    if (!this.isDealer) {
                        MyApplication myApplication = new MyApplication();
                        FirebaseAnalytics analytics = MyApplication.getFirebaseAnalytics();
                        LoginFragment.this.getActivity();
                        analytics.setUserId(Utility.bytesToHex(Utility.sha256Bytes(Utility.getUserId())));
                        Tracker tracker = myApplication.getTracker();
                        LoginFragment.this.getActivity();
                        tracker.set("&uid", Utility.bytesToHex(Utility.sha256Bytes(Utility.getUserId())));
                    }
                    if (this.tokenJson.has("expires_in")) {
                        // expires_in is in seconds; for example, "3600" stores now plus 3,600,000
                        // ms as the auth timeout.
                        int parseInt = Integer.parseInt(this.tokenJson.getString("expires_in"));
                        long time = new Date().getTime() + (parseInt * 1000);
                        Context context = MyApplication.appContext;
                        Utility.saveAuthTimeout(time);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after success and after any caught exception, so a failure past the token
            // step hands onPostExecute an empty object with no error_description.
            return new JSONObject();
        }

        @Override
        public final void onPostExecute(Object obj) {
            // Either the token error body or an empty object.
            JSONObject jSONObject2 = (JSONObject) obj;
            super.onPostExecute(jSONObject2);
            // Hidden before the activity check, so it is reset even when no activity is attached.
            LoginFragment.this.loginContainer.setVisibility(View.GONE);
            if (getActivity() == null) {
                return;
            }
            if (this.statusCode == 200) {
                // On success, conversations load first and the missing-details flag is saved when
                // isDealer is true; the host is then routed by Utility.pendingUuid.
                Utility.loadConversationList(getActivity(), null);
                if (this.isDealer) {
                    getActivity();
                    Utility.saveMissingDetails(true);
                }
                try {
                    // A pendingUuid containing "UserOptions" casts the host to UserOptions, and a
                    // ClassCastException is only logged. With actionParam "OA", non-dealers open
                    // Activity_first_adpost_view and dealers fetch the "sketch-" plus uuid sketch.
                    if (Utility.pendingUuid.contains("UserOptions")) {
                        ((UserOptions) getActivity()).updateLayoutForUser(getActivity());
                        String str = LoginFragment.this.actionParam;
                        if (str != null && "OA".equalsIgnoreCase(str)) {
                            try {
                                getActivity();
                                if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
                                    startActivity(new Intent((UserOptions) getActivity(), Activity_first_adpost_view.class));
                                } else {
                                    SketchOperation sketchOperation = new SketchOperation((UserOptions) getActivity());
                                    Context context = MyApplication.appContext;
                                    sketchOperation.fetchSketch("sketch-" + Utility.getUuid());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    if (Utility.pendingUuid.contains("UserFeedback")) {
                        ((UserFeedback) getActivity()).setupUserMode(getActivity());
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                MyApplication.trackEvent("Kirjautuminen", getActivity().getResources().getString(R.string.ga_usr_login), "");
                Bundle bundle = new Bundle();
                bundle.putString("user_type", Utility.getUserType());
                MyApplication.logEvent(bundle, FirebaseAnalytics.Event.LOGIN);
                // Favourites opens FavMainActivity and finishes the host; Savedsearch starts
                // Savedsearch with the same intent flags as the backend switch.
                if ("Favourites".equalsIgnoreCase(Utility.pendingUuid)) {
                    startActivity(new Intent(getActivity(), FavMainActivity.class));
                    getActivity().finish();
                } else if ("Savedsearch".equalsIgnoreCase(Utility.pendingUuid)) {
                    Intent intent = new Intent(getActivity(), Savedsearch.class);
                    intent.setFlags(603979776);
                    startActivity(intent);
                } else {
                    // For SearchResult or Search, something happens only when actionParam is
                    // exactly empty, not null. For any other pendingUuid, an actionParam of
                    // "Adpostview" fetches the sketch with the host cast to
                    // Activity_first_adpost_view.
                    if (!"SearchResult".equalsIgnoreCase(Utility.pendingUuid) && !"Search".equalsIgnoreCase(Utility.pendingUuid)) {
                        if ("Adpostview".equalsIgnoreCase(LoginFragment.this.actionParam)) {
                            new SketchOperation((Activity_first_adpost_view) getActivity()).fetchSketch("sketch-" + Utility.getUuid());
                        }
                    } else {
                        String str2 = LoginFragment.this.actionParam;
                        if (str2 != null && str2.length() == 0) {
                            if ("SearchResult".equalsIgnoreCase(Utility.pendingUuid)) {
                                SearchResult searchResult = (SearchResult) getActivity();
                                getActivity();
                                if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
                                    startActivity(new Intent(searchResult, Activity_first_adpost_view.class));
                                } else {
                                    new SketchOperation(searchResult).fetchSketch("sketch-" + Utility.getUuid());
                                }
                            } else if ("Search".equalsIgnoreCase(Utility.pendingUuid)) {
                                Search search = (Search) getActivity();
                                getActivity();
                                // Here dealers update the Search layout and other users open the
                                // ad-post screen, the reverse order of the SearchResult test
                                // above.
                                if (Utility.getUserType().equalsIgnoreCase("dealer")) {
                                    ((Search) getActivity()).updateSellerLayoutVisibility();
                                } else {
                                    startActivity(new Intent(search, Activity_first_adpost_view.class));
                                }
                            }
                        }
                    }
                }
                getActivity();
                // After the success toast, the stored registration id is sent to the server and
                // the dialog is dismissed.
                String[] strArr = {Utility.getRegistrationId()};
                Toast.makeText(getActivity(), "" + getActivity().getString(R.string.loginsuccess), Toast.LENGTH_LONG).show();
                new AsyncRegIdToServer().execute(strArr);
                dismissAllowingStateLoss();
            } else if (this.restClient.responseCode == 410) {
                // Reached when the token request returned 410; other failures show
                // error_description only when it is present.
                Utility.showErrorFromJson(jSONObject2, getActivity());
            } else {
                try {
                    String optString = jSONObject2.optString("error_description", "");
                    if (optString.length() > 0) {
                        Utility.showMessageDialog((FragmentActivity) LoginFragment.this.hostActivity, optString);
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            try {
                // Runs after every outcome, success or failure, as long as an activity is
                // attached; a sync error is only logged.
                MyApplication.dataSync.sync();
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Shown while the request runs; onPostExecute hides it again.
            LoginFragment.this.loginContainer.setVisibility(View.VISIBLE);
        }
    }
}
