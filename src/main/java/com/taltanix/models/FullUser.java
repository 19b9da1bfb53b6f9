/*
 * Builds a user profile from a JSON object. The constructor first sets most text fields to "" and
 * the region and town ids to "0", then copies each key that is present and not JSON null, so
 * absent keys keep those defaults. Top-level keys give identity, contact and address data. One
 * nested object, read into siteJson, supplies the image limit, permissions, delivery cost and
 * price-history setting; another, read into accountJson, supplies the activation code and a second
 * price-history flag. Any exception ends parsing where it happened, leaving the remaining fields
 * at their defaults.
 */
package com.taltanix.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullUser implements Serializable {
    public String userUuid;
    public String contactEmail;
    public String address;
    public String addressExtra;
    public String city;
    public String company;
    public String countryId;
    public String countryName;
    public String deliveryCost;
    public String deliveryCostType;
    public String email;
    public String facebookId;
    public String fax;
    public String firstName;
    public String gender;
    public boolean mobileVerificationRequired;
    public String lastName;
    public String mobile;
    /**
     * JSON object text that maps each permission code to its name, or "" when there are none.
     */
    public String permissions;
    public String phone;
    /**
     * The whole input as JSON text. It is set only after the names are read, so it stays null if
     * parsing fails before that.
     */
    public String rawJson;
    public String regionId;
    public String regionName;
    public String activationCode;
    public int maxImageLimit;
    public boolean showFavoritesToDealer;
    /**
     * Either "Y" or "N", or null when neither nested object is present.
     */
    public String showPriceHistory;
    public String townId;
    public String townName;
    public String userId;
    public String userType;
    public String zipCode;
    public String displayName;
    public String nickname;

    public FullUser(JSONObject json) {
        userUuid = "";
        firstName = "";
        lastName = "";
        email = "";
        city = "";
        // Fields not set here, such as userId, address, zipCode, countryId, userType and gender,
        // start null.
        regionId = "0";
        townId = "0";
        phone = "";
        mobile = "";
        fax = "";
        permissions = "";
        regionName = "";
        townName = "";
        maxImageLimit = 0;
        activationCode = "";
        mobileVerificationRequired = false;
        facebookId = "";
        company = "";
        deliveryCost = "";
        deliveryCostType = "";
        try {
            // getString throws when id is missing, so an object without id gives a user that holds
            // only the defaults above.
            userId = json.getString("id");
            // Each optional key is guarded by has and a JSON null check, so a missing or JSON-null
            // key keeps the field's default.
            if (json.has("uuid") && json.get("uuid") != JSONObject.NULL) {
                userUuid = json.getString("uuid");
            }
            if (json.has("username") && JSONObject.NULL != json.get("username")) {
                json.getString("username");
            }
            if (json.has("email") && JSONObject.NULL != json.get("email")) {
                email = json.getString("email");
            }
            if (json.has("firstname") && JSONObject.NULL != json.get("firstname")) {
                firstName = json.getString("firstname");
            }
            if (json.has("lastname") && JSONObject.NULL != json.get("lastname")) {
                lastName = json.getString("lastname");
            }
            rawJson = "" + json;
            if (json.has("address") && JSONObject.NULL != json.get("address")) {
                address = json.getString("address");
            }
            if (json.has("city") && JSONObject.NULL != json.get("city")) {
                city = json.getString("city");
            }
            if (json.has("country") && JSONObject.NULL != json.get("country")) {
                // country, region and town are nested objects, each giving an id and a "fi" name.
                // If either key is missing, an exception is thrown and parsing ends.
                countryId = json.getJSONObject("country").getString("id");
                countryName = json.getJSONObject("country").getString("fi");
            }
            if (json.has("region") && JSONObject.NULL != json.get("region")) {
                regionId = json.getJSONObject("region").getString("id");
                regionName = json.getJSONObject("region").getString("fi");
            }
            if (json.has("town") && JSONObject.NULL != json.get("town")) {
                townId = json.getJSONObject("town").getString("id");
                townName = json.getJSONObject("town").getString("fi");
            }
            // Assigned unconditionally, so addressExtra is null only when parsing failed before
            // this point.
            addressExtra = "";
            if (json.has("zip") && JSONObject.NULL != json.get("zip")) {
                zipCode = json.getString("zip");
            }
            if (json.has("company") && JSONObject.NULL != json.get("company")) {
                company = json.optString("company", "");
            }
            // phone is read only when present and not null; otherwise it stays empty.
            String string = json.isNull("phone") ? "" : json.getString("phone");
            phone = string;
            if (string == null) {
                phone = "";
            }
            if (json.has("mobile") && JSONObject.NULL != json.get("mobile")) {
                mobile = json.getString("mobile");
            }
            if (json.has("allowMarketing") && JSONObject.NULL != json.get("allowMarketing")) {
                json.getBoolean("allowMarketing");
            }
            if (json.has("userType") && JSONObject.NULL != json.get("userType")) {
                String string2 = json.getString("userType");
                userType = string2;
                // Case is ignored: "Dealer" gives "d", while any other value, or a missing key,
                // gives "s".
                if (string2.equalsIgnoreCase("dealer")) {
                    userType = "d";
                } else {
                    userType = "s";
                }
            } else {
                userType = "s";
            }
            // A missing or JSON-null flag counts as required, which overrides the false set at the
            // top.
            if (json.has("isMobileVerificationRequired") && JSONObject.NULL != json.get("isMobileVerificationRequired")) {
                mobileVerificationRequired = json.getBoolean("isMobileVerificationRequired");
            } else {
                mobileVerificationRequired = true;
            }
            if (json.has("contactTime") && JSONObject.NULL != json.get("contactTime")) {
                json.getString("contactTime");
            }
            if (json.has("memberSince") && JSONObject.NULL != json.get("memberSince")) {
                json.getString("memberSince");
            }
            if (json.has("fax") && JSONObject.NULL != json.get("fax")) {
                fax = json.getString("fax");
            }
            if (json.has("Taltanix") && JSONObject.NULL != json.get("Taltanix")) {
                JSONObject siteJson = json.getJSONObject("Taltanix");
                try {
                    // This read has its own try, so a missing or non-numeric limit keeps 0 and
                    // parsing goes on.
                    maxImageLimit = siteJson.getInt("maxImageLimit");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                siteJson.optString("siteAndCommunicationLanguage", "finnish");
                showFavoritesToDealer = siteJson.optBoolean("showFavoriteListToDealer", false);
                permissions = "";
                if (siteJson.has("permissions") && JSONObject.NULL != siteJson.get("permissions")) {
                    JSONArray permissionArray = siteJson.getJSONArray("permissions");
                    JSONObject permissionMap = new JSONObject();
                    // For example, [{"code":"a","name":"A"}] becomes {"a":"A"}. A repeated code
                    // keeps its last name, and an entry without code or name throws, which ends
                    // the whole parse.
                    for (int i = 0; i < permissionArray.length(); i++) {
                        permissionMap.put(permissionArray.getJSONObject(i).getString("code"), permissionArray.getJSONObject(i).getString("name"));
                    }
                    permissions = "" + permissionMap;
                }
                if (siteJson.has("deliveryCost") && JSONObject.NULL != siteJson.get("deliveryCost")) {
                    deliveryCost = siteJson.getString("deliveryCost");
                }
                if (siteJson.has("deliveryCostType") && JSONObject.NULL != siteJson.get("deliveryCostType")) {
                    deliveryCostType = siteJson.getString("deliveryCostType");
                }
                // optBoolean returns false for a missing key, so showPriceHistory becomes "N" in
                // that case.
                if (siteJson.optBoolean("showPriceHistory")) {
                    showPriceHistory = "Y";
                } else {
                    showPriceHistory = "N";
                }
                // facebookId is read from the top-level object, but only when the siteJson object
                // exists; otherwise it stays "". The text "null" is also turned into "".
                String facebook = json.optString("facebookId", "");
                facebookId = facebook;
                if (facebook == null || facebook.equalsIgnoreCase("null")) {
                    facebookId = "";
                }
                String google = json.optString("googleId", "");
                if (google != null) {
                    google.equalsIgnoreCase("null");
                }
                json.optString("facebookConnectDate", "");
                json.optString("googleConnectDate", "");
                // fax is normalised from null or the text "null" to "" only when the Taltanix
                // object is present.
                String str = fax;
                if (str == null || str.equalsIgnoreCase("null")) {
                    str = "";
                }
                fax = str;
            }
            if (json.has("Garvolix") && JSONObject.NULL != json.get("Garvolix")) {
                JSONObject accountJson = json.getJSONObject("Garvolix");
                accountJson.optBoolean("emailNotifyFavoriteAdPriceDrop", false);
                // Falls back to "" when the key is missing.
                activationCode = accountJson.optString("activationCode", "");
                // Read after the Taltanix block, so when both are present this value wins.
                if (accountJson.optBoolean("showPriceHistory")) {
                    showPriceHistory = "Y";
                } else {
                    showPriceHistory = "N";
                }
            }
            // Read last, so gender stays null if any earlier step threw.
            gender = json.optString("gender", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves every field null, 0 or false, unlike the JSON constructor's "" and "0" defaults.
     */
    public FullUser() {
    }
}
