/*
 * Reports whether the device has an active network that is connected, read through the
 * ConnectivityManager of the application-wide instance.
 */
package com.taltanix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltanix.main.MyApplication;

public class InternetConnectionChangeReceiver{

    public static boolean isNetworkAvailable (){
        ConnectivityManager cm = (ConnectivityManager) MyApplication.instance.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo ();
        // A missing active network (null) and a network that exists but is not connected both give
        // false.
        if (activeNetwork != null && activeNetwork.isConnected ()) {
            return true;
        }
        return false;
    }
}
