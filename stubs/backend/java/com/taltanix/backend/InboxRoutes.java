// Stand-in for the app's backend, part of the backend stand-in (BackendServer): the inbox under
// internal-api/inbox/. Conversations between a buyer (the contactor) and an ad's seller (the owner)
// with their messages and attachments, the admin adverts, seen marks and blocks, each seen from the
// signed-in user's side. Seeded from the seed's "inbox" section, then kept in memory.
package com.taltanix.backend;

import com.taltanix.backend.BackendServer.Access;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InboxRoutes {

    private static final String API = "/internal-api/inbox/";
    private static final long MINUTE = 60_000L;

    /** An attachment's bytes, served at the signed URL named by its key. */
    private static final class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Store store;
    private final JSONArray advertisements;
    /** The users each user has blocked (user id to user ids). */
    private final Map<Integer, Set<Integer>> blocks = new HashMap<>();
    /** The adverts each user has opened (user id to advertisement uuids). */
    private final Map<Integer, Set<String>> seenAdverts = new HashMap<>();
    /** Attachments by the key in their signed URL. */
    private final Map<String, StoredFile> files = new HashMap<>();
    private int nextId = 1;

    private InboxRoutes(Store store) throws IOException, JSONException {
        this.store = store;
        JSONObject seed = store.inbox != null ? store.inbox : new JSONObject();
        advertisements = seed.optJSONArray("advertisements") != null ? seed.getJSONArray("advertisements") : new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < advertisements.length(); i++) {
            // The seed gives the advert's days relative to today, so the adverts stay current.
            JSONObject advert = advertisements.getJSONObject(i);
            advert.put("startDate", LocalDate.now().minusDays(advert.getInt("startDaysAgo")).toString());
            advert.put("endDate", LocalDate.now().plusDays(advert.getInt("endInDays")).toString());
            advert.put("createDate", LocalDate.now().minusDays(advert.getInt("createdDaysAgo")).toString());
        }
        JSONArray conversations = seed.optJSONArray("conversations") != null ? seed.getJSONArray("conversations") : new JSONArray();
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject conversation = conversations.getJSONObject(i);
            for (String role : new String[] {"owner", "contactor"}) {
                conversation.put(role + "Status", conversation.optString(role + "Status", "active"));
                conversation.put(role + "Deleted", false);
                conversation.put(role + "Unread", false);
            }
            JSONArray messages = conversation.getJSONArray("messages");
            for (int j = 0; j < messages.length(); j++) {
                // Messages give their age in minutes and whether the other side has seen them.
                JSONObject message = messages.getJSONObject(j);
                long time = now - message.getLong("minutesAgo") * MINUTE;
                message.put("messageUuid", UUID.randomUUID().toString());
                message.put("time", Store.iso(time));
                message.put("seen", message.optBoolean("seen") ? Store.iso(time + MINUTE) : JSONObject.NULL);
                message.put("message", message.isNull("message") ? JSONObject.NULL : message.getString("message"));
                message.put("messageType", JSONObject.NULL);
                JSONObject attachment = message.optJSONObject("attachment");
                if (attachment != null) {
                    try (InputStream in = InboxRoutes.class.getResourceAsStream("/backend/" + attachment.getString("file"))) {
                        if (in == null) {
                            throw new IOException("backend/" + attachment.getString("file") + " is not on the class path");
                        }
                        attachment.put("key", keep(attachment.getString("type"), in.readAllBytes()));
                    }
                }
                message.put("attachment", attachment != null ? attachment : JSONObject.NULL);
            }
            nextId = Math.max(nextId, conversation.getInt("id") + 1);
            store.conversations.add(conversation);
        }
    }

    static void routes(BackendServer server) {
        InboxRoutes inbox;
        try {
            inbox = new InboxRoutes(server.store);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The seed's inbox section does not load", e);
        }
        server.route("GET", API + "conversations", Access.USER, inbox::list);
        server.route("GET", API + "conversations/{uuid}", Access.USER, inbox::conversation);
        server.route("PUT", API + "conversations/{uuid}", Access.USER, inbox::update);
        server.route("GET", API + "conversations/{uuid}/message-seen", Access.USER, inbox::messageSeen);
        server.route("POST", API + "conversations/{uuid}/messages", Access.USER, inbox::send);
        server.route("GET", API + "conversations/{uuid}/files/{sender}/{filename}", Access.USER, inbox::signedUrl);
        server.route("GET", "/inbox-files/{key}", Access.NONE, inbox::fileBytes);
        server.route("PUT", API + "archive-conversation/{uuid}", Access.USER, inbox::delete);
        server.route("GET", API + "advertisements", Access.USER, inbox::advertisements);
        server.route("GET", API + "inbox_admin_seen_advertisement/{userUuid}/{advertisementUuid}", Access.USER, inbox::advertisementSeen);
        server.route("POST", API + "advertisement/seen", Access.USER, inbox::markAdvertisementSeen);
        server.route("GET", API + "block-user", Access.USER, inbox::blockList);
        server.route("POST", API + "block-user/{uuid}", Access.USER, inbox::block);
        server.route("POST", API + "unblock-user/{uuid}", Access.USER, inbox::unblock);
        server.route("GET", API + "unread-count", Access.USER, inbox::unreadCount);
        server.route("POST", API + "messages", Access.USER, inbox::start);
    }

    /** The push device tokens registered so far (api/device/register), for tests of the push registration. */
    public static Set<String> deviceTokens(BackendServer server) {
        synchronized (server.store) {
            return new HashSet<>(server.store.devices.keySet());
        }
    }

    /** The error shape the inbox screens read: {"error": text}. */
    private static Reply problem(int status, String text) {
        return Reply.json(status, Reply.obj("error", text));
    }

    private String keep(String type, byte[] bytes) {
        String key = UUID.randomUUID().toString();
        files.put(key, new StoredFile(type, bytes));
        return key;
    }

    /** "owner" or "contactor" when the user takes part in the conversation, else null. */
    private static String role(JSONObject conversation, JSONObject user) {
        int id = user.optInt("id");
        return conversation.optInt("ownerId") == id ? "owner" : conversation.optInt("contactorId") == id ? "contactor" : null;
    }

    private static String other(String role) {
        return role.equals("owner") ? "contactor" : "owner";
    }

    /** The user's conversation by uuid; a 404 when it is someone else's or the user deleted it. */
    private JSONObject own(Call call) {
        String uuid = call.pathParams.get("uuid");
        for (JSONObject conversation : store.conversations) {
            if (conversation.optString("conversationUuid").equals(uuid)) {
                String role = role(conversation, call.user);
                if (role != null && !conversation.optBoolean(role + "Deleted")) {
                    return conversation;
                }
            }
        }
        throw new Reply.Failure(problem(404, "Keskustelua ei löytynyt"));
    }

    private boolean blocked(JSONObject conversation) {
        int owner = conversation.optInt("ownerId");
        int contactor = conversation.optInt("contactorId");
        return blocks.getOrDefault(owner, Set.of()).contains(contactor) || blocks.getOrDefault(contactor, Set.of()).contains(owner);
    }

    /** Messages from the other side not yet seen, at least 1 when the user marked it unread. */
    private static int unread(JSONObject conversation, String role) throws JSONException {
        int count = 0;
        JSONArray messages = conversation.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.getString("sender").equals(other(role)) && message.isNull("seen")) {
                count++;
            }
        }
        return conversation.optBoolean(role + "Unread") ? Math.max(count, 1) : count;
    }

    private static String latest(JSONObject conversation) {
        JSONArray messages = conversation.optJSONArray("messages");
        return messages.length() == 0 ? "" : messages.optJSONObject(messages.length() - 1).optString("time");
    }

    /** The conversation as the user sees it (Utils.parseInboxItem). */
    private JSONObject render(JSONObject conversation, JSONObject user, String base) throws JSONException {
        String role = role(conversation, user);
        JSONObject owner = store.user(conversation.getInt("ownerId"));
        JSONObject contactor = store.user(conversation.getInt("contactorId"));
        JSONObject them = role.equals("owner") ? contactor : owner;
        JSONObject ad = store.ads.get(conversation.getLong("adId"));
        JSONArray images = ad.optJSONArray("images");
        String uuid = conversation.getString("conversationUuid");
        JSONArray messages = new JSONArray();
        JSONArray stored = conversation.getJSONArray("messages");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject message = stored.getJSONObject(i);
            JSONObject attachment = message.optJSONObject("attachment");
            messages.put(Reply.obj("messageUuid", message.getString("messageUuid"), "sender", message.getString("sender"),
                    "time", message.getString("time"), "message", message.get("message"), "seen", message.get("seen"),
                    "messageType", message.get("messageType"), "attachment", attachment == null ? JSONObject.NULL
                            : Reply.obj("filename", attachment.getString("filename"), "type", attachment.getString("type"),
                                    "url", base + API.substring(1) + "conversations/" + uuid + "/files/" + message.getString("sender")
                                            + "/" + attachment.getString("filename"))));
        }
        boolean themDeleted = conversation.optBoolean(other(role) + "Deleted");
        return Reply.obj("id", conversation.getInt("id"), "conversationUuid", uuid,
                "ownerUuid", owner.getString("uuid"), "ownerId", owner.getInt("id"),
                "contactorUuid", contactor.getString("uuid"), "contactorId", contactor.getInt("id"),
                "unread", unread(conversation, role), "alias", conversation.getString("alias"),
                "opponentUserName", role.equals("owner") ? conversation.getString("alias") : Store.displayName(owner),
                "uri", conversation.getString("uri"), "subjectTitle", subjectTitle(ad), "subjectType", "car",
                "status", conversation.getString(role + "Status"),
                "isLoggedInUserDealer", "dealer".equals(user.getString("userType")),
                "isOpponentUserDealer", "dealer".equals(them.getString("userType")),
                "isConversationBlocked", blocked(conversation),
                "deletedByUserid", themDeleted ? "" + them.getInt("id") : JSONObject.NULL,
                "deletedByUserUuid", themDeleted ? them.getString("uuid") : JSONObject.NULL,
                "isInboxItemChecked", false, "isInboxPicRequestSent", false,
                "adInfo", Reply.obj("adImage", images == null || images.length() == 0 ? "" : base + "images/" + images.getString(0) + ".png",
                        "adStatus", ad.getString("status"), "isVerified", ad.optBoolean("isVerified")),
                "messages", messages);
    }

    private String subjectTitle(JSONObject ad) throws JSONException {
        return store.option("make", ad.getInt("make")).getString("name") + " "
                + store.option("model", ad.getInt("model")).getString("name") + " " + ad.optInt("year");
    }

    /**
     * The user's conversations with the given status (active, the default, or passive), newest
     * message first; unread=true keeps those with unread messages. Paged by page and rows.
     */
    private Reply list(Call call) throws JSONException {
        String status = call.param("status") != null ? call.param("status") : "active";
        boolean unreadOnly = "true".equals(call.param("unread"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject conversation : store.conversations) {
            String role = role(conversation, call.user);
            if (role != null && !conversation.optBoolean(role + "Deleted") && conversation.getString(role + "Status").equals(status)
                    && (!unreadOnly || unread(conversation, role) > 0)) {
                found.add(conversation);
            }
        }
        found.sort(Comparator.comparing(InboxRoutes::latest).reversed());
        int rows = call.intParam("rows", 20);
        int page = call.intParam("page", 1);
        if (rows < 1 || page < 1) {
            return Reply.error(400, "invalid_request", "rows and page start from 1");
        }
        JSONArray out = new JSONArray();
        for (long i = (long) (page - 1) * rows; i < Math.min(found.size(), (long) page * rows); i++) {
            out.put(render(found.get((int) i), call.user, call.base));
        }
        return Reply.ok(out);
    }

    /** One of the user's conversations with its messages. */
    private Reply conversation(Call call) throws JSONException {
        return Reply.ok(render(own(call), call.user, call.base));
    }

    /** {"status": "active"|"passive"} archives or restores it for the user; {"unread": true|false} marks it. */
    private Reply update(Call call) throws JSONException {
        JSONObject conversation = own(call);
        String role = role(conversation, call.user);
        JSONObject body = call.json();
        if (body.has("status")) {
            String status = body.getString("status");
            if (!status.equals("active") && !status.equals("passive")) {
                return problem(422, "Tuntematon tila: " + status);
            }
            conversation.put(role + "Status", status);
        } else if (body.has("unread")) {
            conversation.put(role + "Unread", body.getBoolean("unread"));
        } else {
            return problem(400, "status tai unread puuttuu");
        }
        return Reply.ok(Reply.obj("success", true));
    }

    /**
     * The user has seen the conversation up to its last message, whose sender id names ("owner"
     * or "contactor"): the other side's messages are marked seen and an unread mark is cleared.
     */
    private Reply messageSeen(Call call) throws JSONException {
        JSONObject conversation = own(call);
        String sender = call.required("id");
        if (!sender.equals("owner") && !sender.equals("contactor")) {
            return problem(400, "id on owner tai contactor");
        }
        String role = role(conversation, call.user);
        JSONArray messages = conversation.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (message.getString("sender").equals(other(role)) && message.isNull("seen")) {
                message.put("seen", Store.iso(System.currentTimeMillis()));
            }
        }
        conversation.put(role + "Unread", false);
        return Reply.ok(Reply.obj("success", true));
    }

    /** A message from the user, {message, attachment: null|{type, filename, content (base64)}}; refused while blocked. */
    private Reply send(Call call) throws JSONException {
        JSONObject conversation = own(call);
        if (blocked(conversation)) {
            return problem(403, "Viestiä ei voi lähettää: käyttäjä on estetty");
        }
        JSONObject body = call.json();
        String text = body.isNull("message") ? "" : body.optString("message").trim();
        JSONObject attachment = body.optJSONObject("attachment");
        JSONObject kept = null;
        if (attachment != null) {
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(attachment.optString("content"));
            } catch (IllegalArgumentException e) {
                return problem(422, "Liitettä ei voitu lukea");
            }
            String filename = attachment.isNull("filename") ? "" : attachment.optString("filename");
            if (filename.isEmpty() || filename.contains("/") || bytes.length == 0) {
                return problem(422, "Liitettä ei voitu lukea");
            }
            String type = attachment.isNull("type") ? "application/octet-stream" : attachment.optString("type");
            kept = Reply.obj("filename", filename, "type", type, "key", keep(type, bytes));
        }
        if (text.isEmpty() && kept == null) {
            return problem(422, "Viesti puuttuu");
        }
        JSONObject message = add(conversation, role(conversation, call.user), text, kept);
        return Reply.ok(Reply.obj("messageUuid", message.getString("messageUuid"), "time", message.getString("time")));
    }

    private static JSONObject add(JSONObject conversation, String sender, String text, JSONObject attachment) throws JSONException {
        JSONObject message = Reply.obj("messageUuid", UUID.randomUUID().toString(), "sender", sender,
                "time", Store.iso(System.currentTimeMillis()), "message", text.isEmpty() ? JSONObject.NULL : text,
                "seen", JSONObject.NULL, "messageType", JSONObject.NULL, "attachment", attachment != null ? attachment : JSONObject.NULL);
        conversation.getJSONArray("messages").put(message);
        return message;
    }

    /** {signedUrl} for the newest attachment of that name from that sender in the conversation. */
    private Reply signedUrl(Call call) throws JSONException {
        JSONArray messages = own(call).getJSONArray("messages");
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONObject message = messages.getJSONObject(i);
            JSONObject attachment = message.optJSONObject("attachment");
            if (attachment != null && message.getString("sender").equals(call.pathParams.get("sender"))
                    && attachment.getString("filename").equals(call.pathParams.get("filename"))) {
                return Reply.ok(Reply.obj("signedUrl", call.base + "inbox-files/" + attachment.getString("key")));
            }
        }
        return problem(404, "Tiedostoa ei löytynyt");
    }

    /** The bytes behind a signed URL. */
    private Reply fileBytes(Call call) {
        StoredFile file = files.get(call.pathParams.get("key"));
        return file == null ? Reply.error(404, "not_found", "No such file") : new Reply(200, file.type, file.bytes);
    }

    /** Deletes the conversation from the user's inbox; the other side sees who deleted it. */
    private Reply delete(Call call) throws JSONException {
        JSONObject conversation = own(call);
        conversation.put(role(conversation, call.user) + "Deleted", true);
        return Reply.ok(Reply.obj("success", true, "message", "Keskustelu poistettu"));
    }

    /** The adverts running today for everyone or for the userType given (seller or dealer). */
    private Reply advertisements(Call call) throws JSONException {
        String userType = call.required("userType");
        if (!userType.equals("seller") && !userType.equals("dealer")) {
            return problem(400, "userType on seller tai dealer");
        }
        String today = LocalDate.now().toString();
        JSONArray out = new JSONArray();
        for (int i = 0; i < advertisements.length(); i++) {
            JSONObject advert = advertisements.getJSONObject(i);
            String showFor = advert.getString("showFor");
            if (advert.getString("status").equals("active") && (showFor.equals("all") || showFor.equals(userType))
                    && advert.getString("startDate").compareTo(today) <= 0 && today.compareTo(advert.getString("endDate")) <= 0) {
                out.put(Reply.obj("id", advert.getInt("id"), "advertisementUuid", advert.getString("advertisementUuid"),
                        "subject", advert.getJSONObject("subject"), "headline", advert.getJSONObject("headline"),
                        "message", advert.getJSONObject("message"), "cloudKey", call.base + "images/" + advert.getString("image") + ".png",
                        "link", call.base + advert.getString("link"), "startDate", advert.getString("startDate"),
                        "endDate", advert.getString("endDate"), "createDate", advert.getString("createDate"),
                        "showFor", showFor, "userHasActiveAds", advert.getBoolean("userHasActiveAds"), "status", advert.getString("status")));
            }
        }
        return Reply.ok(out);
    }

    private JSONObject advert(String uuid) {
        for (int i = 0; i < advertisements.length(); i++) {
            if (advertisements.optJSONObject(i).optString("advertisementUuid").equals(uuid)) {
                return advertisements.optJSONObject(i);
            }
        }
        return null;
    }

    /** 404 while the user has not opened the advert, else {userHaveReadMessage: true}. */
    private Reply advertisementSeen(Call call) {
        if (!call.pathParams.get("userUuid").equals(call.user.optString("uuid"))) {
            return problem(403, "Vain omat tiedot");
        }
        String uuid = call.pathParams.get("advertisementUuid");
        if (advert(uuid) == null || !seenAdverts.getOrDefault(call.user.optInt("id"), Set.of()).contains(uuid)) {
            return problem(404, "Ei luettu");
        }
        return Reply.ok(Reply.obj("userHaveReadMessage", true));
    }

    /** Marks the advert opened, {userUuid, userId, advertisementId, advertisementUuid}. */
    private Reply markAdvertisementSeen(Call call) throws JSONException {
        JSONObject body = call.json();
        if (!body.optString("userUuid").equals(call.user.getString("uuid"))) {
            return problem(403, "Vain omat tiedot");
        }
        JSONObject advert = advert(body.optString("advertisementUuid"));
        if (advert == null || advert.getInt("id") != body.optInt("advertisementId")) {
            return problem(404, "Tiedotetta ei löytynyt");
        }
        seenAdverts.computeIfAbsent(call.user.getInt("id"), id -> new HashSet<>()).add(advert.getString("advertisementUuid"));
        return Reply.ok(Reply.obj("success", true));
    }

    /** The users the user has blocked: {blockUsers: [ids], blockUserUuids: [uuids]}, paired by index. */
    private Reply blockList(Call call) throws JSONException {
        JSONArray ids = new JSONArray();
        JSONArray uuids = new JSONArray();
        for (int id : new TreeSet<>(blocks.getOrDefault(call.user.getInt("id"), Set.of()))) {
            ids.put(id);
            uuids.put(store.user(id).getString("uuid"));
        }
        return Reply.ok(Reply.obj("blockUsers", ids, "blockUserUuids", uuids));
    }

    private JSONObject otherUser(Call call) {
        JSONObject other = store.userByUuid(call.pathParams.get("uuid"));
        if (other == null || other == call.user) {
            throw new Reply.Failure(problem(404, "Käyttäjää ei löytynyt"));
        }
        return other;
    }

    /** Blocks the user by uuid: no messages either way until unblocked. */
    private Reply block(Call call) throws JSONException {
        JSONObject other = otherUser(call);
        blocks.computeIfAbsent(call.user.getInt("id"), id -> new HashSet<>()).add(other.getInt("id"));
        return Reply.ok(Reply.obj("success", true, "message", "Käyttäjä estetty"));
    }

    private Reply unblock(Call call) throws JSONException {
        JSONObject other = otherUser(call);
        blocks.getOrDefault(call.user.getInt("id"), new HashSet<>()).remove(other.getInt("id"));
        return Reply.ok(Reply.obj("success", true, "message", "Esto poistettu"));
    }

    private static long adId(String uri) {
        try {
            return Long.parseLong(uri.substring(uri.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** adUri=ad:<id>: {unreadCount, conversationUuid} of the user's newest conversation on the ad; 404 when there is none. */
    private Reply unreadCount(Call call) throws JSONException {
        String adUri = call.required("adUri");
        if (!adUri.startsWith("ad:")) {
            return problem(400, "adUri on muotoa ad:<id>");
        }
        long adId = adId(adUri.substring(3));
        JSONObject newest = null;
        for (JSONObject conversation : store.conversations) {
            String role = role(conversation, call.user);
            if (role != null && !conversation.optBoolean(role + "Deleted") && conversation.getLong("adId") == adId
                    && (newest == null || latest(conversation).compareTo(latest(newest)) > 0)) {
                newest = conversation;
            }
        }
        if (newest == null) {
            return problem(404, "Ei keskustelua");
        }
        return Reply.ok(Reply.obj("unreadCount", unread(newest, role(newest, call.user)), "conversationUuid", newest.getString("conversationUuid")));
    }

    /**
     * A message to an ad's seller, {uri: "/rest/car/ad/<id>", alias, message, subjectType}: it
     * starts a conversation, or goes into the user's open one on that ad. Answers {id}.
     */
    private Reply start(Call call) throws JSONException {
        JSONObject body = call.json();
        JSONObject ad = store.ads.get(adId(body.optString("uri")));
        if (ad == null || !"forsale".equals(ad.optString("status"))) {
            return problem(422, "Ilmoitusta ei löytynyt");
        } else if (ad.getInt("userId") == call.user.getInt("id")) {
            return problem(422, "Et voi lähettää viestiä omaan ilmoitukseesi");
        }
        String text = body.isNull("message") ? "" : body.optString("message").trim();
        if (text.isEmpty()) {
            return problem(422, "Viesti puuttuu");
        }
        JSONObject conversation = null;
        for (JSONObject candidate : store.conversations) {
            if (candidate.getLong("adId") == ad.getLong("id") && candidate.getInt("contactorId") == call.user.getInt("id")
                    && !candidate.optBoolean("contactorDeleted")) {
                conversation = candidate;
            }
        }
        if (conversation == null) {
            String alias = body.isNull("alias") ? "" : body.optString("alias").trim();
            conversation = Reply.obj("id", nextId++, "conversationUuid", UUID.randomUUID().toString(), "adId", ad.getLong("id"),
                    "uri", "/rest/car/ad/" + ad.getLong("id"), "ownerId", ad.getInt("userId"), "contactorId", call.user.getInt("id"),
                    "alias", alias.isEmpty() ? Store.displayName(call.user) : alias, "messages", new JSONArray(),
                    "ownerStatus", "active", "contactorStatus", "active", "ownerDeleted", false, "contactorDeleted", false,
                    "ownerUnread", false, "contactorUnread", false);
            store.conversations.add(conversation);
        } else if (blocked(conversation)) {
            return problem(422, "Viestiä ei voi lähettää: käyttäjä on estetty");
        }
        add(conversation, "contactor", text, null);
        return Reply.ok(Reply.obj("id", conversation.getInt("id")));
    }
}
