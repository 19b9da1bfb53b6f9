// Stand-in for the app's backend: the signed-in user's saved searches and search agents
// (api/saved-searches, api/saved-search/{id}, api/search-agents, api/search-agent). Each lives in
// Store.savedSearches as {id, userId, name, sortBy, sortOrder, agentInfo, search}, where search
// holds the filters as the app's Search sends them; its counts come from AdQuery.
package com.taltanix.backend;

import com.taltanix.backend.BackendServer.Access;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SavedSearchRoutes {

    /** Keys of a posted agent that are no filter. */
    private static final Set<String> META = Set.of("id", "name", "userId", "uuid", "queryString", "dateField",
            "dateValue", "sortBy", "sortOrder", "agentInfo");
    /** Filters holding ids of an option list of another name. */
    private static final Map<String, String> LISTS = Map.of("tags", "tag");

    private final Store store;

    private SavedSearchRoutes(Store store) {
        this.store = store;
    }

    static void routes(BackendServer server) {
        SavedSearchRoutes routes = new SavedSearchRoutes(server.store);
        server.route("GET", "/api/saved-searches", Access.USER, routes::list);
        server.route("GET", "/api/search-agents", Access.USER, routes::list);
        server.route("GET", "/api/saved-search/{id}", Access.USER, routes::item);
        server.route("PUT", "/api/saved-search/{id}", Access.USER, routes::setAgentInfo);
        server.route("DELETE", "/api/saved-search/{id}", Access.USER, routes::delete);
        server.route("POST", "/api/search-agent", Access.USER, routes::create);
        server.route("PUT", "/api/search-agent/{id}", Access.USER, routes::update);
    }

    /** The saved search of the path; 404 when there is none, 403 when it is another user's. */
    private JSONObject own(Call call) throws JSONException {
        for (JSONObject entry : store.savedSearches) {
            if (entry.optString("id").equals(call.pathParams.get("id"))) {
                if (entry.getInt("userId") != call.user.getInt("id")) {
                    throw new Reply.Failure(Reply.json(403, Reply.obj("error", "Hakuvahti on toisen käyttäjän")));
                }
                return entry;
            }
        }
        throw new Reply.Failure(Reply.json(404, Reply.obj("error", "Hakuvahtia ei löydy")));
    }

    /** The filters as search parameters: lists joined by commas, as Utility.buildQueryString sends them. */
    static Map<String, String> params(JSONObject entry) throws JSONException {
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject search = entry.getJSONObject("search");
        for (Iterator<String> keys = search.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = search.get(key);
            if (value instanceof JSONArray) {
                JSONArray list = (JSONArray) value;
                if (key.equals("steeringWheelLeft") && list.length() != 1) {
                    continue;
                }
                value = list.join(",").replace("\"", "");
            }
            if (!("" + value).isEmpty()) {
                params.put(key, "" + value);
            }
        }
        return params;
    }

    /** One saved search as the list shows it (BeanSaveSearchList), with its counts now. */
    private JSONObject render(JSONObject entry) throws JSONException {
        Map<String, String> params = params(entry);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
        }
        JSONObject agentInfo = new JSONObject(entry.getJSONObject("agentInfo").toString());
        agentInfo.put("searchResults", new AdQuery(store, params).matches().size());
        params.put("dateCreatedFrom", Store.iso(System.currentTimeMillis() - 7 * Store.DAY));
        agentInfo.put("searchResultsLastSevenDays", new AdQuery(store, params).matches().size());
        return Reply.obj("id", entry.getInt("id"), "name", entry.getString("name"),
                "sortBy", entry.optString("sortBy"), "sortOrder", entry.optString("sortOrder"),
                "queryString", query.toString(), "dateField", "", "dateValue", "", "agentInfo", agentInfo);
    }

    /** The user's saved searches (also their search agents, whose agentInfo.isActive the app counts). */
    private Reply list(Call call) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject entry : store.savedSearches) {
            if (entry.getInt("userId") == call.user.getInt("id")) {
                out.put(render(entry));
            }
        }
        return Reply.ok(out);
    }

    /** One saved search with its filters named as Search.loadSearch reads them. */
    private Reply item(Call call) throws JSONException {
        JSONObject entry = own(call);
        JSONObject out = render(entry);
        out.put("userId", entry.getInt("userId"));
        JSONObject search = entry.getJSONObject("search");
        for (Iterator<String> keys = search.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray ids = search.optJSONArray(key);
            String list = LISTS.getOrDefault(key, key);
            if (key.equals("make") || key.equals("model") || key.equals("region") || key.equals("town")) {
                continue;
            } else if (ids != null && (store.options.has(list) || key.equals("accessories"))) {
                JSONArray named = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    named.put(named(key.equals("accessories") ? accessory(store.options.getJSONArray(list), ids.getInt(i))
                            : store.option(list, ids.getInt(i))));
                }
                out.put(key, named);
            } else {
                out.put(key, search.get(key));
            }
        }
        JSONArray makes = search.optJSONArray("make");
        JSONArray makeModel = new JSONArray();
        for (int i = 0; makes != null && i < makes.length(); i++) {
            JSONObject make = store.option("make", makes.getInt(i));
            makeModel.put(Reply.obj("id", make.getInt("id"), "name", make.getString("name"),
                    "model", within(search.optJSONArray("model"), "model", "makeId", make.getInt("id"))));
        }
        if (makes != null) {
            out.put("makeModel", makeModel);
        }
        JSONArray regions = search.optJSONArray("region");
        JSONArray regionTown = new JSONArray();
        for (int i = 0; regions != null && i < regions.length(); i++) {
            JSONObject region = named(store.option("region", regions.getInt(i)));
            region.putOpt("town", within(search.optJSONArray("town"), "town", "regionId", region.getInt("id")));
            regionTown.put(region);
        }
        if (regions != null) {
            out.put("regionTown", regionTown);
        }
        return Reply.ok(out);
    }

    /** {id, fi} of an option entry; entries with only a name give it as fi. */
    private static JSONObject named(JSONObject entry) throws JSONException {
        return Reply.obj("id", entry.getInt("id"), "fi", entry.has("fi") ? entry.getString("fi") : entry.getString("name"),
                "name", entry.opt("name"));
    }

    private static JSONObject accessory(JSONArray entries, int id) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject found = entry.getInt("id") == id ? entry
                    : entry.has("accessories") ? accessory(entry.getJSONArray("accessories"), id) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The entries of ids (of the option list) whose parent key is parentId; null when none. */
    private JSONArray within(JSONArray ids, String list, String parentKey, int parentId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject entry = store.option(list, ids.getInt(i));
            if (entry != null && entry.optInt(parentKey) == parentId) {
                out.put(named(entry));
            }
        }
        return out.length() == 0 ? null : out;
    }

    /** Sets the agentInfo keys sent ({"agentInfo": {"isActive": b}}); answers the whole updated search. */
    private Reply setAgentInfo(Call call) throws JSONException {
        JSONObject entry = own(call);
        JSONObject sent = call.json().optJSONObject("agentInfo");
        for (Iterator<String> keys = sent == null ? null : sent.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            entry.getJSONObject("agentInfo").put(key, sent.get(key));
        }
        return Reply.ok(render(entry));
    }

    private Reply delete(Call call) throws JSONException {
        store.savedSearches.remove(own(call));
        return Reply.ok(Reply.obj("success", "true"));
    }

    /** Takes name, sortBy, sortOrder, agentInfo and the filters of an agent as ActSaveSearchAgent sends it. */
    private static void fill(JSONObject entry, JSONObject sent) throws JSONException {
        if (sent.optString("name").trim().isEmpty()) {
            throw new Reply.Failure(Reply.json(422, Reply.obj("status", 422, "name", "Anna hakuvahdille nimi")));
        }
        JSONObject search = new JSONObject();
        for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!META.contains(key)) {
                search.put(key, sent.get(key));
            }
        }
        entry.put("name", sent.getString("name").trim());
        entry.put("sortBy", sent.optString("sortBy"));
        entry.put("sortOrder", sent.optString("sortOrder"));
        entry.put("agentInfo", sent.has("agentInfo") ? sent.getJSONObject("agentInfo") : new JSONObject());
        entry.put("search", search);
    }

    /** A new agent for the user; answers it as the list shows it. */
    private Reply create(Call call) throws JSONException {
        int id = 0;
        for (JSONObject entry : store.savedSearches) {
            id = Math.max(id, entry.getInt("id"));
        }
        JSONObject entry = Reply.obj("id", id + 1, "userId", call.user.getInt("id"));
        fill(entry, call.json());
        store.savedSearches.add(entry);
        return Reply.ok(render(entry));
    }

    /** Replaces the agent's name, order, agentInfo and filters. */
    private Reply update(Call call) throws JSONException {
        JSONObject entry = own(call);
        fill(entry, call.json());
        return Reply.ok(render(entry));
    }
}
