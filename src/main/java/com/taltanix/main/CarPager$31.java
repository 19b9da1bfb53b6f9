/*
 * Click handler for the seller's messaging button. It gates on network and login, then either
 * opens mobile verification, continues the pager's existing conversation, or starts a new one with
 * CreateConversation, logging a button_clicks analytics event in the last two cases. Without a
 * login it shows the WelcomeFragment dialog, and without a network a short toast.
 */
package com.taltanix.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.taltanix.main.inbox.Utils;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import userauthentication.WelcomeFragment;

class CarPager$31 implements View.OnClickListener {
    public final CarPager pager;

    public CarPager$31(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onClick(View view) {
        FragmentActivity activity = this.pager.activity;
        if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
            CarPager carPager = this.pager;
            carPager.getActivity();
            // A non-empty refresh token counts as logged in; otherwise the welcome dialog below is
            // shown.
            if(Utility.getRefreshToken().length() > 0) {
                Bundle bundle;
                try {
                    carPager = this.pager;
                    carPager.getActivity();
                    if(Utility.isMobileVerificationRequired()) {
                        Utility.isAdsEnabled = true;
                        Utility.openUrlInBrowser(this.pager.getActivity(), Url.mobileVerificationUrl);
                    } else {
                        String conversationId = this.pager.conversationId;
                        // Continue an existing conversation or start a new one
                        if(conversationId != null && conversationId.length() > 0) {
                            // Both analytics branches build the same three-key bundle and differ
                            // only in content_name, continue_smart_sale or start_smart_sale.
                            bundle = new Bundle();
                            bundle.putString("content_location", "seller_details");
                            bundle.putString("content_name", "continue_smart_sale");
                            bundle.putString("content_type", "vif");
                            new MyApplication();
                            MyApplication.getAnalytics().logEvent("button_clicks", bundle);
                            // If car.model is not known to Utils.INSTANCE, the browser opens the
                            // specific conversation at messagesUrl plus keskustelu/ plus
                            // conversationId; if it is known, only messagesUrl itself opens.
                            if(!Utils.INSTANCE.containsAdId(this.pager.car.model)) {
                                FragmentActivity context = this.pager.activity;
                                StringBuilder urlBuilder = new StringBuilder();
                                urlBuilder.append(Url.messagesUrl);
                                urlBuilder.append("keskustelu/");
                                urlBuilder.append(this.pager.conversationId);
                                Utility.openUrlInBrowser(context, urlBuilder.toString());
                            } else {
                                Utility.openUrlInBrowser(this.pager.activity, Url.messagesUrl);
                            }
                        } else {
                            // Reached when conversationId is null or empty, e.g. before any
                            // conversation exists for the ad.
                            bundle = new Bundle();
                            bundle.putString("content_location", "seller_details");
                            bundle.putString("content_name", "start_smart_sale");
                            bundle.putString("content_type", "vif");
                            new MyApplication();
                            MyApplication.getAnalytics().logEvent("button_clicks", bundle);
                            this.pager.new CreateConversation().execute(new String[0]);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in these branches, analytics included, is printed and the click
                    // does nothing more.
                    e.printStackTrace();
                }
            } else {
                WelcomeFragment.newInstance(0, "WEL").show(this.pager.activity.getSupportFragmentManager(), "dialog");
            }
        } else {
            Context context = this.pager.activity;
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }
}
