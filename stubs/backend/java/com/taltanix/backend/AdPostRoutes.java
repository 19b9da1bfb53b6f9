// Stand-in for the app's backend: ad posting and the own ads' changes (SketchOperation,
// AdNewPostActivity, OwnAdsAdapter). Each user has at most one sketch, "sketch-" + their uuid,
// kept in Store.sketches; publishing it makes a numeric ad for sale. Part of the backend
// stand-in that BackendServer runs.
package com.taltanix.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdPostRoutes {

    /** The statuses an own ad can be given (OwnAdsAdapter's status changes); "forsale" also publishes a sketch. */
    private static final Set<String> STATUSES = Set.of("forsale", "sold", "removed", "onhold", "forrent", "expired");
    /** Fields only the server sets; a change naming them leaves them alone. */
    private static final Set<String> FIXED = Set.of("id", "status", "images", "dateCreated", "lastModified");
    /** Fields a sketch needs before it can be published. */
    private static final String[] REQUIRED = {"make", "model", "year"};
    /** What the vehicle register knows of a vehicle. */
    private static final String[] VEHICLE = {"vehicleType", "make", "model", "modelType", "modelTypeName", "year",
            "registerNumber", "vin", "bodyType", "fuelType", "gearType", "driveType", "engineSize", "power", "color",
            "seats", "doors", "firstRegistrationMonth", "firstRegistrationYear", "lastInspectionMonth", "lastInspectionYear"};

    private final BackendServer server;
    private final Store store;

    AdPostRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** GET of a sketch comes through BackendServer.ad and the vehicle lookup through BackendServer.options. */
    static void routes(BackendServer server) {
        AdPostRoutes adPost = new AdPostRoutes(server);
        server.route("POST", "/api/car/ad", BackendServer.Access.USER, adPost::createSketch);
        server.route("PUT", "/api/car/ad/{id}", BackendServer.Access.USER, adPost::change);
        server.route("DELETE", "/api/car/ad/{id}", BackendServer.Access.USER, adPost::delete);
        server.route("POST", "/api/car/ad/{id}/images", BackendServer.Access.USER, adPost::addImage);
        server.route("PUT", "/api/car/ad/{id}/images/{image}", BackendServer.Access.USER, adPost::changeImage);
        server.route("DELETE", "/api/car/ad/{id}/images/{image}", BackendServer.Access.USER, adPost::deleteImage);
    }

    /** The signed-in user's sketch; 404 when the user has none or the id is another's. */
    Reply sketch(Call call) throws JSONException {
        if (!call.pathParams.get("id").startsWith("sketch-")) {
            return Reply.error(404, "not_found", "No such ad");
        } else if (call.user == null) {
            return Reply.error(401, "unauthorized", "Sign-in required");
        }
        return Reply.ok(store.renderAd(own(call), call.base));
    }

    /** A new sketch from the body (status "sketch" and the first fields); 403 while the user has one. */
    private Reply createSketch(Call call) throws JSONException {
        JSONObject body = call.json();
        int userId = call.user.getInt("id");
        if (!"sketch".equals(body.optString("status"))) {
            return Reply.error(400, "invalid_request", "Only a sketch is created here; publishing is a status change");
        } else if (store.sketches.containsKey(userId)) {
            return Reply.error(403, "Sinulla on jo keskeneräinen ilmoitus", "The user has a sketch already");
        }
        check(body, call.user);
        String now = Store.iso(System.currentTimeMillis());
        JSONObject sketch = Reply.obj("id", "sketch-" + call.user.getString("uuid"), "status", "sketch",
                "userId", userId, "country", Store.FINLAND, "images", new JSONArray(), "dateCreated", now, "lastModified", now);
        apply(sketch, body);
        store.sketches.put(userId, sketch);
        return Reply.ok(store.renderAd(sketch, call.base));
    }

    /**
     * A change of the user's sketch or own ad: the body holds the fields to change (null clears
     * one). A status sets an own ad's status, and "forsale" publishes a sketch. Answers
     * {id, adUrl, status}.
     */
    private Reply change(Call call) throws JSONException {
        JSONObject ad = own(call);
        JSONObject changes = call.json();
        boolean sketch = "sketch".equals(ad.getString("status"));
        String status = changes.has("status") ? changes.getString("status") : null;
        if (changes.length() == 0) {
            return Reply.error(400, "Ei muutettavia tietoja", "The body names no field to change");
        } else if (status != null && !(sketch ? status.equals("forsale") : STATUSES.contains(status))) {
            return Reply.error(400, "Tilaa ei voi vaihtaa", "Status " + status + " can't be given to this ad");
        }
        check(changes, call.user);
        apply(ad, changes);
        ad.put("lastModified", Store.iso(System.currentTimeMillis()));
        if (status != null && sketch) {
            return publish(ad, call);
        } else if (status != null) {
            ad.put("status", status);
            if (!status.equals("sold")) {
                ad.remove("soldInfo");
            }
        }
        return Reply.ok(Reply.obj("id", ad.get("id"), "adUrl", sketch ? null : call.base + "web/ad/" + ad.get("id"),
                "status", ad.getString("status")));
    }

    /** The sketch becomes an ad for sale with a new id, and the user's sketch slot is free again. */
    private Reply publish(JSONObject sketch, Call call) throws JSONException {
        List<String> missing = new ArrayList<>();
        for (String key : REQUIRED) {
            if (!sketch.has(key)) {
                missing.add(key);
            }
        }
        if (!missing.isEmpty()) {
            return Reply.error(400, "Täytä ilmoituksen pakolliset tiedot", "Missing " + String.join(", ", missing));
        }
        long id = Collections.max(store.ads.keySet()) + 1;
        JSONObject ad = new JSONObject(sketch.toString());
        ad.put("id", id);
        ad.put("status", "forsale");
        ad.put("dateCreated", ad.getString("lastModified"));
        if (ad.has("town")) {
            ad.put("region", store.option("town", ad.getInt("town")).getInt("regionId"));
        }
        store.ads.put(id, ad);
        store.sketches.remove(call.user.getInt("id"));
        return Reply.ok(Reply.obj("id", id, "adUrl", call.base + "web/ad/" + id, "status", "forsale"));
    }

    /** Deletes the user's sketch or own ad: {success: true}. */
    private Reply delete(Call call) throws JSONException {
        JSONObject ad = own(call);
        if ("sketch".equals(ad.getString("status"))) {
            store.sketches.remove(call.user.getInt("id"));
        } else {
            long id = ad.getLong("id");
            store.ads.remove(id);
            store.favourites.values().forEach(favourites -> favourites.remove(id));
            store.hiddenAds.values().forEach(hidden -> hidden.remove(id));
        }
        return Reply.ok(Reply.obj("success", true));
    }

    /** Adds a picture ({fileName, data: base64}) to the user's sketch or own ad: {images: [...]}, all of them. */
    private Reply addImage(Call call) throws Exception {
        JSONObject ad = own(call);
        JSONArray images = ad.optJSONArray("images");
        if (images == null) {
            images = new JSONArray();
            ad.put("images", images);
        }
        int limit = call.user.optInt("maxImageLimit");
        if (images.length() >= limit) {
            return Reply.error(400, "Ilmoituksessa voi olla enintään " + limit + " kuvaa", "The ad has " + limit + " pictures");
        }
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(call.json().optString("data"))));
        } catch (IllegalArgumentException e) {
            picture = null;
        }
        if (picture == null) {
            return Reply.error(400, "Kuvaa ei voitu lukea", "data is not a picture in base64");
        }
        images.put(save(picture));
        return Reply.ok(Reply.obj("images", Store.renderImages(ad, call.base)));
    }

    /** Moves a picture ({order: n}, 0 for the main picture) or turns it ({rotate: right|left}): {images: [...]}. */
    private Reply changeImage(Call call) throws Exception {
        JSONObject ad = own(call);
        List<String> names = pictures(ad, call);
        int index = names.indexOf(call.pathParams.get("image"));
        JSONObject change = call.json();
        String rotate = change.optString("rotate");
        if (change.has("order")) {
            String name = names.remove(index);
            names.add(Math.max(0, Math.min(change.getInt("order"), names.size())), name);
        } else if (rotate.equals("right") || rotate.equals("left")) {
            names.set(index, save(turn(ImageIO.read(new ByteArrayInputStream(photo(names.get(index)))), rotate.equals("right"))));
        } else {
            return Reply.error(400, "invalid_request", "Give order or rotate (right or left)");
        }
        ad.put("images", new JSONArray(names));
        return Reply.ok(Reply.obj("images", Store.renderImages(ad, call.base)));
    }

    /** Takes a picture off the ad: {images: [...]}, the ones left. */
    private Reply deleteImage(Call call) throws JSONException {
        JSONObject ad = own(call);
        List<String> names = pictures(ad, call);
        names.remove(call.pathParams.get("image"));
        ad.put("images", new JSONArray(names));
        return Reply.ok(Reply.obj("images", Store.renderImages(ad, call.base)));
    }

    /**
     * What the vehicle register knows of registerNumber (the form's lookup), taken from the ads
     * with that number: the vehicle's fields, each choice with its name under key + "_name".
     */
    Reply vehicle(Call call) throws JSONException {
        if (call.user == null) {
            return Reply.error(401, "unauthorized", "Sign-in required");
        }
        String wanted = call.required("registerNumber").replaceAll("[\\s-]", "");
        JSONObject found = null;
        for (JSONObject ad : store.ads.values()) {
            if (ad.optString("registerNumber").replace("-", "").equalsIgnoreCase(wanted)) {
                found = ad;
            }
        }
        if (found == null) {
            return Reply.error(404, "not_found", "No vehicle with register number " + wanted);
        }
        JSONObject out = new JSONObject();
        for (String key : VEHICLE) {
            if (found.has(key)) {
                out.put(key, found.get(key));
                JSONObject option = store.options.has(key) ? store.option(key, found.getInt(key)) : null;
                if (option != null) {
                    out.put(key + "_name", option.has("name") ? option.getString("name") : option.getString("fi"));
                }
            }
        }
        return Reply.ok(out);
    }

    /** The sketch or ad the path's id names when it is the signed-in user's; else a 404 or 403 answer. */
    private JSONObject own(Call call) {
        String id = call.pathParams.get("id");
        JSONObject ad = null;
        if (id.startsWith("sketch-")) {
            JSONObject sketch = store.sketches.get(call.user.optInt("id"));
            ad = sketch != null && sketch.optString("id").equals(id) ? sketch : null;
        } else {
            ad = store.ad(id);
        }
        if (ad == null) {
            // DeleteExistingPost reads status 404 as "already gone".
            throw new Reply.Failure(Reply.json(404, Reply.obj("status", 404, "error", "Ilmoitusta ei löytynyt",
                    "error_description", "No such ad: " + id)));
        } else if (store.user(ad.optInt("userId")) != call.user) {
            throw new Reply.Failure(Reply.error(403, "Ilmoitus ei ole sinun", "Only the ad's owner can change it"));
        }
        return ad;
    }

    /** Refuses a change whose choices name no option, or whose userId is not the owner or one of its people. */
    private void check(JSONObject changes, JSONObject owner) throws JSONException {
        for (String key : names(changes)) {
            Object value = changes.get(key);
            boolean known = true;
            if (key.equals("userId")) {
                known = store.user(changes.optInt(key, -1)) == owner;
            } else if (store.options.has(key) && !(value instanceof JSONArray) && value != JSONObject.NULL) {
                known = store.option(key, changes.optInt(key, -1)) != null;
            }
            if (!known) {
                throw new Reply.Failure(Reply.error(400, "Virheellinen valinta", "Unknown " + key + ": " + value));
            }
        }
    }

    /**
     * Puts the changes into the ad; null clears a field, and exchangeInfo sets isAdExchange. The
     * names of choices (key + "_name", as the register lookup gives them) are the options' own.
     */
    private static void apply(JSONObject ad, JSONObject changes) throws JSONException {
        for (String key : names(changes)) {
            if (FIXED.contains(key) || key.endsWith("_name")) {
                continue;
            } else if (changes.isNull(key)) {
                ad.remove(key);
            } else {
                ad.put(key, key.equals("userId") ? changes.getInt(key) : changes.get(key));
            }
        }
        if (changes.has("exchangeInfo")) {
            ad.put("isAdExchange", !changes.isNull("exchangeInfo"));
        }
    }

    private static List<String> names(JSONObject json) {
        List<String> names = new ArrayList<>();
        json.keys().forEachRemaining(names::add);
        return names;
    }

    /** The ad's picture names; a 404 answer when the path's image is not one of them. */
    private static List<String> pictures(JSONObject ad, Call call) throws JSONException {
        List<String> names = new ArrayList<>();
        JSONArray images = ad.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            names.add(images.getString(i));
        }
        if (!names.contains(call.pathParams.get("image"))) {
            throw new Reply.Failure(Reply.error(404, "Kuvaa ei löytynyt", "No picture " + call.pathParams.get("image")));
        }
        return names;
    }

    /** Stores the picture as a PNG under a new name, served under images/; returns the name. */
    private String save(BufferedImage picture) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // Each save adds one file, so the count makes a new name every time.
        String name = "p" + (server.photos.size() + 1);
        server.photos.put(name + ".png", png.toByteArray());
        return name;
    }

    /** The bytes of a picture: an uploaded one, or a seed photo. */
    private byte[] photo(String name) throws IOException {
        if (server.photos.containsKey(name + ".png")) {
            return server.photos.get(name + ".png");
        }
        try (InputStream in = AdPostRoutes.class.getResourceAsStream("/backend/photos/" + name + ".png")) {
            return in.readAllBytes();
        }
    }

    /** The picture turned a quarter to the right (clockwise) or to the left. */
    private static BufferedImage turn(BufferedImage picture, boolean right) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        BufferedImage turned = new BufferedImage(height, width, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                turned.setRGB(right ? height - 1 - y : y, right ? x : width - 1 - x, picture.getRGB(x, y));
            }
        }
        return turned;
    }
}
