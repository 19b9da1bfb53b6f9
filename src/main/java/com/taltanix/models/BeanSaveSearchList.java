/*
 * A saved search read from a JSON object. The constructor copies the name, id, sort settings, date
 * filter and query string, plus the result counts and active flag from the nested agentInfo
 * object. The total result count goes through setSearchResults, which groups its digits with
 * spaces.
 */
package com.taltanix.models;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class BeanSaveSearchList implements Serializable {
    public String dateField = "";
    public String dateValue = "";
    public String id;
    public boolean isActive;
    public String name;
    public String queryString;
    public String searchResults = "";
    public String searchResultsLastSevenDays;
    public boolean selected;
    public String sortBy = "";
    public String sortOrder = "";

    public BeanSaveSearchList(JSONObject json) {
        // Any exception stops parsing at that point and leaves later fields at their initial
        // values. For example, a missing agentInfo leaves searchResults as "" and queryString
        // null.
        try {
            name = json.getString("name");
            id = json.getString("id");
            if (json.has("uuid") && json.get("uuid") != JSONObject.NULL) {
                json.getString("uuid");
            }
            json.optString("adType", "");
            // Missing keys fall back to sorting by id, descending.
            sortBy = json.optString("sortBy", "id");
            sortOrder = json.optString("sortOrder", "desc");
            JSONObject agentInfo = json.getJSONObject("agentInfo");
            setSearchResults(agentInfo.getString("searchResults"));
            searchResultsLastSevenDays = agentInfo.getString("searchResultsLastSevenDays");
            agentInfo.getString("emailFrequency");
            isActive = agentInfo.optBoolean("isActive");
            queryString = json.optString("queryString");
            dateField = json.optString("dateField");
            dateValue = json.optString("dateValue");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BeanSaveSearchList() {
    }

    /** Stores the result count, formatted with spaces as thousands separators when numeric. */
    public final void setSearchResults(String str) {
        searchResults = str;
        // null, empty, "..." and "null" are stored unchanged. Numeric text is regrouped, so
        // "12345" becomes "12 345". Non-numeric or out-of-range text fails parseInt and is kept as
        // given.
        if (str != null && !str.isEmpty() && !searchResults.equalsIgnoreCase("...") && !searchResults.equalsIgnoreCase("null")) {
            try {
                searchResults = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(str)).replace(",", " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
