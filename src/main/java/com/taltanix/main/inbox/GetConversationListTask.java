package com.taltanix.main.inbox;

import android.app.Activity;

import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import org.json.JSONArray;

/**
 * Counts the unread messages of the active conversations for the inbox badge. The count goes to
 * Utility.unreadMessageCount (0 when the list cannot be read), and the listener is told on the
 * main thread.
 */
public class GetConversationListTask {
    public final Activity activity;
    public final OnConversationListLoadedListener listener;
    public boolean running = false;

    public GetConversationListTask(Activity activity, OnConversationListLoadedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void execute() {
        load();
    }

    /** The request runs on its own thread; running stays true until the listener has been told. */
    public void load() {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                try {
                    String url = Url.internalApiUrl + "inbox/conversations?page=1&rows=1000&direction=up&site="
                            + Url.brandName + "&unread=false&status=active";
                    RestClient restClient = new RestClient(url);
                    String body = restClient.fetchJsonArrayString(url);
                    if (restClient.responseCode == 200) {
                        count = Utils.INSTANCE.countUnreadMessages(new JSONArray(body));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int unreadCount = count;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.unreadMessageCount = unreadCount;
                        running = false;
                        if (listener != null) {
                            listener.onConversationListLoaded();
                        }
                    }
                });
            }
        }).start();
    }
}
