// Stand-in for the app's backend: the REST host behind com.taltanix.util.Url (paths under
// api/, internal-api/, oauth/token), which can't be had. It runs on 127.0.0.1 with its state in
// memory, seeded from backend/seed.json, and computes every answer from that data and the request.
// Sign-in is a plain stand-in: it issues tokens to the users in the seed.
package com.taltanix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request enters serve, becomes a Call, and goes to dispatch while the store's lock is held,
 * so handlers run one at a time over the shared in-memory state. Dispatch tries the routes in the
 * order they were registered, and the first one whose path and method both fit handles the call. A
 * path that fits only under other methods gets a 405, and a path that fits no route gets a 404.
 * For a route other than NONE, a non-empty X-Access-Token is verified first, and a bad one gets a
 * 401. A Reply.Failure thrown anywhere becomes its own reply, and any other exception becomes a
 * 500.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 8480;

    /** What a route asks of the request's X-Access-Token header. */
    enum Access {
        /** Not read at all. */
        NONE,
        /** None or a valid one; an expired or bad one gets a 401, so the app refreshes and retries. */
        OPTIONAL,
        /** A valid token of a signed-in user. */
        USER
    }

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Access access;
        final Handler handler;

        Route(String method, String pattern, Access access, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.access = access;
            this.handler = handler;
        }

        /** True when the path fits the pattern; its {name} parts go into call.pathParams. */
        boolean matches(Call call) {
            String[] path = call.path.split("/");
            if (path.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    call.pathParams.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    final Store store;
    final Tokens tokens = new Tokens();
    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    /** Picture files served under images/: the seed photos once asked for, and uploaded ones. */
    final Map<String, byte[]> photos = new HashMap<>();
    /** Prints one line per request (main turns it on). */
    public volatile boolean verbose;

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        routes();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port (see getPort). */
    public static BackendServer start(int port) throws IOException {
        Store store;
        try {
            store = Store.load();
        } catch (JSONException e) {
            throw new IOException("The seed data does not parse", e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http, store);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address to give the app (its "backend_base_url" setting). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Access tokens issued from now on live this many seconds (default 3600). */
    public void setTokenLifetime(int seconds) {
        synchronized (store) {
            tokens.lifetimeSeconds = seconds;
        }
    }

    /** Every access token issued so far expires at once; refresh tokens stay valid. */
    public void expireTokens() {
        synchronized (store) {
            tokens.expireAll();
        }
    }

    /** Runs the stand-in for manual use: [port, default 8480] [token lifetime in seconds]. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 1) {
            server.setTokenLifetime(Integer.parseInt(args[1]));
        }
        server.verbose = true;
        System.out.println("Backend stand-in on " + server.getBaseUrl());
    }

    /** The endpoints. */
    private void routes() {
        route("POST", "/oauth/token", Access.NONE, this::token);
        route("GET", "/api/user", Access.USER, this::userInfo);
        route("GET", "/api/user/sso-token", Access.USER, this::ssoToken);
        route("GET", "/api/options/{list}", Access.OPTIONAL, this::options);
        route("GET", "/api/location/{list}", Access.OPTIONAL, this::options);
        route("GET", "/api/car/search", Access.OPTIONAL, this::search);
        route("GET", "/api/car/search/count", Access.OPTIONAL, this::searchCount);
        route("GET", "/api/car/search/fastlane", Access.OPTIONAL, this::fastlane);
        route("GET", "/api/car/ad/{id}", Access.OPTIONAL, this::ad);
        route("GET", "/api/car/app-versions", Access.OPTIONAL, this::appVersions);
        route("POST", "/api/device/register", Access.OPTIONAL, this::registerDevice);
        route("GET", "/images/{file}", Access.NONE, this::image);
        OwnAdRoutes.routes(this);
        AdViewRoutes.routes(this);
        ContactRoutes.routes(this);
        SavedSearchRoutes.routes(this);
        FavouriteRoutes.routes(this);
        AdPostRoutes.routes(this);
        InboxRoutes.routes(this);
        GeoRoutes.routes(this);
    }

    void route(String method, String pattern, Access access, Handler handler) {
        routes.add(new Route(method, pattern, access, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Reply reply;
        try {
            Call call = new Call(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(),
                    exchange.getRequestBody().readAllBytes(), getBaseUrl());
            synchronized (store) {
                reply = dispatch(call, exchange.getRequestHeaders().getFirst("X-Access-Token"));
            }
        } catch (Reply.Failure failure) {
            reply = failure.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "server_error", "" + e);
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + reply.status);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Call call, String token) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            if (!route.matches(call)) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            if (route.access != Access.NONE && token != null && !token.isEmpty()) {
                try {
                    call.claims = tokens.verify(token);
                } catch (Tokens.Invalid e) {
                    return Reply.error(401, e.error, e.getMessage());
                }
                call.user = store.userByUuid(call.claims.optString("uuid"));
            }
            if (route.access == Access.USER && call.user == null) {
                return call.claims == null ? Reply.error(401, "unauthorized", "Sign-in required")
                        : Reply.error(403, "insufficient_scope", "A signed-in user's token is needed");
            }
            return route.handler.handle(call);
        }
        return pathKnown ? Reply.error(405, "method_not_allowed", call.method + " " + call.path)
                : Reply.error(404, "not_found", "No such endpoint: " + call.path);
    }

    private static Set<Integer> ids(String csv) {
        Set<Integer> ids = new HashSet<>();
        for (String part : csv.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw new Reply.Failure(Reply.error(400, "invalid_request", "Not a list of ids: " + csv));
            }
        }
        return ids;
    }

    /** Form fields grant_type (password, refresh_token, client_credentials), client_id, client_secret, ... */
    private Reply token(Call call) throws JSONException {
        Map<String, String> form = call.form();
        boolean clientKnown = false;
        for (int i = 0; i < store.clients.length(); i++) {
            JSONObject client = store.clients.getJSONObject(i);
            clientKnown |= client.getString("id").equals(form.get("client_id")) && client.getString("secret").equals(form.get("client_secret"));
        }
        if (!clientKnown) {
            return Reply.error(401, "invalid_client", "Unknown client");
        }
        String grant = form.getOrDefault("grant_type", "");
        JSONObject user;
        if (grant.equals("client_credentials")) {
            return Reply.ok(Reply.obj("access_token", tokens.issueAccess(null, "read"), "token_type", "bearer",
                    "expires_in", tokens.lifetimeSeconds, "scope", "read"));
        } else if (grant.equals("password")) {
            String login = form.containsKey("email") ? form.get("email") : form.get("username");
            user = login == null ? null : store.userByLogin(login);
            if (user == null || !user.getString("password").equals(form.get("password"))) {
                return Reply.error(400, "invalid_grant", "Wrong user name or password");
            }
        } else if (grant.equals("refresh_token")) {
            Integer id = tokens.refreshUser(form.get("refresh_token"));
            user = id == null ? null : store.user(id);
            if (user == null) {
                return Reply.error(400, "invalid_grant", "The refresh token is not valid");
            }
        } else {
            return Reply.error(400, "unsupported_grant_type", "Unknown grant_type: " + grant);
        }
        String scope = form.getOrDefault("scope", "read write-user");
        String refresh = grant.equals("refresh_token") ? form.get("refresh_token") : tokens.issueRefresh(user.getInt("id"));
        return Reply.ok(Reply.obj("access_token", tokens.issueAccess(user, scope), "token_type", "bearer",
                "expires_in", tokens.lifetimeSeconds, "refresh_token", refresh, "scope", scope));
    }

    /** The signed-in user's details; uuid or email, when given, must name that user. */
    private Reply userInfo(Call call) throws JSONException {
        if (call.param("uuid") != null || call.param("email") != null) {
            JSONObject asked = call.param("uuid") != null ? store.userByUuid(call.param("uuid")) : store.userByLogin(call.param("email"));
            if (asked == null) {
                return Reply.error(404, "not_found", "No such user");
            } else if (asked != call.user) {
                return Reply.error(403, "access_denied", "Only the signed-in user's details can be read");
            }
        }
        String sites = call.param("sites") != null ? call.param("sites") : "Taltanix";
        return Reply.ok(store.renderUser(call.user, "true".equals(call.param("includePeople")),
                "true".equals(call.param("includePermissions")), sites));
    }

    /** A signed token for the web site given by site, naming the user: a JSON string. */
    private Reply ssoToken(Call call) throws JSONException {
        return Reply.ok(JSONObject.quote(tokens.issueAccess(call.user, "sso " + call.required("site"))));
    }

    /** An option list; make, model, modelType, region and town are narrowed by their parameters. */
    private Reply options(Call call) throws JSONException {
        String list = call.pathParams.get("list");
        JSONArray entries = store.options.optJSONArray(list);
        if (list.equals("vehicle")) {
            return new AdPostRoutes(this).vehicle(call);
        } else if (entries == null) {
            return Reply.error(404, "not_found", "No option list " + list);
        }
        if (list.equals("model")) {
            call.required("makeId");
        } else if (list.equals("modelType")) {
            call.required("modelId");
        }
        String region = call.param("regionId") != null ? call.param("regionId") : call.param("region");
        int year = call.intParam("year", 0);
        List<JSONObject> kept = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            boolean keep = fits(entry, "makeId", call.param("makeId")) && fits(entry, "modelId", call.param("modelId"))
                    && fits(entry, "countryId", call.param("countryId")) && fits(entry, "regionId", region)
                    && (year == 0 || entry.optInt("yearFrom", 0) <= year && year <= entry.optInt("yearTo", 9999));
            if ((list.equals("make") || list.equals("model")) && call.param("vehicleTypeId") != null) {
                // Makes and models without vehicleTypes are for passenger cars (type 1) only.
                JSONArray types = entry.optJSONArray("vehicleTypes");
                Set<Integer> own = types == null ? Set.of(1) : ids(types.join(","));
                keep &= own.stream().anyMatch(ids(call.param("vehicleTypeId"))::contains);
            }
            if (keep) {
                kept.add(entry);
            }
        }
        if (entries.optJSONObject(0).has("name")) {
            kept.sort(Comparator.comparing(entry -> entry.optString("name").toLowerCase()));
        }
        JSONArray out = new JSONArray();
        for (JSONObject entry : kept) {
            out.put(Store.publicCopy(entry));
        }
        return Reply.ok(out);
    }

    private static boolean fits(JSONObject entry, String key, String wanted) {
        return wanted == null || !entry.has(key) || ids(wanted).contains(entry.optInt(key));
    }

    /** A page of ads (rows, page from 1), filtered and sorted as AdQuery reads the parameters. */
    private Reply search(Call call) throws JSONException {
        AdQuery query = new AdQuery(store, call.params, call.user);
        List<JSONObject> found = query.matches();
        query.sort(found);
        int rows = call.intParam("rows", 20);
        int page = call.intParam("page", 1);
        if (rows < 1 || page < 1) {
            return Reply.error(400, "invalid_request", "rows and page start from 1");
        }
        boolean closest = "closest".equals(call.param("sortBy"));
        JSONArray out = new JSONArray();
        for (long i = (long) (page - 1) * rows; i < Math.min(found.size(), (long) page * rows); i++) {
            JSONObject ad = found.get((int) i);
            JSONObject rendered = store.renderAd(ad, call.base).put("isMyFavorite", store.isFavourite(call.user, ad));
            if (closest && ad.has("town")) {
                rendered.put("distance", Math.round(query.distance(ad)) + " km");
            }
            if (call.user != null) {
                // Hidden ads show with their cover when the user lists them too.
                rendered.put("isHiddenAd", store.hiddenAds.getOrDefault(call.user.getInt("id"), Set.of()).contains(ad.getLong("id")));
            }
            out.put(rendered);
        }
        return Reply.ok(out);
    }

    private Reply searchCount(Call call) {
        return Reply.ok(Reply.obj("total", new AdQuery(store, call.params, call.user).matches().size()));
    }

    /** The promoted ads among the matches, most recently changed first, resultSize of them (default 2). */
    private Reply fastlane(Call call) throws JSONException {
        List<JSONObject> found = new AdQuery(store, call.params).matches();
        found.removeIf(ad -> !ad.optBoolean("fastlane"));
        found.sort(Comparator.comparing((JSONObject ad) -> ad.optString("lastModified")).reversed());
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(found.size(), call.intParam("resultSize", 2)); i++) {
            out.put(store.renderAd(found.get(i), call.base).put("isMyFavorite", store.isFavourite(call.user, found.get(i))));
        }
        return Reply.ok(out);
    }

    /** One ad by id; a sketch ("sketch-" + uuid) only to its owner. */
    private Reply ad(Call call) throws JSONException {
        JSONObject ad = null;
        try {
            ad = store.ads.get(Long.parseLong(call.pathParams.get("id")));
        } catch (NumberFormatException e) {
            return new AdPostRoutes(this).sketch(call);
        }
        if (ad == null || "sketch".equals(ad.optString("status"))
                && (call.user == null || call.user.getInt("id") != ad.getInt("userId"))) {
            return Reply.error(404, "not_found", "No such ad");
        }
        return Reply.ok(store.renderAd(ad, call.base).put("isMyFavorite", store.isFavourite(call.user, ad)));
    }

    /** {os: {version: notice}} when the seed has an update notice for that app version, else {os: {}}. */
    private Reply appVersions(Call call) throws JSONException {
        String os = call.required("os");
        JSONObject notices = store.appVersions.optJSONObject(os);
        JSONObject out = new JSONObject();
        String version = call.param("version");
        if (notices != null && version != null && notices.has(version)) {
            out.put(version, notices.get(version));
        }
        return Reply.ok(Reply.obj(os, out));
    }

    /** The push device registration (AsyncRegIdToServer); the same device token replaces its entry. */
    private Reply registerDevice(Call call) throws JSONException {
        JSONObject device = call.json();
        String deviceToken = device.optString("mobileDeviceToken");
        if (deviceToken.isEmpty()) {
            return Reply.error(400, "invalid_request", "mobileDeviceToken is missing");
        }
        device.put("registered", Store.iso(System.currentTimeMillis()));
        if (call.user != null) {
            device.put("userId", call.user.getInt("id"));
        }
        store.devices.put(deviceToken, device);
        return Reply.ok(Reply.obj("success", true, "mobileDeviceToken", deviceToken));
    }

    /** The placeholder photos the ads' image URLs name. */
    private Reply image(Call call) throws IOException {
        String file = call.pathParams.get("file");
        if (!photos.containsKey(file) && file.matches("[a-z0-9_-]+\\.png")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/photos/" + file)) {
                if (in != null) {
                    photos.put(file, in.readAllBytes());
                }
            }
        }
        byte[] png = photos.get(file);
        return png == null ? Reply.error(404, "not_found", "No such image") : new Reply(200, "image/png", png);
    }
}
