/*
 * Starts the background work for an opened ad. For a "forsale" make it launches GetFinanceInfo,
 * then reports a page view for the ad to the counter endpoint only while the id is absent from
 * Utility.favoriteItems, and finally, under the conditions noted below, starts GetUnreadMsgData.
 * Each started task is kept in the pager's financeTask or unreadMsgTask field.
 */
package com.taltanix.main;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.util.Date;

class CarPager$2 implements Runnable {
    public final CarPager pager;

    public CarPager$2(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {
        CarPager carPager;
        if ("forsale".equalsIgnoreCase(this.pager.car.make)) {
            carPager = this.pager;
            CarPager.GetFinanceInfo financeTask = carPager.new GetFinanceInfo(carPager.adId);
            carPager.financeTask = financeTask;
            // execute() uses AsyncTask's default serial executor.
            financeTask.execute(new String[0]);
        }

        Context context = this.pager.activity.getApplicationContext();
        String adNumber = this.pager.adId;

        try {
            // Report the page view only once per ad
            if (!Utility.favoriteItems.contains(adNumber)) {
                // The id is recorded before the request is sent, so a failed request is not
                // repeated for this ad.
                Utility.favoriteItems.add(adNumber);
                StringBuilder baseBuilder = new StringBuilder();
                // carCounterUrl is used as a prefix with no separator added, so it must already
                // end where the event name belongs.
                baseBuilder.append(Url.carCounterUrl);
                baseBuilder.append("vif-page-view");
                baseBuilder.append("&id=");
                baseBuilder.append(adNumber);
                String counterUrl = baseBuilder.toString();
                StringBuilder timeBuilder = new StringBuilder();
                timeBuilder.append(counterUrl);
                timeBuilder.append("&time=");
                // The current time in milliseconds makes each request URL distinct.
                timeBuilder.append((new Date()).getTime());
                String requestUrl = timeBuilder.toString();
                RestClient client = new RestClient(requestUrl);
                client.fetchCommonCounter(requestUrl);
                if (client.responseCode != 200) {
                    context.getString(R.string.noconnection);
                }
            }
        } catch (Exception e) {
            // Any failure while counting is only printed; the unread-message check below still
            // runs.
            e.printStackTrace();
        }

        FragmentActivity activity = this.pager.activity;
        // Unread messages are fetched only from these hosting activities and only for a logged-in
        // user, seller user type, "forsale" make and enabled messages.
        if (activity instanceof SearchResult || activity instanceof FavMainActivity || activity instanceof OwnAdActivity || activity instanceof CarAdviewSingle) {
            CarPager current = this.pager;
            current.getActivity();
            // userType must be non-null once the activity check passes, since it is dereferenced
            // before the other conditions.
            if (Utility.getRefreshToken().length() > 0 && this.pager.car.userType.equalsIgnoreCase("seller")
                    && "forsale".equalsIgnoreCase(this.pager.car.make) && this.pager.car.messagingEnabled) {
                carPager = this.pager;
                CarPager.GetUnreadMsgData unreadMsgTask = carPager.new GetUnreadMsgData(carPager.adId, false);
                carPager.unreadMsgTask = unreadMsgTask;
                // THREAD_POOL_EXECUTOR lets this task run alongside serially queued tasks such as
                // GetFinanceInfo instead of after them.
                unreadMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }
}
