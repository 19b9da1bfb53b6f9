package com.taltanix.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.taltanix.handler.Database;
import com.taltanix.models.FullUser;

import org.json.JSONObject;

/**
 * Fetches the signed-in user's details and stores them in the preferences and the local user
 * table. Returns null when the request or the parsing fails.
 */
public class GetUserinfo extends AsyncTask<Void, Void, FullUser> {

    public final Activity activity;

    public GetUserinfo(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final FullUser doInBackground(Void... params) {
        FullUser user = null;
        try {
            RestClient client = new RestClient(Url.userUrl + "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid=" + Utility.getUuid());
            client.fetchJsonObject();
            if (client.responseCode == 200) {
                JSONObject json = new JSONObject(client.responseBody);
                user = new FullUser(json);
                Utility.saveEmail(user.email);
                // Stored as sent ("dealer", "seller"), as the login does; FullUser keeps one letter.
                Utility.saveUserType(json.optString("userType"));
                Utility.saveMaxImageLimit(user.maxImageLimit);
                Utility.saveMobileVerificationRequired(user.mobileVerificationRequired);
                Database database = new Database(activity);
                database.openDatabase();
                database.saveUser(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
