/*
 * Turns each incoming push message into a system notification, and sends new messaging tokens to
 * the server and saves them locally. onMessageReceived takes the title and body from the
 * notification payload and reads the "navigate" key from the data payload to choose a destination
 * screen and its extras. It builds an intent for that screen, broadcasting as well for question
 * and inboxweb, and wraps it in a PendingIntent under a random request code. It then makes sure
 * the channel exists and posts the notification. onNewToken starts an AsyncRegIdToServer task with
 * the token and commits it under "registration_id" in default shared preferences.
 */
package com.taltanix.gcmcode;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltanix.main.FavMainActivity;
import com.taltanix.main.MyApplication;
import com.taltanix.main.OwnAdActivity;
import com.taltanix.main.Savedsearch;
import com.taltanix.main.Search;
import com.taltanix.main.inbox.activitys.ConversationListActivity;
import com.taltanix.models.BeanSaveSearchList;
import com.taltanix.util.AsyncRegIdToServer;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Listening for the push message
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Message will be received in this method
     *
     * @param remoteMessage - message from the backend
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        // Default title, used only when the message has no notification payload.
        String title = "" + Url.appVertical;
        if (remoteMessage.getData().size() > 0) {
            Objects.toString(remoteMessage.getData());
        }

        String message = "";
        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getBody();
            // A null body leaves the message empty, which the no-data branch below replaces with a
            // fallback text.
            if (remoteMessage.getNotification().getBody() != null)
                message = message + remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
        }


        String navigate = "";
        String vertical = "";

        Map<String, String> notificationData = remoteMessage.getData();

        BeanSaveSearchList beanSaveSearchList = new BeanSaveSearchList();
        String id = "";
        if (notificationData != null && notificationData.size() > 0) {
            try {
                navigate = "";
                // Navigate stays empty when the key is missing, which later selects the Search
                // screen.
                if (notificationData.containsKey("navigate"))
                    navigate = notificationData.get("navigate");
                // The vertical variable holds a different value per route: the ad id for favorite
                // and question, the agent name for searchagent, and the chat id for inboxweb.
                if (navigate.equalsIgnoreCase("favorite")) {
                    if (notificationData.containsKey("adId"))
                        vertical = notificationData.get("adId");
                } else if (navigate.equalsIgnoreCase("searchagent")) {

                    if (notificationData.containsKey("id"))
                        id = notificationData.get("id");

                    if (notificationData.containsKey("agentName"))
                        vertical = notificationData.get("agentName");

                    // Builds the saved search passed to Savedsearch, sorted newest first by
                    // lastModified.
                    beanSaveSearchList.sortOrder = "DESC";
                    beanSaveSearchList.sortBy = "lastModified";
                    beanSaveSearchList.name = vertical;
                    beanSaveSearchList.id = id;
                    if (notificationData.containsKey("dateField")) {
                        beanSaveSearchList.dateField = notificationData.get("dateField");
                        // Read only alongside dateField; if dateValue is absent, Map.get yields
                        // null.
                        beanSaveSearchList.dateValue = notificationData.get("dateValue");
                    }

                } else if (navigate.equalsIgnoreCase("question")) {
                    // Unlike the other routes, there is no containsKey check, so a missing adId
                    // yields null.
                    vertical = notificationData.get("adId");
                } else if (navigate.equalsIgnoreCase("inboxweb")) {
                    if (notificationData.containsKey("id"))
                        vertical = notificationData.get("id");
                }
                // Colons become line breaks only on the data path; for example, "Price:100" shows
                // as "Price" and "100" on two lines.
                message = message.replace(":", "\n");
            } catch (Exception e) {
                // A failure keeps whatever navigate and vertical were set before it, so routing
                // still proceeds.
                e.printStackTrace();
            }
        } else if (TextUtils.isEmpty(message)) {
            // Fallback text only when there is neither data nor a notification body.
            message = "Sorry something went wrong";
        }

        Intent intent;
        // Route names match case-insensitively, so "Favorite" also opens FavMainActivity.
        if (navigate.equalsIgnoreCase("favorite")) {
            intent = new Intent(this, FavMainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing instance forward instead of stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("fullAdId", vertical);
            intent.putExtra("isFromNotify", true);
            intent.putExtra("goToScreen", navigate);
        } else if (navigate.equalsIgnoreCase("searchagent")) {
            intent = new Intent(this, Savedsearch.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("isFromNotify", true);
            intent.putExtra("goToScreen", navigate);
            intent.putExtra("notifAgent", beanSaveSearchList);
        } else if (navigate.equalsIgnoreCase("question")) {
            intent = new Intent(this, OwnAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("fullAdId", vertical);
            intent.putExtra("isFromNotify", true);
            intent.putExtra("goToScreen", navigate);

            Intent intent1 = new Intent();
            intent1.setAction("com.garvolix.taltanix.question");
            intent1.putExtra("adID", vertical);
            // A system-wide broadcast carrying the ad id to any receiver registered for this
            // action.
            sendBroadcast(intent1);
        } else if (navigate.equalsIgnoreCase("inboxweb")) {
            // This route sets no intent flags, unlike the others.
            intent = new Intent(this, ConversationListActivity.class);
            intent.putExtra("chatId", vertical);
            intent.putExtra("from_notification", true);

            Intent intent1 = new Intent();
            intent1.setAction("com.garvolix.taltanix.chatId");
            intent1.putExtra("chatId", vertical);
            // A local broadcast delivered only within this app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        } else {
            intent = new Intent(this, Search.class);
            // The default route clears the task and starts Search as its new root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        Random generator = new Random();
        // nextInt(8999) + 1000 yields 1000 to 9998; the value serves as both request code and
        // notification id, so separate messages usually get separate notifications and pending
        // intents.
        int notificationId = generator.nextInt(9999 - 1000) + 1000;
        PendingIntent pendingIntent = null;
        // On S and later, a mutability flag is required, so FLAG_IMMUTABLE is used; older versions
        // use one-shot with update-current.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is looked up by id and created only once, so later messages reuse it.
        if (notificationManager.getNotificationChannel("Taltanix Channel") == null) {
            String channelId = "Taltanix Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Taltanix Channel",
                    importance);
            channel.setDescription("my_package_first_channel");
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The later setContentTitle(title) replaces the app-name title set first.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Taltanix Channel")
                .setContentTitle(getResources().getString(R.string.taltanix))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.drawable.notif_lollipop);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
        // Posted under the same random id used as the request code.
        notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());
    }

    /**
     * On generating new device id  call this
     */
    @Override
    public final void onNewToken(String s) {
        super.onNewToken(s);
        AsyncRegIdToServer asyncRegIdToServer = new AsyncRegIdToServer();
        // The server upload is started with the token before the local save below.
        asyncRegIdToServer.execute(s);
        // touches Utility so that its static initialization runs first
        int state = Utility.state;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.context).edit();
        // The same key GCMClientManager$1 writes, so both registration paths keep one saved value.
        editor.putString("registration_id", s);
        editor.commit();

    }
}
