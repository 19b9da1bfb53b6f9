// Stand-in for the app's backend: the car search. It reads the parameters Search.buildQueryString
// and SearchResult send (lists joined by commas, <field>From/<field>To ranges, switches) and
// filters, sorts and pages the ads in the store.
package com.taltanix.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdQuery {

    /** Parameters holding option ids; an ad matches when its id (or one of its ids) is listed. */
    private static final List<String> ID_LISTS = Arrays.asList("vehicleType", "bodyType", "fuelType", "gearType",
            "driveType", "color", "colorType", "region", "town", "country", "modelType", "chargingType", "tags");
    /** Range names that compare another ad field. */
    private static final Map<String, String> RANGE_FIELDS = Map.of("consumption", "consumptionCombined",
            "electricConsumption", "electricConsumptionCombined");

    private final Store store;
    private final Map<String, String> p;
    private final List<Predicate<JSONObject>> filters = new ArrayList<>();
    /** When each ad was favourited (ms), for the lastFavorited order; null takes the latest of any user's. */
    Map<Long, Long> favourited;

    AdQuery(Store store, Map<String, String> params) {
        this(store, params, null);
    }

    /** user: the signed-in caller (null for a guest), whose own for-sale list also holds their purchase ads. */
    AdQuery(Store store, Map<String, String> params, JSONObject user) {
        this.store = store;
        this.p = params;
        String status = p.get("status");
        if (status != null) {
            Set<String> statuses = new HashSet<>(Arrays.asList(status.split(",")));
            if (statuses.contains("forsale") && user != null && user.optString("uuid").equals(p.get("uuid"))) {
                statuses.add("purchase");
            }
            filters.add(ad -> statuses.contains(ad.optString("status")));
        } else {
            // Purchase ads are listed only in their owner's own ads.
            filters.add(ad -> !"sketch".equals(ad.optString("status")) && !"purchase".equals(ad.optString("status")));
        }
        makeAndModel();
        for (String key : ID_LISTS) {
            if (has(key)) {
                Set<Integer> ids = ids(key);
                filters.add(ad -> intersects(ad, key, ids));
            }
        }
        for (String key : p.keySet()) {
            if (key.endsWith("From") || key.endsWith("To")) {
                range(key);
            }
        }
        switches();
        text();
    }

    private boolean has(String key) {
        return p.get(key) != null && !p.get(key).trim().isEmpty();
    }

    private static Reply.Failure badParam(String key, String message) {
        JSONObject messages = Reply.obj(key, message);
        return new Reply.Failure(Reply.json(400, Reply.obj("result", Reply.obj("error_messages", messages))));
    }

    private Set<Integer> ids(String key) {
        Set<Integer> ids = new HashSet<>();
        for (String part : p.get(key).split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw badParam(key, "Not a list of ids: " + p.get(key));
            }
        }
        if (key.equals("fuelType")) {
            // An id other fuel types name as "hybridOf" stands for all of them ("Hybridi (kaikki)").
            JSONArray fuels = store.options.optJSONArray("fuelType");
            for (int i = 0; i < fuels.length(); i++) {
                if (ids.contains(fuels.optJSONObject(i).optInt("hybridOf", -1))) {
                    ids.add(fuels.optJSONObject(i).optInt("id"));
                }
            }
        }
        return ids;
    }

    private static boolean intersects(JSONObject ad, String key, Set<Integer> ids) {
        JSONArray values = ad.optJSONArray(key);
        if (values == null) {
            return ad.has(key) && ids.contains(ad.optInt(key));
        }
        for (int i = 0; i < values.length(); i++) {
            if (ids.contains(values.optInt(i))) {
                return true;
            }
        }
        return false;
    }

    /** make and model are flat id lists; a chosen model narrows only its own make. */
    private void makeAndModel() {
        if (!has("make") && !has("model")) {
            return;
        }
        Set<Integer> makes = has("make") ? ids("make") : new HashSet<>();
        Set<Integer> models = has("model") ? ids("model") : new HashSet<>();
        Set<Integer> makesWithModels = new HashSet<>();
        for (int model : models) {
            JSONObject entry = store.option("model", model);
            if (entry != null) {
                makesWithModels.add(entry.optInt("makeId"));
            }
        }
        boolean include = !"false".equalsIgnoreCase(p.get("includeMakeModel"));
        filters.add(ad -> {
            int make = ad.optInt("make");
            boolean chosen = (makes.isEmpty() || makes.contains(make))
                    && (!makesWithModels.contains(make) || models.contains(ad.optInt("model")));
            return chosen == include;
        });
    }

    private void range(String key) {
        boolean from = key.endsWith("From");
        String name = key.substring(0, key.length() - (from ? 4 : 2));
        String field = RANGE_FIELDS.getOrDefault(name, name);
        double factor = 1;
        if (name.equals("towWeight")) {
            field = "true".equalsIgnoreCase(p.get("towWeightWithBrakes")) ? "towWeightWithBrakes" : "towWeightWithoutBrakes";
        } else if (name.equals("power") && "false".equalsIgnoreCase(p.get("powerUnitIsKw"))) {
            factor = 1.36;
        }
        String value = p.get(key).trim();
        String adField = field;
        if (name.equals("dateCreated") || name.equals("lastModified")) {
            // ISO times in UTC compare as text.
            filters.add(ad -> from ? ad.optString(adField).compareTo(value) >= 0 : ad.optString(adField).compareTo(value) <= 0);
            return;
        }
        double bound;
        try {
            bound = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw badParam(key, "Not a number: " + value);
        }
        double scale = factor;
        filters.add(ad -> {
            if (!(ad.opt(adField) instanceof Number)) {
                return false;
            }
            double number = ad.optDouble(adField) * scale;
            return from ? number >= bound : number <= bound;
        });
    }

    private void switches() {
        for (String key : new String[]{"roadWorthy", "steeringWheelLeft"}) {
            if (has(key)) {
                boolean wanted = Boolean.parseBoolean(p.get(key));
                filters.add(ad -> ad.optBoolean(key, true) == wanted);
            }
        }
        if ("true".equalsIgnoreCase(p.get("isVerified"))) {
            filters.add(ad -> ad.optBoolean("isVerified"));
        }
        if ("true".equalsIgnoreCase(p.get("ifWarranty"))) {
            filters.add(ad -> ad.optBoolean("warranty"));
        }
        if ("false".equalsIgnoreCase(p.get("undriven"))) {
            filters.add(ad -> !ad.optBoolean("undriven"));
        }
        // The three price kinds (ActivityAdvanceoption): normal, VAT deductible, tax free; all shown by default.
        boolean normal = !"false".equalsIgnoreCase(p.get("isPriced"));
        boolean vat = !"false".equalsIgnoreCase(p.get("vatDeduct"));
        boolean taxFree = !"false".equalsIgnoreCase(p.get("taxFree"));
        if (!normal || !vat || !taxFree) {
            filters.add(ad -> {
                boolean adVat = ad.optBoolean("vatDeduct");
                boolean adTaxFree = ad.optBoolean("taxFree");
                return (vat && adVat) || (taxFree && adTaxFree) || (normal && !adVat && !adTaxFree);
            });
        }
        if (has("postedBy")) {
            String type = p.get("postedBy");
            filters.add(ad -> type.equalsIgnoreCase(store.user(ad.optInt("userId")).optString("userType")));
        }
        if (has("uuid")) {
            String uuid = p.get("uuid");
            filters.add(ad -> uuid.equals(store.user(ad.optInt("userId")).optString("uuid")));
        }
        if (has("excludeCountry")) {
            int country = ids("excludeCountry").iterator().next();
            filters.add(ad -> ad.optInt("country") != country);
        }
        if (has("excludeHidden")) {
            // Search sends the user's uuid here, SearchResult the user id.
            String who = p.get("excludeHidden");
            JSONObject user = store.userByUuid(who);
            for (JSONObject candidate : store.users) {
                if (user == null && candidate.optString("id").equals(who)) {
                    user = candidate;
                }
            }
            Set<Long> hidden = user == null ? null : store.hiddenAds.get(user.optInt("id"));
            if (hidden != null) {
                filters.add(ad -> !hidden.contains(ad.optLong("id")));
            }
        }
        if (has("accessories")) {
            Set<Integer> wanted = ids("accessories");
            boolean any = "or".equalsIgnoreCase(p.get("accessoriesCondition"));
            filters.add(ad -> {
                Set<Integer> own = new HashSet<>();
                JSONArray list = ad.optJSONArray("accessories");
                for (int i = 0; list != null && i < list.length(); i++) {
                    own.add(list.optInt(i));
                }
                return any ? own.stream().anyMatch(wanted::contains) : own.containsAll(wanted);
            });
        }
        months("lastInspection");
        months("firstRegistration");
        if (has("maxDaysSinceModification")) {
            long since = System.currentTimeMillis() - (long) (number("maxDaysSinceModification") * Store.DAY);
            filters.add(ad -> Store.millis(ad.optString("lastModified")) >= since);
        }
    }

    /** <name>Year (and <name>Month): the ad's month must be that month or later. */
    private void months(String name) {
        if (!has(name + "Year")) {
            return;
        }
        int wanted = (int) number(name + "Year") * 12 + (has(name + "Month") ? (int) number(name + "Month") : 1);
        filters.add(ad -> ad.has(name + "Year")
                && ad.optInt(name + "Year") * 12 + ad.optInt(name + "Month", 1) >= wanted);
    }

    private double number(String key) {
        try {
            return Double.parseDouble(p.get(key).trim());
        } catch (NumberFormatException e) {
            throw badParam(key, "Not a number: " + p.get(key));
        }
    }

    /** identificationList (ad ids or register numbers), vin, and the free text search. */
    private void text() {
        if (has("identificationList")) {
            Set<String> wanted = new HashSet<>();
            for (String part : p.get("identificationList").split(",")) {
                wanted.add(part.trim().toUpperCase());
            }
            filters.add(ad -> wanted.contains(ad.optString("id"))
                    || wanted.contains(ad.optString("registerNumber").toUpperCase()));
        }
        if (has("vin")) {
            String vin = p.get("vin").trim();
            filters.add(ad -> vin.equalsIgnoreCase(ad.optString("vin")));
        }
        if (has("searchText")) {
            String[] words = p.get("searchText").toLowerCase().trim().split("\\s+");
            filters.add(ad -> {
                JSONObject type = ad.has("modelType") ? store.option("modelType", ad.optInt("modelType")) : null;
                String text = (store.option("make", ad.optInt("make")).optString("name") + " "
                        + store.option("model", ad.optInt("model")).optString("name") + " "
                        + (type == null ? "" : type.optString("name")) + " " + ad.optString("modelTypeName") + " "
                        + ad.optString("description")).toLowerCase();
                return Arrays.stream(words).allMatch(text::contains);
            });
        }
    }

    List<JSONObject> matches() {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject ad : store.ads.values()) {
            if (filters.stream().allMatch(filter -> filter.test(ad))) {
                found.add(ad);
            }
        }
        return found;
    }

    /** Sorts by sortBy and sortOrder (SearchResult's keys); ads without the value go last. */
    void sort(List<JSONObject> ads) {
        String by = p.getOrDefault("sortBy", "dateCreated");
        boolean desc = "desc".equalsIgnoreCase(p.getOrDefault("sortOrder", "desc"));
        Comparator<JSONObject> order;
        switch (by) {
            case "dateCreated":
            case "lastModified":
                order = Comparator.comparing(ad -> ad.optString(by));
                break;
            case "price":
            case "year":
                order = numeric(by, desc);
                break;
            case "mileage":
                order = numeric("kilometers", desc);
                break;
            case "viewCount":
                order = numeric("views", desc);
                break;
            case "makemodel":
                order = Comparator.comparing(ad -> (store.option("make", ad.optInt("make")).optString("name") + " "
                        + store.option("model", ad.optInt("model")).optString("name")).toLowerCase());
                break;
            case "closest":
                order = Comparator.comparingDouble(this::distance);
                break;
            case "lastFavorited":
                order = lastFavorited(desc);
                break;
            default:
                throw badParam("sortBy", "Unknown sort: " + by);
        }
        if (desc) {
            order = order.reversed();
        }
        ads.sort(order.thenComparing(ad -> ad.optLong("id")));
    }

    /** Ascending by the number, with missing values last whichever way the list is turned. */
    private static Comparator<JSONObject> numeric(String field, boolean desc) {
        double missing = desc ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        return Comparator.comparingDouble(ad -> ad.opt(field) instanceof Number ? ad.optDouble(field) : missing);
    }

    /** By the date the ad was favourited, with never-favourited ads last whichever way the list is turned. */
    private Comparator<JSONObject> lastFavorited(boolean desc) {
        Map<Long, Long> when = favourited != null ? favourited : new HashMap<>();
        if (favourited == null) {
            for (Map<Long, Long> own : store.favourites.values()) {
                own.forEach((id, time) -> when.merge(id, time, Math::max));
            }
        }
        long missing = desc ? Long.MIN_VALUE : Long.MAX_VALUE;
        return Comparator.comparingLong(ad -> when.getOrDefault(ad.optLong("id"), missing));
    }

    /** Km from latitude/longitude to the ad's town; ads with no town are farthest. */
    Double distance(JSONObject ad) {
        if (!has("latitude") || !has("longitude")) {
            throw badParam("latitude", "Sorting by closest needs latitude and longitude");
        }
        JSONObject town = ad.has("town") ? store.option("town", ad.optInt("town")) : null;
        if (town == null) {
            return Double.MAX_VALUE;
        }
        double lat1 = Math.toRadians(number("latitude"));
        double lat2 = Math.toRadians(town.optDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(town.optDouble("lng") - number("longitude"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
