// Stand-in for the app's backend: its data, seeded from backend/seed.json (stubs/backend/data) and
// then kept in memory, and how users and ads look in the answers (the shapes FullUser and
// FullCarObj.parseCar read).
package com.taltanix.backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

    static final long HOUR = 3600_000L;
    static final long DAY = 24 * HOUR;
    static final int FINLAND = 73;

    /** Keys of the seed's option entries that only the server reads. */
    private static final Set<String> INTERNAL = Set.of("makeId", "modelId", "vehicleTypes", "yearFrom", "yearTo",
            "countryId", "regionId", "lat", "lng", "hybridOf");
    private static final Set<String> AD_INTERNAL = Set.of("createdDaysAgo", "modifiedDaysAgo", "views", "fastlane");
    /** Ad fields holding one option id, rendered as that option's object. */
    private static final String[] AD_OPTIONS = {"vehicleType", "bodyType", "fuelType", "gearType", "driveType",
            "color", "colorType", "region", "town", "country"};

    final JSONObject options;
    final JSONArray clients;
    final JSONObject appVersions;
    /** The site's texts, [{key, fi}] (api/messages). */
    final JSONArray messages;
    /** Finance providers (api/car/finance-options): name, logo (a photo's name), termMonths, rate (% a year). */
    final JSONArray financeProviders;
    final List<JSONObject> users = new ArrayList<>();
    final Map<Long, JSONObject> ads = new LinkedHashMap<>();
    /** Registered push devices by device token. */
    final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** Ads each user has hidden from their own searches (user id to ad ids). */
    final Map<Integer, Set<Long>> hiddenAds = new HashMap<>();
    /** Each user's favourites (user id to ad id to the time it was favourited, in ms). */
    final Map<Integer, Map<Long, Long>> favourites = new HashMap<>();
    /** Counted events (api/car/counter): {event, id (ad id, when given), time (ms)}. */
    final List<JSONObject> events = new ArrayList<>();
    /** Dealer leads (api/car/lead) as posted, with the adId they name. */
    final List<JSONObject> leads = new ArrayList<>();
    /** Saved searches and search agents, each with the userId it belongs to. */
    final List<JSONObject> savedSearches = new ArrayList<>();
    /** Inbox conversations in the shape the inbox reads, with their messages. */
    final List<JSONObject> conversations = new ArrayList<>();
    /** Each user's ad sketch, id "sketch-" + the user's uuid (user id to sketch; one each). */
    final Map<Integer, JSONObject> sketches = new HashMap<>();
    /** The seed's "inbox" section (conversations, adverts), which InboxRoutes loads. */
    final JSONObject inbox;
    private final Map<Integer, JSONObject> accessoryById = new HashMap<>();

    static Store load() throws IOException, JSONException {
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("backend/seed.json is not on the class path");
            }
            return new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    Store(JSONObject seed) throws JSONException {
        options = seed.getJSONObject("options");
        clients = seed.getJSONArray("clients");
        appVersions = seed.getJSONObject("appVersions");
        messages = seed.getJSONArray("messages");
        financeProviders = seed.getJSONArray("financeProviders");
        inbox = seed.optJSONObject("inbox");
        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            users.add(seedUsers.getJSONObject(i));
        }
        indexAccessories(options.getJSONArray("accessories"));
        long now = System.currentTimeMillis();
        JSONArray seedAds = seed.getJSONArray("ads");
        for (int i = 0; i < seedAds.length(); i++) {
            JSONObject ad = seedAds.getJSONObject(i);
            // The seed gives ages in days, so dates and the "new" labels stay current.
            long hours = ad.getLong("id") % 10 * HOUR;
            ad.put("dateCreated", iso(now - ad.optInt("createdDaysAgo") * DAY - hours));
            ad.put("lastModified", iso(now - ad.optInt("modifiedDaysAgo") * DAY - hours));
            if (ad.has("town")) {
                ad.put("region", option("town", ad.getInt("town")).getInt("regionId"));
            }
            if (!ad.has("country")) {
                ad.put("country", FINLAND);
            }
            ads.put(ad.getLong("id"), ad);
        }
        JSONArray seedFavourites = seed.getJSONArray("favourites");
        for (int i = 0; i < seedFavourites.length(); i++) {
            JSONObject favourite = seedFavourites.getJSONObject(i);
            favourites.computeIfAbsent(favourite.getInt("userId"), id -> new LinkedHashMap<>())
                    .put(favourite.getLong("adId"), now - favourite.getInt("daysAgo") * DAY - i * HOUR);
        }
        JSONArray seedSearches = seed.getJSONArray("savedSearches");
        for (int i = 0; i < seedSearches.length(); i++) {
            savedSearches.add(seedSearches.getJSONObject(i));
        }
    }

    private void indexAccessories(JSONArray entries) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            accessoryById.put(entry.getInt("id"), entry);
            if (entry.has("accessories")) {
                indexAccessories(entry.getJSONArray("accessories"));
            }
        }
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static long millis(String iso) {
        return Instant.parse(iso).toEpochMilli();
    }

    JSONObject option(String list, int id) {
        JSONArray entries = options.optJSONArray(list);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry.optInt("id") == id) {
                return entry;
            }
        }
        return null;
    }

    /** An option entry as answers carry it, without the server's own keys. */
    static JSONObject publicCopy(JSONObject entry) throws JSONException {
        if (entry == null) {
            return null;
        }
        JSONObject copy = new JSONObject(entry.toString());
        for (String key : INTERNAL) {
            copy.remove(key);
        }
        return copy;
    }

    /** The ad of that id, given as a number or its text; null when there is none. */
    JSONObject ad(Object id) {
        try {
            return ads.get(Long.parseLong(String.valueOf(id).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The user with that id; the id of one of a dealer's people names the dealer. */
    JSONObject user(int id) {
        for (JSONObject user : users) {
            JSONArray people = user.optJSONArray("people");
            for (int i = 0; people != null && i < people.length(); i++) {
                if (people.optJSONObject(i).optInt("id") == id) {
                    return user;
                }
            }
            if (user.optInt("id") == id) {
                return user;
            }
        }
        return null;
    }

    JSONObject userByUuid(String uuid) {
        for (JSONObject user : users) {
            if (user.optString("uuid").equals(uuid)) {
                return user;
            }
        }
        return null;
    }

    /** By user name or e-mail address, in any letter case. */
    JSONObject userByLogin(String login) {
        for (JSONObject user : users) {
            if (user.optString("username").equalsIgnoreCase(login) || user.optString("email").equalsIgnoreCase(login)) {
                return user;
            }
        }
        return null;
    }

    static String displayName(JSONObject user) {
        return user.has("company") ? user.optString("company") : user.optString("firstname");
    }

    /** The user-info answer (FullUser); the blocks asked for by includePeople, includePermissions and sites. */
    JSONObject renderUser(JSONObject user, boolean people, boolean permissions, String sites) throws JSONException {
        JSONObject town = option("town", user.getInt("town"));
        JSONObject out = Reply.obj("id", user.getInt("id"), "uuid", user.getString("uuid"),
                "username", user.getString("username"), "email", user.getString("email"),
                "firstname", user.optString("firstname"), "lastname", user.optString("lastname"),
                "company", user.opt("company"), "address", user.optString("address"), "zip", user.optString("zip"),
                "city", user.optString("city"), "country", publicCopy(option("country", FINLAND)),
                "region", publicCopy(option("region", town.getInt("regionId"))), "town", publicCopy(town),
                "phone", user.optString("phone"), "mobile", user.optString("mobile"),
                "whatsappMobile", user.opt("whatsappMobile"), "userType", user.getString("userType"),
                "isMobileVerificationRequired", false, "allowMarketing", false,
                "memberSince", user.optString("memberSince"), "contactTime", user.optString("contactTime"),
                "gender", user.optString("gender"));
        if (sites.contains("Taltanix")) {
            out.put("Taltanix", Reply.obj("maxImageLimit", user.optInt("maxImageLimit"),
                    "showFavoriteListToDealer", user.optBoolean("showFavoriteListToDealer"),
                    "showPriceHistory", false, "siteAndCommunicationLanguage", "finnish",
                    "permissions", permissions ? user.optJSONArray("permissions") : null));
        }
        if (sites.contains("Garvolix")) {
            out.put("Garvolix", Reply.obj("emailNotifyFavoriteAdPriceDrop", false, "activationCode", "", "showPriceHistory", false));
        }
        if (people && user.has("people")) {
            out.put("people", user.getJSONArray("people"));
        }
        return out;
    }

    /** Whether the signed-in user (null for a guest) has favourited the ad (isMyFavorite of the answers). */
    boolean isFavourite(JSONObject user, JSONObject ad) {
        Map<Long, Long> own = user == null ? null : favourites.get(user.optInt("id"));
        return own != null && own.containsKey(ad.optLong("id"));
    }

    /** One ad as the search and ad answers carry it (FullCarObj.parseCar). */
    JSONObject renderAd(JSONObject ad, String base) throws JSONException {
        JSONObject out = new JSONObject(ad.toString());
        for (String key : AD_INTERNAL) {
            out.remove(key);
        }
        // A sketch may lack any of them.
        for (String list : new String[]{"make", "model", "modelType"}) {
            if (ad.has(list)) {
                out.put(list, nameObject(option(list, ad.getInt(list))));
            }
        }
        for (String list : AD_OPTIONS) {
            if (ad.has(list)) {
                out.put(list, publicCopy(option(list, ad.getInt(list))));
            }
        }
        if (ad.has("chargingType")) {
            out.put("chargingType", optionList("chargingType", ad.getJSONArray("chargingType")));
        }
        out.put("tags", optionList("tag", ad.optJSONArray("tags")));
        JSONArray accessories = new JSONArray();
        JSONArray ids = ad.optJSONArray("accessories");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject entry = accessoryById.get(ids.getInt(i));
            accessories.put(Reply.obj("id", entry.getInt("id"), "fi", entry.getString("fi"), "en", entry.getString("en")));
        }
        out.put("accessories", accessories);
        out.put("images", renderImages(ad, base));
        JSONObject seller = user(ad.getInt("userId"));
        out.put("uuid", seller.getString("uuid"));
        out.put("userName", displayName(seller));
        out.put("postedBy", seller.getString("userType"));
        out.put("adContactInfo", contactInfo(seller, ad));
        out.put("adUrl", base + "web/ad/" + ad.get("id"));
        out.put("statistics", Reply.obj("viewCount", ad.optInt("views")));
        out.put("showPostingDate", true);
        String label = label(ad);
        if (label != null) {
            out.put("labels", new JSONArray().put(label));
        }
        return out;
    }

    /** The ad's pictures; a picture's id is the name of its file under images/. */
    static JSONArray renderImages(JSONObject ad, String base) throws JSONException {
        JSONArray images = new JSONArray();
        JSONArray names = ad.optJSONArray("images");
        for (int i = 0; names != null && i < names.length(); i++) {
            String url = base + "images/" + names.getString(i) + ".png";
            images.put(Reply.obj("id", names.getString(i), "largeThumbnail", Reply.obj("url", url),
                    "medium", Reply.obj("url", url), "large", Reply.obj("url", url)));
        }
        return images;
    }

    private static JSONObject nameObject(JSONObject entry) throws JSONException {
        return Reply.obj("id", entry.getInt("id"), "name", entry.getString("name"));
    }

    private JSONArray optionList(String list, JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            out.put(publicCopy(option(list, ids.getInt(i))));
        }
        return out;
    }

    private JSONObject contactInfo(JSONObject seller, JSONObject ad) throws JSONException {
        boolean dealer = "dealer".equals(seller.getString("userType"));
        String location = option("country", ad.getInt("country")).getString("fi");
        if (ad.has("town")) {
            location = option("town", ad.getInt("town")).getString("fi") + ", "
                    + option("region", ad.getInt("region")).getString("fi");
        }
        int adCount = 0;
        for (JSONObject other : ads.values()) {
            if (user(other.getInt("userId")) == seller && "forsale".equals(other.getString("status"))) {
                adCount++;
            }
        }
        return Reply.obj("userType", seller.getString("userType"), "userName", displayName(seller),
                "email", seller.getString("email"), "mobile", seller.optString("mobile"), "phone", seller.optString("phone"),
                "whatsappMobile", seller.opt("whatsappMobile"), "city", seller.optString("city"),
                "zip", seller.optString("zip"), "address", seller.optString("address"), "adLocation", location,
                "mapAddress", (dealer ? seller.optString("address") + ", " : "") + seller.optString("zip") + " " + seller.optString("city"),
                "website", seller.opt("website"), "people", dealer ? seller.opt("people") : null,
                "showContactButton", true, "showLastUpdateDate", true, "adCount", adCount,
                "memberSince", seller.optString("memberSince"), "contactTime", seller.optString("contactTime"));
    }

    /** The age label parseCar shows: new within 24 h or 72 h, else updated within 24 h or 72 h. */
    private static String label(JSONObject ad) {
        long now = System.currentTimeMillis();
        long created = now - millis(ad.optString("dateCreated"));
        long modified = now - millis(ad.optString("lastModified"));
        if (created < DAY) {
            return "new24h";
        } else if (created < 3 * DAY) {
            return "new72h";
        } else if (modified < DAY) {
            return "update24h";
        } else if (modified < 3 * DAY) {
            return "update72h";
        }
        return null;
    }
}
