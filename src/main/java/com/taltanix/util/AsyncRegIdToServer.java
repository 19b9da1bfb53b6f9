/*
 * Registers the device's push token with the server in the background. doInBackground rejects a
 * blank token and posts a fixed device description built by sendRegistration as a guest. If the
 * reply reports an expired or invalid token, it refreshes the access token and posts once more.
 * The Boolean result is true only when the final reply has a "success" key, and every false path
 * sets deviceToken to a placeholder.
 */
package com.taltanix.util;

import android.os.AsyncTask;
import android.os.Build;

import com.taltanix.main.MyApplication;

import java.util.Objects;

import org.json.JSONObject;

public class AsyncRegIdToServer extends AsyncTask<String, Integer, Boolean> {

    public String deviceToken = "";


    /**
     * Static, so it can be called without running the task. If building the body throws, the
     * fields filled so far are still posted. If the post throws, the empty JSONObject created
     * below is returned.
     */
    public static JSONObject sendRegistration(String deviceID) {
        JSONObject job = new JSONObject();

        String url  = Url.deviceRegisterUrl;

        try{
            job.put("mobileAppName","TaltanixAndroid");
            job.put("mobileDeviceToken", deviceID);
            // Screen dimensions and the OS release are sent as strings, with scaleY under height
            // and scaleX under width.
            job.put("mobileHeight", "" + Utility.scaleY);
            job.put("mobileWidth", "" + Utility.scaleX);
            job.put("mobileOsVersion", "" + Build.VERSION.RELEASE);
            job.put("mobilePlatform", "Android");
            job.put("mobileAppVersion", "5.0.0");
            job.put("mobileDevice", MyApplication.deviceName);
            job.put("mobileDeviceModel", "Android");
            job.put("mobileBundleId", MyApplication.appContext.getPackageName());
            job.put("mobileBundleVersion", "451");
            job.put("pushBadgeEnabled", true);
            job.put("pushAlertEnabled", true);
            job.put("pushSoundEnabled", true);
            job.put("developmentSandbox", false);
            job.put("site", "Taltanix");
        }


        catch(Exception e){
            e.printStackTrace();

        }

        RestClient rest  = new RestClient(url);

        JSONObject result = new JSONObject();
        try {
            result = rest.postJsonAsGuest(url, job);
            Objects.toString(result);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    @Override
    public final Boolean doInBackground(String... params) {
        // The token is expected as the first execute argument.
        deviceToken = params[0];

        if(deviceToken == null || deviceToken.trim().length() <= 0){
            deviceToken = "EMPTY DEVICEID";
            return Boolean.valueOf(false);

        }

        // The registration runs at the lowest Java thread priority.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try{


            boolean success = false;
            JSONObject obj = sendRegistration(deviceToken);
            try {
                if (obj.has("error")) {

                        // Both error strings are matched case-insensitively. Any other error value
                        // skips the refresh and falls through to the success check.
                        if (obj.getString("error").equalsIgnoreCase("expired_token") || obj.getString("error").equalsIgnoreCase("invalid_token")) {

                            try {
                                success = Utility.refreshAccessToken();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only a successful refresh triggers the single resubmission, and its
                            // reply replaces obj for the check below.
                            if (success) {

                                //re-submit request
                                obj = sendRegistration(deviceToken);
                            }


                        }

                }
            }
            catch(Exception e){
                e.printStackTrace();
                e.toString();

            }
            // Only the presence of "success" counts; its value is not read.
            if(obj.has("success")){
                return  Boolean.valueOf(true);

            }
            else{
                deviceToken = "EMPTY DEVICEID";
                return Boolean.valueOf(false);

            }
        }
        catch(Exception e){

            e.printStackTrace();
            deviceToken = "EMPTY DEVICEID";
            return  Boolean.valueOf(false);

        }

    }

    @Override
    public final void onPostExecute(Boolean res) {
        super.onPostExecute(res);
        res.booleanValue();
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
