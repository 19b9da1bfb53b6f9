/*
 * Robolectric tests of the inbox and messaging screens, along with push-token registration, push
 * notifications, the place lookup from a location fix, and messaging a seller from an ad. Most
 * tests call openInbox, which launches the app, signs in from the user options screen and waits
 * for the conversation list. The row and message helpers force a tall layout on the RecyclerViews
 * so every row exists as a view, then read rows by their text. Screens the list opened are closed
 * through back, which hands their result to the list so its refresh logic runs. Assertions compare
 * the views with what backendCall reports, and with resource files the backend serves.
 */
package com.taltanix.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvoto.widgets.imagepager.ImageViewPager;
import com.garvolix.taltanix.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.ShadowFirebaseMessaging;
import com.taltanix.backend.InboxRoutes;
import com.taltanix.gcmcode.MyFirebaseMessagingService;
import com.taltanix.main.inbox.LocationClickableSpan;
import com.taltanix.main.inbox.activitys.ConversationAdvertisementDiscussionActivity;
import com.taltanix.main.inbox.activitys.ConversationDiscussionActivity;
import com.taltanix.main.inbox.activitys.ConversationListActivity;
import com.taltanix.main.inbox.adapter.ConversationDiscussionAdapter;
import com.taltanix.main.inbox.model.MessagesItem;
import com.taltanix.util.GPSTracker;
import com.taltanix.util.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InboxTest extends AppTestBase {

    /**
     * The subject texts shown in each row's make-model field; row and openConversation look rows
     * up by these exact strings.
     */
    private static final String VOLVO = "Volvo V60 2016";
    private static final String GOLF = "Volkswagen Golf 2020";
    private static final String FABIA = "Skoda Fabia 2019";
    private static final String AUDI = "Audi A4 2018";
    /**
     * The id of the conversation with the first subject, used to query that conversation straight
     * from the backend.
     */
    private static final String VOLVO_CONVERSATION = "3c9e51d0-7a2b-4c1d-9e8f-0a1b2c3d0501";

    /** The user has allowed notifications, so Search does not ask for them. */
    @Before
    public void allowNotifications() {
        // Permissions granted on the application's shadow apply to every activity a test starts.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Signs in from the user options screen (bottom bar) and opens the inbox row. */
    private ConversationListActivity openInbox() {
        Search search = launchSearch();
        search.findViewById(R.id.moreopt).performClick();
        UserOptions options = startNext(search, UserOptions.class);
        // Signing in with the options screen as host keeps that screen on top, ready for its inbox
        // row.
        signIn(options, "matti", "Salasana1");
        options.findViewById(R.id.rlInbox).performClick();
        ConversationListActivity inbox = startNext(options, ConversationListActivity.class);
        // Hiding the progress layout alone is not enough: rows fill in afterwards, so the wait
        // also needs at least one row.
        waitFor(() -> inbox.progressLayout.getVisibility() == View.GONE && rows(inbox).size() > 0);
        return inbox;
    }

    /** Lays the list out tall enough for every row, as a user scrolling through it sees them. */
    private static List<View> children(RecyclerView list) {
        // A RecyclerView only creates views for rows inside its bounds. An exact 1080x6000 measure
        // and layout makes every row up to that height exist as a child, and each call lays out
        // again, so the result follows the adapter's current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            children.add(list.getChildAt(i));
        }
        return children;
    }

    /** The inbox rows as "name | subject | unread badge", top to bottom. */
    private static List<String> rows(ConversationListActivity inbox) {
        List<String> rows = new ArrayList<>();
        for (View row : children(inbox.findViewById(R.id.recInboxList))) {
            TextView name = row.findViewById(R.id.tvInboxName);
            // Rows without a name field, such as the loading row, are left out. A hidden badge is
            // written as "-", so an unread row reads like "name | subject | 2".
            if (name != null) {
                TextView badge = row.findViewById(R.id.tvInboxUnreadCount);
                rows.add(name.getText() + " | " + ((TextView) row.findViewById(R.id.tvInboxMakeModel)).getText()
                        + " | " + (badge.getVisibility() == View.VISIBLE ? badge.getText() : "-"));
            }
        }
        return rows;
    }

    private static View row(ConversationListActivity inbox, String subject) {
        for (View row : children(inbox.findViewById(R.id.recInboxList))) {
            TextView title = row.findViewById(R.id.tvInboxMakeModel);
            if (title != null && title.getText().toString().equals(subject)) {
                return row;
            }
        }
        // The failure message lists the rows currently shown, to help explain a failed lookup.
        throw new AssertionError("no row " + subject + " in " + rows(inbox));
    }

    private ConversationDiscussionActivity openConversation(ConversationListActivity inbox, String subject) {
        row(inbox, subject).performClick();
        ConversationDiscussionActivity chat = startNext(inbox, ConversationDiscussionActivity.class);
        // Waiting for any message guarantees the conversation's first load reached the screen
        // before tests count messages.
        waitFor(() -> !messages(chat).isEmpty());
        return chat;
    }

    /** The message texts shown in the conversation, top to bottom. */
    private static List<String> messages(ConversationDiscussionActivity chat) {
        List<String> texts = new ArrayList<>();
        for (View row : children(chat.findViewById(R.id.recylerViewConversationDiscussion))) {
            TextView text = row.findViewById(R.id.tvDiscussionText);
            TextView attachment = row.findViewById(R.id.tvAttachmentName);
            // Attachment rows are written as their file name in brackets, for example
            // "[kuitti.pdf]". Text rows count only when visible, so hidden message types do not
            // show up in the list.
            if (attachment != null && attachment.getText().length() > 0) {
                texts.add("[" + attachment.getText() + "]");
            } else if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Back from a screen the list opened for a result; the list takes the result as Android hands it over. */
    private static void back(ConversationListActivity inbox, ComponentActivity screen) {
        // The dispatcher runs the screen's own back handling, which sets its result before it
        // finishes.
        screen.getOnBackPressedDispatcher().onBackPressed();
        waitFor(screen::isFinishing);
        // receiveResult matches the screen's starting intent with the list's pending request, so
        // this only works for screens the list started for a result.
        shadowOf(inbox).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static View withText(View view, String text) {
        // Depth-first search returning the first view whose text matches exactly; callers assert
        // on null when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView listIn(View view) {
        // Returns the first ListView found depth-first, which is how the popup menu's entries are
        // reached.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the entry of the popup menu on screen that has this title. */
    private void choosePopupItem(String title) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = listIn(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are MenuItems, matched by title. The click passes the adapter's item id, as
            // a real tap on that entry would.
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static View attachmentRow(ConversationDiscussionActivity chat, String filename) {
        for (View row : children(chat.findViewById(R.id.recylerViewConversationDiscussion))) {
            TextView name = row.findViewById(R.id.tvAttachmentName);
            if (name != null && name.getText().toString().equals(filename)) {
                return row;
            }
        }
        // The failure lists the shown messages, so a missing file name is easy to see.
        throw new AssertionError("no attachment " + filename + " in " + messages(chat));
    }

    private static byte[] resource(String path) throws IOException {
        // getResourceAsStream gives null for a path that is not on the classpath, so a wrong path
        // fails here with a NullPointerException.
        try (InputStream in = InboxTest.class.getResourceAsStream(path)) {
            return in.readAllBytes();
        }
    }

    private static byte[] download(String url) throws IOException {
        // Fetches a signed URL directly, so its bytes can be compared with the file the backend
        // was given.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The bytes of the file that the share chooser the screen started offers, of that type. */
    private byte[] shared(Activity screen, String type) throws IOException {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT. The file is read back through
        // the content resolver from its EXTRA_STREAM URI, which proves the shared URI can actually
        // be opened.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return in.readAllBytes();
        }
    }

    /** Taps the row of the list dialog on screen that has this text. */
    private static void chooseDialogItem(String text) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // List dialog items are matched by their toString, and the click uses the position as
            // the id.
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no dialog row " + text);
    }

    /** I1: adverts first, then the conversations newest first, each with its unread badge; the loader row and progress are gone. */
    @Test
    public void conversationListShowsAdvertsAndConversations() {
        ConversationListActivity inbox = openInbox();
        List<String> expected = List.of("Example Media - Turvallinen kauppa | Näin tunnistat huijausviestin | 1",
                "Example Media - Myyjän vinkki | Päivitä ilmoituksesi kuvat | 1",
                "Liisa | " + VOLVO + " | 1", "Jussi | " + GOLF + " | 2",
                "Liisa | " + FABIA + " | -", "Autotalo Esimerkki Oy | " + AUDI + " | -");
        // The adverts' badges come with their seen checks, one request per row.
        waitFor(() -> rows(inbox).equals(expected));
        // Once every row has its final badge, the progress layout must still be hidden.
        assertEquals(View.GONE, inbox.progressLayout.getVisibility());
    }

    /** I2: the menu's archive action shows the archived conversations; again, the inbox. */
    @Test
    public void archiveToggle() {
        ConversationListActivity inbox = openInbox();
        inbox.actionView.performClick();
        // The archive view holds a single archived conversation, and the bar title switches to the
        // archive string.
        waitFor(() -> rows(inbox).equals(List.of("Liisa K. | Toyota Yaris 2012 | -")));
        assertEquals(inbox.getString(R.string.inbox_archive), inbox.getSupportActionBar().getTitle().toString());
        inbox.actionView.performClick();
        // Toggling again reloads all six inbox rows: two adverts and four conversations.
        waitFor(() -> rows(inbox).size() == 6);
        assertEquals(inbox.getString(R.string.inbox_title), inbox.getSupportActionBar().getTitle().toString());
    }

    /** I3: selected rows are marked read, archived and deleted. */
    @Test
    public void selectionActions() {
        ConversationListActivity inbox = openInbox();
        // This enters selection mode, where a tap selects a row instead of opening it.
        inbox.findViewById(R.id.llInboxTopRight).performClick();
        row(inbox, GOLF).performClick();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.customBottomNavigation).getVisibility());
        // The bottom action offers to mark the selection as read, because the selected row has
        // unread messages.
        assertEquals("Luettu", ((TextView) inbox.findViewById(R.id.tvMarkAs)).getText().toString());
        inbox.findViewById(R.id.llMarkread).performClick();
        waitFor(() -> rows(inbox).contains("Jussi | " + GOLF + " | -"));

        row(inbox, AUDI).performClick();
        inbox.findViewById(R.id.llArchive).performClick();
        // Archiving takes the row out of the inbox, leaving 5 of the 6 rows.
        waitFor(() -> rows(inbox).size() == 5);

        row(inbox, FABIA).performClick();
        inbox.findViewById(R.id.llDiscussionDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(inbox).size() == 4);
        // Rows 0 and 1 are still the adverts, so subList(2, 4) picks the two conversations left
        // after the delete.
        assertEquals(List.of("Liisa | " + VOLVO + " | 1", "Jussi | " + GOLF + " | -"), rows(inbox).subList(2, 4));

        inbox.actionView.performClick();
        waitFor(() -> rows(inbox).size() == 2);
        // The archive now holds the earlier archived conversation plus the one just archived, and
        // the newly archived one is listed first.
        assertEquals("Autotalo Esimerkki Oy | " + AUDI + " | -", rows(inbox).get(0));
    }

    /** I4: the filter keeps the conversations as seller, or as buyer. */
    @Test
    public void filterDialog() {
        ConversationListActivity inbox = openInbox();
        inbox.findViewById(R.id.rlInboxSortOpt).performClick();
        chooseDialogItem("Keskustelut myyjänä");
        // The seller filter leaves the two adverts plus one conversation, which is the third row.
        waitFor(() -> rows(inbox).size() == 3);
        assertEquals("Jussi | " + GOLF + " | 2", rows(inbox).get(2));
        inbox.findViewById(R.id.rlInboxSortOpt).performClick();
        chooseDialogItem("Keskustelut ostajana");
        // The buyer filter leaves 5 rows, and the chosen option's label shows above the list.
        waitFor(() -> rows(inbox).size() == 5);
        assertEquals("Keskustelut ostajana", ((TextView) inbox.findViewById(R.id.tvInboxSelectedSOrtOption)).getText().toString());
    }

    /** I5: the conversation menu blocks the other user; the list marks the row; unblocking opens the input again. */
    @Test
    public void blockAndUnblock() {
        ConversationListActivity inbox = openInbox();
        ConversationDiscussionActivity chat = openConversation(inbox, AUDI);
        chat.conversationNavView.findViewById(R.id.imgChatMoreOption).performClick();
        // The popup menu is read from the application's latest PopupWindow, not from the activity.
        choosePopupItem("Estä viestit käyttäjältä");
        waitFor(() -> chat.findViewById(R.id.llBlockUserview).getVisibility() == View.VISIBLE);
        back(inbox, chat);
        // The block icon shows only after back has delivered the result and the list has reloaded.
        waitFor(() -> row(inbox, AUDI).findViewById(R.id.imgInboxBlock).getVisibility() == View.VISIBLE);

        ConversationDiscussionActivity again = openConversation(inbox, AUDI);
        waitFor(() -> again.findViewById(R.id.llBlockUserview).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.btnUnblockUser).performClick();
        waitFor(() -> again.findViewById(R.id.llBlockUserview).getVisibility() == View.GONE);
        back(inbox, again);
        waitFor(() -> row(inbox, AUDI).findViewById(R.id.imgInboxBlock).getVisibility() == View.GONE);
    }

    /** I6: an advert row opens the advert screen, which marks it seen. */
    @Test
    public void advertIsShownAndMarkedSeen() {
        ConversationListActivity inbox = openInbox();
        // The advert's badge comes from a separate seen check, so it is waited on before the row
        // is opened.
        waitFor(() -> rows(inbox).get(0).endsWith("| 1"));
        row(inbox, "Näin tunnistat huijausviestin").performClick();
        ConversationAdvertisementDiscussionActivity advert = startNext(inbox, ConversationAdvertisementDiscussionActivity.class);
        assertEquals("Näin tunnistat huijausviestin", advert.titleText.getText().toString());
        assertTrue(advert.messageText.getText().toString().startsWith("Älä maksa ennakkoon"));
        back(inbox, advert);
        // Closing the advert screen records it as seen in the backend, under the user's uuid and
        // the advert's id.
        waitFor(() -> backendCall("GET", "internal-api/inbox/inbox_admin_seen_advertisement/" + Utility.getUuid() + "/"
                + "9b2f4e60-1d3c-4a5b-8c7d-6e5f4a3b0031", null).contains("\"userHaveReadMessage\":true"));
        // Only the opened advert loses its badge; the second advert keeps its "1".
        waitFor(() -> rows(inbox).get(0).endsWith("| -") && rows(inbox).get(1).endsWith("| 1"));
    }

    /** I7: the conversation loads and is marked seen; messages go out, one with a phone number after the warning. */
    @Test
    public void conversationSendsMessages() {
        ConversationListActivity inbox = openInbox();
        ConversationDiscussionActivity chat = openConversation(inbox, VOLVO);
        waitFor(() -> messages(chat).size() == 4);
        assertEquals("Lauantai käy hyvin.", messages(chat).get(3));
        // Opening the conversation marks it read in the backend.
        waitFor(() -> backendCall("GET", "internal-api/inbox/conversations/" + VOLVO_CONVERSATION, null).contains("\"unread\":0"));

        chat.editTxtmessage.setText("Kiitos, nähdään!");
        chat.findViewById(R.id.btnSend).performClick();
        // The reload after the send puts a new list on screen.
        List<MessagesItem> sending = chat.chatAdapter.getMessages();
        waitFor(() -> chat.chatAdapter.getMessages() != sending);
        assertEquals(5, messages(chat).size());

        chat.editTxtmessage.setText("Soita 0401234567 jos myöhästyn");
        chat.findViewById(R.id.btnSend).performClick();
        // A message with a phone number is held back until the user confirms the warning; the
        // count of 5 shows nothing was sent yet.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(withText(warning.getWindow().getDecorView(), "Haluatko varmasti lähettää henkilökohtaisia tietoja?"));
        assertEquals(5, messages(chat).size());
        // Tapping the dialog's send button sends the held message, and the reload then shows it as
        // the sixth message.
        withText(warning.getWindow().getDecorView(), "Lähetä viesti").performClick();
        List<MessagesItem> sendingSecond = chat.chatAdapter.getMessages();
        waitFor(() -> chat.chatAdapter.getMessages() != sendingSecond);
        assertEquals(6, messages(chat).size());

        back(inbox, chat);
        waitFor(() -> rows(inbox).contains("Liisa | " + VOLVO + " | -"));
        // After back, the row's preview shows the last sent text and its badge has gone.
        assertEquals("Soita 0401234567 jos myöhästyn",
                ((TextView) row(inbox, VOLVO).findViewById(R.id.tvInboxMessage)).getText().toString());
    }

    /** I8: a document picked from the attachment button goes out with the next send. */
    @Test
    public void attachmentIsSent() throws IOException {
        // The resource is copied into the app's files directory under a new name, so FileProvider
        // can make a content URI for it, as a document picker would return.
        File receipt = new File(app.getFilesDir(), "kuitti.pdf");
        try (InputStream in = getClass().getResourceAsStream("/backend/inbox/huoltokirja.pdf");
             FileOutputStream out = new FileOutputStream(receipt)) {
            out.write(in.readAllBytes());
        }
        ConversationListActivity inbox = openInbox();
        ConversationDiscussionActivity chat = openConversation(inbox, VOLVO);
        View fileButton = chat.findViewById(R.id.fab2);
        // The file button stays hidden until the attachment button opens the menu.
        assertFalse(fileButton.isShown());
        chat.findViewById(R.id.sendAttachmentButton).performClick();
        assertTrue(fileButton.isShown());
        fileButton.performClick();
        // The picker is started for a result, so the test feeds the picked URI back in as the
        // picker's answer.
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri picked = FileProvider.getUriForFile(app, app.getString(R.string.file_provider_authority), receipt);
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked file's name appears among the selected files before anything is sent.
        assertNotNull(withText(chat.llSelectedFileView, "kuitti.pdf"));

        chat.findViewById(R.id.btnSend).performClick();
        List<MessagesItem> sending = chat.chatAdapter.getMessages();
        waitFor(() -> chat.chatAdapter.getMessages() != sending);
        // The conversation already had 4 messages, so the attachment is the fifth.
        assertEquals("[kuitti.pdf]", messages(chat).get(4));
        assertEquals(5, messages(chat).size());
        back(inbox, chat);
        // For an attachment, the list's preview shows the file name.
        waitFor(() -> ((TextView) row(inbox, VOLVO).findViewById(R.id.tvInboxMessage)).getText().toString().equals("kuitti.pdf"));
    }

    /** I9: the other side's image opens in the gallery; the CSV and the PDF are offered to other apps. */
    @Test
    public void incomingFilesOpen() throws IOException {
        ConversationListActivity inbox = openInbox();
        ConversationDiscussionActivity chat = openConversation(inbox, FABIA);
        // Signed URLs come in after the messages load, so the wait covers every attachment before
        // any URL is read.
        waitFor(() -> messages(chat).size() == 5 && chat.chatAdapter.getMessages().stream()
                .allMatch(m -> m.getAttachment() == null || !m.getDiscussionSignedUrl().isEmpty()));
        // Message 2 is the image attachment; downloading its signed URL must give back the same
        // bytes the backend holds.
        String imageUrl = chat.chatAdapter.getMessages().get(2).getDiscussionSignedUrl();
        assertArrayEquals(resource("/backend/photos/white.png"), download(imageUrl));

        View image = attachmentRow(chat, "sisatilat.png").findViewById(R.id.imgDiscussionImage);
        waitFor(() -> image.isShown());
        image.performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewPager.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives exactly one URL, the image's signed URL.
        assertArrayEquals(new String[] {imageUrl}, gallery.getStringArrayExtra("imgUrls"));

        attachmentRow(chat, "huollot.csv").findViewById(R.id.rlUnlloadAttachmentView).performClick();
        // The CSV is fetched before the chooser is started, so the test waits for an activity
        // start instead of reading it at once.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertArrayEquals(resource("/backend/inbox/huollot.csv"), shared(chat, "text/comma-separated-values"));

        View pdf = attachmentRow(chat, "huoltokirja.pdf").findViewById(R.id.pdfAttachmentPreview);
        // The PDF preview's tag is set once the file is ready, and tapping it earlier would not
        // share anything.
        waitFor(() -> pdf.getTag() != null);
        pdf.performClick();
        assertArrayEquals(resource("/backend/inbox/huoltokirja.pdf"), shared(chat, "application/pdf"));
    }

    /** I10: coordinates in a message are a link that opens the place on a map. */
    @Test
    public void locationLinkOpensMap() {
        ConversationListActivity inbox = openInbox();
        ConversationDiscussionActivity chat = openConversation(inbox, VOLVO);
        TextView text = null;
        for (View row : children(chat.findViewById(R.id.recylerViewConversationDiscussion))) {
            TextView candidate = row.findViewById(R.id.tvDiscussionText);
            // Finds the message text containing the coordinates; if several match, the last one
            // wins.
            if (candidate != null && candidate.getText().toString().contains("61.4981, 23.7610")) {
                text = candidate;
            }
        }
        LocationClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), LocationClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent puts the coordinates both in the geo path and in the q query, with the
        // space after the comma removed.
        assertEquals("geo:61.4981,23.7610?q=61.4981,23.7610", map.getDataString());
    }

    /** A reused offer row shows its message again after a hidden one; a reused image row drops its picture while the next has no link. */
    @Test
    public void reusedRowsStartOver() {
        ConversationDiscussionActivity chat = openConversation(openInbox(), FABIA);
        RecyclerView list = chat.findViewById(R.id.recylerViewConversationDiscussion);
        MessagesItem hidden = new MessagesItem();
        hidden.setMessageType("noNeedtoShow");
        MessagesItem accepted = new MessagesItem();
        accepted.setMessageType("purchaseOfferAccepted");
        // A new adapter over two handmade items, bound into one holder in turn, copies how
        // RecyclerView reuses a row for another item.
        ConversationDiscussionAdapter offers = new ConversationDiscussionAdapter(null, "owner", new ArrayList<>(List.of(hidden, accepted)), chat, -1);
        // The holder is made for the first item's type, so the second bind reuses a holder first
        // filled by the hidden message.
        RecyclerView.ViewHolder offer = offers.onCreateViewHolder(list, offers.getItemViewType(0));
        offers.onBindViewHolder(offer, 0);
        offers.onBindViewHolder(offer, 1);
        assertEquals(View.VISIBLE, offer.itemView.getVisibility());
        // The expected padding is 12dp turned into pixels; at density 2.0 that is 24 px.
        assertEquals(Math.round(12 * chat.getResources().getDisplayMetrics().density), offer.itemView.getPaddingTop());
        assertEquals(View.VISIBLE, offer.itemView.findViewById(R.id.tvOfferType).getVisibility());

        MessagesItem loaded = chat.chatAdapter.getMessages().get(2);
        waitFor(() -> !loaded.getDiscussionSignedUrl().isEmpty());
        MessagesItem pending = new MessagesItem();
        // This message shares the image's attachment but has no signed URL yet, like a message
        // whose link is still loading.
        pending.setAttachment(loaded.getAttachment());
        ConversationDiscussionAdapter images = new ConversationDiscussionAdapter(null, "owner", new ArrayList<>(List.of(loaded, pending)), chat, -1);
        RecyclerView.ViewHolder image = images.onCreateViewHolder(list, images.getItemViewType(0));
        images.onBindViewHolder(image, 0);
        ImageView picture = image.itemView.findViewById(R.id.imgDiscussionImage);
        // The first bind must actually load a picture, otherwise the null check after the rebind
        // would prove nothing.
        waitFor(() -> picture.getDrawable() != null);
        images.onBindViewHolder(image, 1);
        assertNull(picture.getDrawable());
        // The rebind clears the old picture and hides the attachment loading view.
        assertEquals(View.GONE, image.itemView.findViewById(R.id.rlLoadAttachmentview).getVisibility());
    }

    /** L4: on start the push token is fetched, stored and registered with the server. */
    @Test
    public void pushRegistration() {
        launchSearch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The token is first saved under "registration_id", then sent to the backend, so the two
        // waits follow that order.
        waitFor(() -> ShadowFirebaseMessaging.TOKEN.equals(prefs.getString("registration_id", "")));
        waitFor(() -> InboxRoutes.deviceTokens(backend).contains(ShadowFirebaseMessaging.TOKEN));
    }

    /** L5: an inbox push posts a notification that opens the conversation list, and refreshes the unread badge. */
    @Test
    public void pushMessageShowsNotificationAndBadge() {
        Search search = launchSearch();
        signIn(search, "matti", "Salasana1");
        RemoteMessage push = new RemoteMessage.Builder("taltanix@fcm.example")
                .addData("navigate", "inboxweb").addData("id", "502").build();
        // setupService creates the service and runs its onCreate, and the message is handed in
        // directly, as the messaging library would deliver it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push);

        TextView badge = search.findViewById(R.id.tvmnubadge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge is refreshed from the backend's unread count, which is 3 for this user.
        assertEquals("3", badge.getText().toString());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Taltanix Channel", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ConversationListActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens the conversation list, with the push's id as chatId.
        assertEquals("502", tap.getStringExtra("chatId"));
    }

    /** L6: after a location fix, coming back to the search looks the place up and keeps its town and region. */
    @Test
    public void geoLookupStoresTownAndRegion() {
        Search search = launchSearch();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fresh tracker is built after the permission and provider are set up, so its provider
        // check sees them.
        search.gpsTracker = new GPSTracker(search, search);
        assertTrue(search.gpsTracker.checkProviders());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(61.52);
        fix.setLongitude(23.70);
        // The simulated fix reaches the tracker on the main looper, which is why the looper is
        // idled right after.
        shadowOf(locations).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        search.findViewById(R.id.moreopt).performClick();
        UserOptions options = startNext(search, UserOptions.class);
        options.findViewById(R.id.search).performClick();
        // The app keeps the place in Utility.preferences, where its ad targeting reads it; that
        // object outlives a test, so a place looked up before is cleared first.
        Utility.preferences.edit().remove("pref_city").remove("pref_region").commit();
        // The new Search is the one that does the lookup from the pending fix, and it stores the
        // backend's town and region answer.
        startNext(options, Search.class);
        try {
            assertEquals("Tampere", Utility.preferences.getString("pref_city", ""));
            assertEquals("Pirkanmaa", Utility.preferences.getString("pref_region", ""));
        } finally {
            // The fix stays in static fields; the searches of later tests start without one.
            Utility.pendingFavLat = null;
            Utility.pendingFavLng = null;
        }
    }

    /** R9: a private seller's ad gets a message through the form; the next tap opens the conversation. */
    @Test
    public void messageToPrivateSeller() {
        Search start = launchSearch();
        start.findViewById(R.id.moreopt).performClick();
        UserOptions options = startNext(start, UserOptions.class);
        signIn(options, "matti", "Salasana1");
        // Going back to Search through the options screen gives a Search started after sign-in.
        options.findViewById(R.id.search).performClick();
        Search search = startNext(options, Search.class);
        search.findViewById(R.id.searchid).performClick();
        AlertDialog idDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) idDialog.findViewById(R.id.edtSearchId)).setText("1100006");
        // Searching by ad id opens that ad directly.
        idDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        CarAdviewSingle ad = startNext(search, CarAdviewSingle.class);
        waitFor(() -> ad.findViewById(R.id.mail) != null && ad.findViewById(R.id.mail).getVisibility() == View.VISIBLE);

        ad.findViewById(R.id.mail).performClick();
        waitFor(() -> shadowOf(ad).peekNextStartedActivity() != null);
        MailToStartInbox form = startNext(ad, MailToStartInbox.class);
        // The form's spinner is enabled once its data has loaded, and sending earlier would not
        // work.
        waitFor(() -> form.findViewById(R.id.exlstspinner).isEnabled());
        form.mailBody.setText("Hei, onko RAV4 vielä myynnissä?");
        form.findViewById(R.id.sendMail).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.msg_successinboxcreate)) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.ok)).performClick();
        waitFor(form::isFinishing);
        // Passing the form's result to the ad switches its mail button to the open-conversation
        // label.
        shadowOf(ad).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        TextView mail = ad.findViewById(R.id.mail);
        waitFor(() -> mail.getText().toString().equals(ad.getString(R.string.lbl_openconvo)));

        mail.performClick();
        waitFor(() -> shadowOf(ad).peekNextStartedActivity() != null);
        ConversationListActivity inbox = startNext(ad, ConversationListActivity.class);
        waitFor(() -> rows(inbox).contains("Jussi | Toyota RAV4 2021 | -"));
        // Opening goes through three screens: the list receives the chat id and starts a
        // discussion by uuid, which in turn starts the discussion screen that shows the messages.
        waitFor(() -> shadowOf(inbox).peekNextStartedActivity() != null);
        ConversationDiscussionActivity byUuid = startNext(inbox, ConversationDiscussionActivity.class);
        assertEquals(inbox.getIntent().getStringExtra("chatId"), byUuid.getIntent().getStringExtra("conversationUuid"));
        waitFor(() -> shadowOf(byUuid).peekNextStartedActivity() != null);
        ConversationDiscussionActivity chat = startNext(byUuid, ConversationDiscussionActivity.class);
        waitFor(() -> messages(chat).equals(List.of("Hei, onko RAV4 vielä myynnissä?")));
    }

    /** I8: a camera photo is attached when the camera's answer names no picture; the attachment menu closes and opens again whole. */
    @Test
    public void cameraPhotoIsAttached() throws IOException {
        ConversationListActivity inbox = openInbox();
        ConversationDiscussionActivity chat = openConversation(inbox, VOLVO);
        View fileButton = chat.findViewById(R.id.fab2);
        chat.findViewById(R.id.sendAttachmentButton).performClick();
        chat.findViewById(R.id.fab3).performClick();
        chooseDialogItem("Kamera");
        // The camera is started for a result with EXTRA_OUTPUT, a URI where the photo is written.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo bytes to that URI itself, standing in for the camera.
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            out.write(resource("/backend/photos/white.png"));
        }
        // The answer intent has no data, so the app must use the EXTRA_OUTPUT URI it chose.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The file shown as selected takes its name from the output URI's last path segment.
        assertNotNull(withText(chat.llSelectedFileView, photo.getLastPathSegment()));

        // Choosing a photo closes the attachment menu; opening it again must show the file button
        // once more.
        waitFor(() -> !fileButton.isShown());
        chat.findViewById(R.id.sendAttachmentButton).performClick();
        assertTrue(fileButton.isShown());
    }
}
