// Stand-in for the app's backend, part of BackendServer: the ad view's endpoints (hiding an ad from
// the user's own searches, the finance offers of an ad, and the counted events of the ad page).
package com.taltanix.backend;

import com.taltanix.backend.BackendServer.Access;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdViewRoutes {

    private final Store store;

    private AdViewRoutes(Store store) {
        this.store = store;
    }

    static void routes(BackendServer server) {
        AdViewRoutes routes = new AdViewRoutes(server.store);
        server.route("GET", "/api/car/hidden-ad/{id}", Access.USER, routes::hide);
        server.route("DELETE", "/api/car/hidden-ad/{id}", Access.USER, routes::show);
        server.route("GET", "/api/car/finance-options", Access.OPTIONAL, routes::financeOptions);
        server.route("GET", "/api/car/counter", Access.OPTIONAL, routes::counter);
    }

    /** The events the server has counted so far, as {event, id, time} (for checks in tests). */
    public static List<JSONObject> countedEvents(BackendServer server) {
        synchronized (server.store) {
            return new ArrayList<>(server.store.events);
        }
    }

    /** The ad the path names; else the 422 {status, error} that AsyncActionForHideAd shows. */
    private long pathAd(Call call) {
        JSONObject ad = store.ad(call.pathParams.get("id"));
        if (ad != null) {
            return ad.optLong("id");
        }
        throw new Reply.Failure(Reply.json(422, Reply.obj("status", "422", "error", "No such ad")));
    }

    /** Hides the ad from the user's searches that exclude hidden ads (AdQuery's excludeHidden). */
    private Reply hide(Call call) {
        long id = pathAd(call);
        store.hiddenAds.computeIfAbsent(call.user.optInt("id"), user -> new HashSet<>()).add(id);
        return Reply.ok(Reply.obj("success", true));
    }

    /** Shows a hidden ad again in the user's searches. */
    private Reply show(Call call) {
        long id = pathAd(call);
        Set<Long> hidden = store.hiddenAds.get(call.user.optInt("id"));
        if (hidden != null) {
            hidden.remove(id);
        }
        return Reply.ok(Reply.obj("success", true));
    }

    /**
     * The finance offers for an ad for sale (CarPager.GetFinanceInfo): per seed provider its logo
     * and the monthly payment of the ad's price over the provider's term at its yearly rate, in
     * whole euros; none for an ad without a price.
     */
    private Reply financeOptions(Call call) throws JSONException {
        JSONObject ad = store.ad(call.required("adId"));
        if (ad == null || !"forsale".equals(ad.optString("status"))) {
            return Reply.error(404, "not_found", "No such ad for sale");
        }
        JSONArray out = new JSONArray();
        double price = ad.optDouble("price", 0);
        for (int i = 0; price > 0 && i < store.financeProviders.length(); i++) {
            JSONObject provider = store.financeProviders.getJSONObject(i);
            int months = provider.getInt("termMonths");
            double rate = provider.getDouble("rate") / 1200;
            double monthly = rate == 0 ? price / months : price * rate / (1 - Math.pow(1 + rate, -months));
            out.put(Reply.obj("logo", call.base + "images/" + provider.getString("logo") + ".png",
                    "monthlyPrice", Math.round(monthly)));
        }
        return Reply.ok(out);
    }

    /**
     * Counts one event (the ad page view, call, share and favourite counters) into the store's
     * events as {event, id (the ad's, when given), time (ms, the request's or now)}.
     */
    private Reply counter(Call call) throws JSONException {
        JSONObject counted = Reply.obj("event", call.required("event"));
        try {
            if (call.param("id") != null) {
                long id = Long.parseLong(call.param("id"));
                if (!store.ads.containsKey(id)) {
                    return Reply.error(404, "not_found", "No such ad");
                }
                counted.put("id", id);
            }
            counted.put("time", call.param("time") != null ? Long.parseLong(call.param("time")) : System.currentTimeMillis());
        } catch (NumberFormatException e) {
            return Reply.error(400, "invalid_request", "id and time are numbers");
        }
        store.events.add(counted);
        return Reply.ok(new JSONObject());
    }
}
