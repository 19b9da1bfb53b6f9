// Stand-in for the app's backend, part of the backend stand-in (BackendServer): the GraphQL geo
// service's point query (AlmaLocationInfo's MyAlmaPoint), answered from the seed's towns.
package com.taltanix.backend;

import com.taltanix.backend.BackendServer.Access;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GeoRoutes {

    private GeoRoutes() {
    }

    static void routes(BackendServer server) {
        server.route("POST", "/api/graphql", Access.NONE, call -> pointLocation(server.store, call));
    }

    /**
     * getPointLocation(lat, lng) with the variables mylat and mylong: the nearest seed town as the
     * city and its region as the county and state, in GraphQL's {data: ...} shape.
     */
    private static Reply pointLocation(Store store, Call call) throws JSONException {
        JSONObject request = call.json();
        JSONObject variables = request.optJSONObject("variables");
        if (!request.optString("query").contains("getPointLocation") || variables == null
                || !variables.has("mylat") || !variables.has("mylong")) {
            return Reply.json(400, Reply.obj("errors", new JSONArray().put(Reply.obj("message",
                    "Only getPointLocation(lat: $mylat, lng: $mylong) is served"))));
        }
        double lat = variables.getDouble("mylat");
        double lng = variables.getDouble("mylong");
        JSONArray towns = store.options.getJSONArray("town");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < towns.length(); i++) {
            JSONObject town = towns.getJSONObject(i);
            // Equirectangular distance: enough to tell the nearest of a few towns apart.
            double dx = (town.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
            double dy = town.getDouble("lat") - lat;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = town;
            }
        }
        String region = store.option("region", nearest.getInt("regionId")).getString("fi");
        JSONObject location = Reply.obj("city", nearest.getString("fi"), "county", region,
                "postalCode", JSONObject.NULL, "state", region);
        return Reply.ok(Reply.obj("data", Reply.obj("getPointLocation", Reply.obj("location", location))));
    }
}
