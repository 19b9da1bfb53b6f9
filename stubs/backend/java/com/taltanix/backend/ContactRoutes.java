// Stand-in for the app's backend: the routes by which a reader of an ad reaches its dealer
// (api/car/lead) or reports the ad (api/car/report-ad). Part of the backend stand-in
// (BackendServer); leads are kept in Store.leads on the ad's dealer, reports here.
package com.taltanix.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class ContactRoutes {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Store store;
    /** Ad reports as posted, with the reporting user's id when signed in. */
    final List<JSONObject> reports = new ArrayList<>();

    private ContactRoutes(Store store) {
        this.store = store;
    }

    static void routes(BackendServer server) {
        ContactRoutes routes = new ContactRoutes(server.store);
        server.route("POST", "/api/car/lead", BackendServer.Access.OPTIONAL, routes::lead);
        server.route("POST", "/api/car/report-ad", BackendServer.Access.OPTIONAL, routes::reportAd);
    }

    /** The leads kept on the dealer with this user id, oldest first. */
    public static List<JSONObject> leadsTo(BackendServer server, int dealerId) {
        synchronized (server.store) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject lead : server.store.leads) {
                if (lead.optInt("dealerId") == dealerId) {
                    found.add(lead);
                }
            }
            return found;
        }
    }

    /** The ad a request names, when it is one readers see; else null. */
    private JSONObject publicAd(Object id) {
        JSONObject ad = store.ad(id);
        return ad == null || "sketch".equals(ad.optString("status")) ? null : ad;
    }

    /**
     * A dealer lead from the ad's contact form (CarAdViewMail.sendLead): {sendCopy, name, email,
     * phone?, message, adId}, for a trade-in also leadType "exchange", exchangeAdSite? and
     * exchangeAd {adIdRegNo | make, model, kilometers, year, price}. Kept on the ad's dealer;
     * answers {success, message}, or 422 with the refused fields under invalid_parameters.
     */
    private Reply lead(Call call) throws JSONException {
        JSONObject lead = call.json();
        JSONObject ad = publicAd(lead.opt("adId"));
        if (ad == null || !"forsale".equals(ad.optString("status"))) {
            return Reply.error(404, "not_found", "Ilmoitusta ei löydy");
        }
        JSONObject dealer = store.user(ad.getInt("userId"));
        JSONObject refused = new JSONObject();
        if (!"dealer".equals(dealer.getString("userType"))) {
            refused.put("adId", "Ilmoitus ei ole liikkeen ilmoitus");
        }
        if (lead.optString("name").trim().isEmpty()) {
            refused.put("name", "Anna nimesi");
        }
        if (!EMAIL.matcher(lead.optString("email").trim()).matches()) {
            refused.put("email", "Anna toimiva sähköpostiosoite");
        }
        if (lead.optString("message").trim().isEmpty()) {
            refused.put("message", "Kirjoita viesti");
        }
        if ("exchange".equals(lead.optString("leadType"))) {
            JSONObject exchange = lead.optJSONObject("exchangeAd");
            if (exchange == null || exchange.optString("adIdRegNo").isEmpty()
                    && (exchange.optString("make").isEmpty() || exchange.optString("model").isEmpty())) {
                refused.put("exchangeAd", "Anna vaihtoauton rekisterinumero tai merkki ja malli");
            }
        }
        if (refused.length() > 0) {
            return Reply.json(422, Reply.obj("invalid_parameters", refused));
        }
        lead.put("dealerId", dealer.getInt("id"));
        if (call.user != null) {
            lead.put("userId", call.user.getInt("id"));
        }
        lead.put("received", Store.iso(System.currentTimeMillis()));
        store.leads.add(lead);
        String message = "Viestisi on lähetetty: " + Store.displayName(dealer) + ".";
        if (lead.optBoolean("sendCopy")) {
            message += " Kopio lähetetään osoitteeseen " + lead.getString("email").trim() + ".";
        }
        return Reply.ok(Reply.obj("success", true, "message", message));
    }

    /**
     * A report on an ad (ReportAdActivity): {description, reportType, siteName, idAd}. Answers
     * {success, message}; an unknown ad gets a 404 and a missing type or the reporter's own ad a
     * 422, each with error_description.
     */
    private Reply reportAd(Call call) throws JSONException {
        JSONObject report = call.json();
        JSONObject ad = publicAd(report.opt("idAd"));
        if (ad == null) {
            return Reply.error(404, "not_found", "Ilmoitusta ei löydy");
        } else if (report.optString("reportType").trim().isEmpty()) {
            return Reply.error(422, "invalid_parameters", "Valitse ilmoituksen syy");
        } else if (call.user != null && call.user.getInt("id") == ad.getInt("userId")) {
            return Reply.error(422, "invalid_parameters", "Omaa ilmoitusta ei voi ilmoittaa");
        }
        if (call.user != null) {
            report.put("userId", call.user.getInt("id"));
        }
        report.put("received", Store.iso(System.currentTimeMillis()));
        reports.add(report);
        return Reply.ok(Reply.obj("success", true,
                "message", "Kiitos! Ilmoitus " + ad.getLong("id") + " tarkistetaan."));
    }
}
