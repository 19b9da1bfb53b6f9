/*
 * Holds an ad post id, a JSON array of options and a note that starts as "".
 */
package com.taltanix.models;

import org.json.JSONArray;

public class AcsrsFullObjAdPost {
    public String adPostId;
    public JSONArray options;
    public String note = "";
}
