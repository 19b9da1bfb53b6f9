// Stand-in for the app's backend: the own-ads screen's routes, the texts it shows (api/messages)
// and an ad's statistics (api/car/ad-stats/{id}), computed from the store's counted page views,
// favourites, leads, conversations and saved searches.
package com.taltanix.backend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OwnAdRoutes {

    /** Days in an ad's daily page-view series at most. */
    static final int STATS_DAYS = 30;

    private final Store store;

    private OwnAdRoutes(Store store) {
        this.store = store;
    }

    static void routes(BackendServer server) {
        OwnAdRoutes own = new OwnAdRoutes(server.store);
        server.route("GET", "/api/messages", BackendServer.Access.OPTIONAL, own::messages);
        server.route("GET", "/api/car/ad-stats/{id}", BackendServer.Access.USER, own::adStats);
    }

    /** The site's texts, [{key, fi}]. */
    private Reply messages(Call call) {
        return Reply.ok(store.messages);
    }

    /**
     * The signed-in owner's ad: {totalPageViews, favorites, contactRequests, searchAgentMatches,
     * pageViews: [{pageView}, one a day, oldest first]}.
     */
    private Reply adStats(Call call) throws JSONException {
        JSONObject ad = store.ad(call.pathParams.get("id"));
        if (ad == null || ad.getInt("userId") != call.user.getInt("id")) {
            return Reply.error(404, "not_found", "No such ad of yours");
        }
        String id = "" + ad.getLong("id");
        long today = System.currentTimeMillis() / Store.DAY;
        long first = Math.max(Store.millis(ad.getString("dateCreated")) / Store.DAY, today - STATS_DAYS + 1);
        int[] daily = new int[(int) (today - first) + 1];
        int counted = 0;
        for (JSONObject event : store.events) {
            if ("vif-page-view".equals(event.optString("event")) && id.equals(event.optString("id"))) {
                counted++;
                long day = event.getLong("time") / Store.DAY - first;
                if (day >= 0 && day < daily.length) {
                    daily[(int) day]++;
                }
            }
        }
        int favorites = 0;
        for (Map<Long, Long> own : store.favourites.values()) {
            favorites += own.containsKey(ad.getLong("id")) ? 1 : 0;
        }
        int contacts = 0;
        for (JSONObject lead : store.leads) {
            contacts += id.equals(lead.optString("adId")) ? 1 : 0;
        }
        for (JSONObject conversation : store.conversations) {
            contacts += conversation.optString("uri").endsWith("/" + id) ? 1 : 0;
        }
        int agents = 0;
        for (JSONObject search : store.savedSearches) {
            agents += new AdQuery(store, SavedSearchRoutes.params(search)).matches().contains(ad) ? 1 : 0;
        }
        JSONArray pageViews = new JSONArray();
        for (int views : daily) {
            pageViews.put(Reply.obj("pageView", views));
        }
        return Reply.ok(Reply.obj("totalPageViews", ad.optInt("views") + counted, "favorites", favorites,
                "contactRequests", contacts, "searchAgentMatches", agents, "pageViews", pageViews));
    }
}
