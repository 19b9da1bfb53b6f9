/*
 * Builds a contact record from a JSONObject. Each key that is present and not JSON null is copied
 * into its field, and absent keys leave the empty-string default. The phone field and the two
 * has-flags are then derived from the copied values.
 */
package com.taltanix.models;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class PeopleModelObj implements Serializable {

    public String mobile = "";
    public String name = "";
    public String title = "";
    public String phone = "";
    public String imageUrl = "";
    public String email = "";

    public String whatsappMobile = "";
    public boolean hasWhatsapp;
    public boolean hasEmail;

    public PeopleModelObj(JSONObject obj) {
        super();
        // Any exception is printed and swallowed, so fields read before the failure keep their
        // values and the rest keep their defaults, with both flags left false.
        try {

            // The JSONObject.NULL check stops an explicit JSON null from replacing the empty
            // default.
            if (obj.has("name") && obj.get("name") != JSONObject.NULL) {
                this.name = obj.getString("name");
            }

            if (obj.has("title") && obj.get("title") != JSONObject.NULL) {
                this.title = obj.getString("title");
            }

            if (obj.has("mobile") && obj.get("mobile") != JSONObject.NULL) {
                this.mobile = obj.getString("mobile");
            }

            // The mobile number takes precedence over the landline number
            if (this.mobile.length() > 0) {
                this.phone = this.mobile;
            } else if (obj.has("phone") && obj.get("phone") != JSONObject.NULL && obj.getString("phone").trim().length() > 0) {
                // A whitespace-only phone is skipped, but a non-blank one is stored untrimmed:
                // mobile "" with phone " 123 " gives phone " 123 ".
                this.phone = obj.getString("phone");
            }

            if (obj.has("whatsappMobile") && obj.get("whatsappMobile") != JSONObject.NULL) {
                this.whatsappMobile = obj.getString("whatsappMobile");
            }

            if (obj.has("imageUrl") && obj.get("imageUrl") != JSONObject.NULL) {
                this.imageUrl = obj.getString("imageUrl");
            }

            // The value must contain a non-whitespace character, so "  " leaves hasWhatsapp false.
            // hasEmail below follows the same rule.
            if (this.whatsappMobile.trim().length() > 0) {
                this.hasWhatsapp = true;
            } else {
                this.hasWhatsapp = false;
            }

            if (obj.has("email") && obj.get("email") != JSONObject.NULL) {
                this.email = obj.getString("email");
            }

            this.hasEmail = this.email.trim().length() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
