// Stand-in for the app's backend: the signed-in user's favourites (api/favorite, api/favorites)
// and the user setting that shows them to dealers (internal-api/user). Favourites live in
// Store.favourites with the time each was favourited.
package com.taltanix.backend;

import com.taltanix.backend.BackendServer.Access;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FavouriteRoutes {

    /** Statuses of the sold tab, which the app names "sold". */
    private static final Set<String> SOLD_TAB = Set.of("sold", "expired", "removed");

    private final Store store;

    private FavouriteRoutes(Store store) {
        this.store = store;
    }

    static void routes(BackendServer server) {
        FavouriteRoutes routes = new FavouriteRoutes(server.store);
        server.route("PUT", "/api/favorite/{adId}", Access.USER, routes::add);
        server.route("DELETE", "/api/favorite", Access.USER, routes::remove);
        server.route("GET", "/api/favorites", Access.USER, routes::list);
        server.route("GET", "/api/favorites/count", Access.USER, routes::count);
        server.route("DELETE", "/api/favorites", Access.USER, routes::removeByStatus);
        server.route("PUT", "/internal-api/user/{uuid}", Access.USER, routes::updateUser);
    }

    private Map<Long, Long> favourites(Call call) throws JSONException {
        return store.favourites.computeIfAbsent(call.user.getInt("id"), id -> new LinkedHashMap<>());
    }

    /** Favourites the ad of the path now; an ad that is gone or a sketch gets a 422. */
    private Reply add(Call call) throws JSONException {
        JSONObject ad = store.ad(call.pathParams.get("adId"));
        if (ad == null || "sketch".equals(ad.optString("status"))) {
            return Reply.json(422, Reply.obj("status", "422", "error", "Ilmoitusta ei löydy"));
        }
        favourites(call).put(ad.getLong("id"), System.currentTimeMillis());
        return Reply.ok(Reply.obj("success", "true"));
    }

    /** Removes the favourite named by ad_id. */
    private Reply remove(Call call) throws JSONException {
        Long removed = null;
        try {
            removed = favourites(call).remove(Long.parseLong(call.required("ad_id")));
        } catch (NumberFormatException e) {
            // not an ad id
        }
        return removed == null ? Reply.error(404, "not_found", "Ilmoitus ei ole suosikeissa")
                : Reply.ok(Reply.obj("success", "true"));
    }

    /** The favourited ads of status, filtered and sorted as the search does; no sortBy is newest favourited first. */
    private List<JSONObject> matches(Call call) throws JSONException {
        Map<String, String> params = new HashMap<>(call.params);
        if (call.param("sortBy") == null) {
            params.put("sortBy", "lastFavorited");
        }
        params.put("status", call.required("status"));
        AdQuery query = new AdQuery(store, params);
        query.favourited = favourites(call);
        List<JSONObject> found = query.matches();
        found.removeIf(ad -> !query.favourited.containsKey(ad.optLong("id")));
        query.sort(found);
        return found;
    }

    /** A page of the favourites (rows, page from 1) in the search's shape. */
    private Reply list(Call call) throws JSONException {
        List<JSONObject> found = matches(call);
        int rows = call.intParam("rows", 15);
        int page = call.intParam("page", 1);
        if (rows < 1 || page < 1) {
            return Reply.error(400, "invalid_request", "rows and page start from 1");
        }
        AdQuery located = "closest".equals(call.param("sortBy")) ? new AdQuery(store, call.params) : null;
        JSONArray out = new JSONArray();
        for (long i = (long) (page - 1) * rows; i < Math.min(found.size(), (long) page * rows); i++) {
            JSONObject ad = found.get((int) i);
            JSONObject rendered = store.renderAd(ad, call.base);
            rendered.put("isMyFavorite", true);
            if (located != null && ad.has("town")) {
                rendered.put("distance", Math.round(located.distance(ad)) + " km");
            }
            out.put(rendered);
        }
        return Reply.ok(out);
    }

    private Reply count(Call call) throws JSONException {
        return Reply.ok(Reply.obj("total", matches(call).size()));
    }

    /** Removes the favourites of status: forsale, or sold for the sold tab (sold, expired and removed). */
    private Reply removeByStatus(Call call) throws JSONException {
        String status = call.required("status");
        Map<Long, Long> own = favourites(call);
        own.keySet().removeIf(id -> {
            JSONObject ad = store.ads.get(id);
            String adStatus = ad == null ? "removed" : ad.optString("status");
            return status.equals(adStatus) || status.equals("sold") && SOLD_TAB.contains(adStatus);
        });
        return Reply.ok(Reply.obj("success", "true"));
    }

    /** The signed-in user's own settings: Taltanix.showFavoriteListToDealer. */
    private Reply updateUser(Call call) throws JSONException {
        if (!call.user.getString("uuid").equals(call.pathParams.get("uuid"))) {
            return Reply.error(403, "access_denied", "Only the signed-in user's details can be changed");
        }
        JSONObject site = call.json().optJSONObject("Taltanix");
        if (site != null && site.has("showFavoriteListToDealer")) {
            call.user.put("showFavoriteListToDealer", site.getBoolean("showFavoriteListToDealer"));
        }
        return Reply.ok(store.renderUser(call.user, false, false, "Taltanix"));
    }
}
