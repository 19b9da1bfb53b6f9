/*
 * Turns one vehicle-ad JSON object into a CarObjBean and fills it with ready-to-show text such as
 * price, mileage, tax, location and technical rows. parseCar makes a new bean, then reads the
 * object in a series of try blocks that are guarded one by one. A failure in one block leaves that
 * block's fields partly set, and the later blocks still run. Early steps store status, userType,
 * countryId and fuelTypeId, and later steps read them, so the order of the blocks matters.
 * formatNumber uses the shared priceFormat to give grouped numbers with a decimal comma for the
 * technical rows. Several instance fields are not reset per call, so reusing one instance can
 * carry values from an earlier object into the next.
 */
package com.taltanix.models;

import com.taltanix.util.Utility;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so that an instance, with its carBean and cached text fields, can be passed or
 * stored as a whole. The public fields keep the values of the last parseCar call.
 */
public class FullCarObj implements Serializable {

    /**
     * Replaced by a new bean at the start of every parseCar call. The same reference is what
     * parseCar returns, so the caller and this object share it.
     */
    public CarObjBean carBean;

    /**
     * Stays empty until an object whose "make" is a JSON object is parsed. parseCar never clears
     * it, so a later object without a make keeps the earlier values.
     */
    public String makeId = "";
    public String makeName = "";

    /**
     * Same rule as the make fields. It is set only when "model" is a JSON object and is never
     * cleared between calls.
     */
    public String modelId = "";
    public String modelName = "";

    /**
     * Taken from adContactInfo.userType. The seller and dealer branches for price, VAT text,
     * seller label, location notes and sold labels read it. parseCar does not reset it, so an
     * object without that key reuses the previous value, or "" on a new instance.
     */
    public String userType = "";
    /**
     * Filled from the "country" object and then copied into countryCode and foreignCity. Not reset
     * per call. An empty countryId or "73" selects the town-based location text.
     */
    public String countryId = "";
    public String countryFi = "";
    public String countryEn = "";

    /**
     * Has no default. parseCar reads it from "status" first. Many later steps call
     * status.equalsIgnoreCase, so if that read fails on a new instance they throw inside their own
     * try blocks and their fields stay unset.
     */
    public String status;
    /**
     * Has no defaults. Each one is assigned inside parseCar before it is copied into the bean.
     */
    public String price, yearModel, registerNumber;
    /**
     * updateBadge and imageUrl are changed only when labels or images are present, so on a reused
     * instance they can keep the values of an earlier ad.
     */
    public String updateBadge = "", location = "", imageUrl = "", videoUrl = "", image360Url = "", videoType = "";
    /**
     * sellerLabel changes only for a "seller" or "dealer" userType. On a new instance with any
     * other type it stays null, and badgeText receives that null.
     */
    public String sellerLabel, engineSize = "";
    /**
     * Both are cleared at the start of the kilometers step. kilometersText is the display string,
     * and kilometersValue is the raw number text.
     */
    public String kilometersText = "", kilometersValue = "";
    public String modelType = "";
    public String taxText = "";
    public String tags;

    /**
     * Groups whole numbers in threes and prints no fraction digits. formatNumber cuts off the
     * decimals before formatting, then adds them back.
     */
    public final DecimalFormat priceFormat = new DecimalFormat("#,###,###");

    /**
     * Returns carBean after all steps have run. Caught exceptions are printed and not rethrown.
     * The first large try covers the identity, contact, price, mileage, year, engine, tax and
     * country fields, and any failure in it skips the rest of that block. The later blocks
     * (photos, location, region and town, labels, media, technical rows, sold info and tags) each
     * have their own catch.
     */
    public final CarObjBean parseCar(JSONObject o) {
        //Car Details here...
        carBean = new CarObjBean();
        try {
            // getString throws when "id", "adUrl" or "status" is missing. That jumps to the outer
            // catch, so none of the fields set in this first block are filled.
            carBean.model = o.getString("id");
            carBean.adUrl = o.getString("adUrl");
            // The status string is kept in the field and also passed to setMake and stored in
            // priceOld. Later steps compare getMake() with "sold", "expired", "removed" and
            // "forsale".
            status = o.getString("status");
            carBean.setMake(status);
            carBean.priceOld = o.getString("status");
            // Pattern used throughout: a key counts only when it is present and not JSON null.
            // Here an absent or null totalOwners gives 0.
            if (o.has("totalOwners") && !JSONObject.NULL.equals(o.get("totalOwners"))) {
                carBean.ownerCount = o.getInt("totalOwners");
            } else {
                carBean.ownerCount = 0;
            }
            if (o.has("userId") && !JSONObject.NULL.equals(o.get("userId"))) {
                carBean.userId = o.getInt("userId");
            } else {
                carBean.userId = 0;
            }
            if (o.has("uuid") && !JSONObject.NULL.equals(o.get("uuid"))) {
                carBean.sellerUuid = o.getString("uuid");
            } else {
                carBean.sellerUuid = "";
            }
            if (o.has("uspInfo") && !JSONObject.NULL.equals(o.get("uspInfo"))) {
                carBean.origin = o.getString("uspInfo");
            } else {
                carBean.origin = "";
            }
            // Without isVerified, online keeps whatever value the new bean starts with.
            if (o.has("isVerified") && !JSONObject.NULL.equals(o.get("isVerified"))) {
                carBean.online = o.getBoolean("isVerified");
            }
            // Reads the Finnish name, English keyword and id of the vehicle type. vehicleTypeId
            // later chooses the VAT wording and takes part in the rule that clears year.
            if (o.has("vehicleType") && !JSONObject.NULL.equals(o.get("vehicleType"))) {
                carBean.subtype = o.getJSONObject("vehicleType").getString("fi");
                carBean.vehicleTypeKeyword = o.getJSONObject("vehicleType").getString("en");
                carBean.vehicleTypeId = o.getJSONObject("vehicleType").getInt("id");
            }
            if (o.has("userName") && !JSONObject.NULL.equals(o.get("userName"))) {
                carBean.sellerName = o.getString("userName");
            }
            if (o.has("rekkariUrl") && !JSONObject.NULL.equals(o.get("rekkariUrl"))) {
                carBean.rekariUrl = o.getString("rekkariUrl");
            }
            if (o.has("vin") && !JSONObject.NULL.equals(o.get("vin"))) {
                carBean.vin = o.getString("vin");
            }
            if (o.has("streetAddress") && !JSONObject.NULL.equals(o.get("streetAddress"))) {
                carBean.getClass();
            }
            if (o.has("trafiInfo") && !JSONObject.NULL.equals(o.get("trafiInfo"))) {
                carBean.getClass();
            }
            if (o.has("bodyType") && !JSONObject.NULL.equals(o.get("bodyType"))) {
                carBean.bodyTypeName = o.getJSONObject("bodyType").getString("fi");
                carBean.variantKeyword = o.getJSONObject("bodyType").getString("en");
                carBean.bodyTypeId = o.getJSONObject("bodyType").getInt("id");
            }
            if (o.has("color") && !JSONObject.NULL.equals(o.get("color"))) {
                carBean.color = o.getJSONObject("color").getString("fi");
            }
            if (o.has("colorType") && !JSONObject.NULL.equals(o.get("colorType"))) {
                carBean.colorMode = o.getJSONObject("colorType").getInt("id");
                carBean.colorType = o.getJSONObject("colorType").getString("fi");
            }

            if (o.has("fuelType") && !JSONObject.NULL.equals(o.get("fuelType"))) {
                // A fuelType with id 3 leaves the three fuel fields at the bean's defaults.
                // fuelTypeId later controls the engine-size blanking, the CO2 row and the electric
                // consumption rows.
                if (o.getJSONObject("fuelType").getInt("id") != 3) {
                    carBean.fuelTypeName = o.getJSONObject("fuelType").getString("fi");
                    carBean.fuelTypeKeyword = o.getJSONObject("fuelType").getString("en");

                    carBean.fuelTypeId = o.getJSONObject("fuelType").getInt("id");
                }
            }
            if (o.has("gearType") && !JSONObject.NULL.equals(o.get("gearType"))) {
                // A gearType with id 1 leaves gearTypeId and both transmission texts unset.
                if (o.getJSONObject("gearType").getInt("id") != 1) {
                    carBean.gearTypeId = o.getJSONObject("gearType").getInt("id");
                    carBean.transmission = o.getJSONObject("gearType").getString("fi");
                    carBean.transmissionKeyword = o.getJSONObject("gearType").getString("en");
                }
            }
            if (o.has("driveType") && !JSONObject.NULL.equals(o.get("driveType"))) {
                // A driveType with id 4 leaves driveTypeId and both drivetrain texts unset.
                if (o.getJSONObject("driveType").getInt("id") != 4) {
                    carBean.driveTypeId = o.getJSONObject("driveType").getInt("id");
                    carBean.driveTrain = o.getJSONObject("driveType").getString("fi");
                    carBean.driveTrainKeyword = o.getJSONObject("driveType").getString("en");
                }
            }
            // With both parts present, month 3 and year 2018 give "käyt.ott. 3-2018". With only
            // one part, that part alone is stored. With neither, firstRegistration is not assigned
            // at all.
            if (o.has("firstRegistrationMonth") && o.has("firstRegistrationYear")
                    && o.get("firstRegistrationMonth") != JSONObject.NULL && o.get("firstRegistrationYear") != JSONObject.NULL) {
                carBean.firstRegistration = "käyt.ott. " + o.getString("firstRegistrationMonth") + "-" + o.getString("firstRegistrationYear");
            } else if (o.has("firstRegistrationMonth") && !JSONObject.NULL.equals(o.get("firstRegistrationMonth"))) {
                carBean.firstRegistration = "" + o.getString("firstRegistrationMonth");
            } else if (o.has("firstRegistrationYear") && !JSONObject.NULL.equals(o.get("firstRegistrationYear"))) {
                carBean.firstRegistration = "" + o.getString("firstRegistrationYear");
            }
            // Same month-year joining as firstRegistration, but with no prefix. Here the case with
            // neither part sets "" and then checks tooNewForInspections.
            if (o.has("lastInspectionMonth") && o.has("lastInspectionYear")
                    && o.get("lastInspectionMonth") != JSONObject.NULL && o.get("lastInspectionYear") != JSONObject.NULL) {
                carBean.inspectionDate = o.getString("lastInspectionMonth") + "-" + o.getString("lastInspectionYear");
            } else if (o.has("lastInspectionMonth") && !JSONObject.NULL.equals(o.get("lastInspectionMonth"))) {
                carBean.inspectionDate = "" + o.getString("lastInspectionMonth");
            } else if (o.has("lastInspectionYear") && !JSONObject.NULL.equals(o.get("lastInspectionYear"))) {
                carBean.inspectionDate = "" + o.getString("lastInspectionYear");
            } else {
                carBean.inspectionDate = "";
                // "Uusi auto" is used only when tooNewForInspections is present, not JSON null and
                // true.
                if (o.has("tooNewForInspections") && (o.get("tooNewForInspections") != JSONObject.NULL && o.getBoolean("tooNewForInspections"))) {
                    carBean.inspectionDate = "Uusi auto";
                }
            }
            // Stores the accessories text as given. When it is absent, an empty JSONArray
            // converted to a string gives "[]".
            if (o.has("accessories") && !JSONObject.NULL.equals(o.get("accessories"))) {
                carBean.accessoriesJson = "" + o.getString("accessories");
            } else {
                carBean.accessoriesJson = "" + new JSONArray();
            }
            if (o.has("description") && !JSONObject.NULL.equals(o.get("description"))) {
                carBean.description = o.getString("description");
            }
            // accountType is set only when postedBy exists. This read has no JSON-null check,
            // unlike the ones around it.
            if (o.has("postedBy")) {
                String postedBy = o.getString("postedBy");
                carBean.accountType = postedBy;
            }
            // A JSONException inside adContactInfo is printed here and parsing goes on with the
            // owner and make steps. Other exception types reach the outer catch and end the first
            // block.
            try {
                if (o.has("adContactInfo") && o.get("adContactInfo") != JSONObject.NULL) {
                    JSONObject adContactInfo = o.getJSONObject("adContactInfo");

                    // userType is written both to this object's field and to the bean. Without the
                    // key, neither one changes here.
                    if (adContactInfo.has("userType") && adContactInfo.get("userType") != JSONObject.NULL) {
                        userType = adContactInfo.getString("userType");
                        carBean.userType = "" + userType;
                    }
                    // Each contact text below uses the same rule: present and not null gives the
                    // string, and otherwise it is set to "".
                    if (adContactInfo.has("virtualDealerText") && adContactInfo.get("virtualDealerText") != JSONObject.NULL) {
                        carBean.virtualDealerText = adContactInfo.getString("virtualDealerText");
                    } else {
                        carBean.virtualDealerText = "";
                    }
                    if (adContactInfo.has("userName") && adContactInfo.get("userName") != JSONObject.NULL) {
                        carBean.contactName = adContactInfo.getString("userName");
                    } else {
                        carBean.contactName = "";
                    }
                    if (adContactInfo.has("email") && adContactInfo.get("email") != JSONObject.NULL) {
                        carBean.contactEmail = adContactInfo.getString("email");
                    } else {
                        carBean.contactEmail = "";
                    }
                    if (adContactInfo.has("memberSince") && adContactInfo.get("memberSince") != JSONObject.NULL) {
                        carBean.memberSince = adContactInfo.getString("memberSince");
                    } else {
                        carBean.memberSince = "";
                    }
                    if (adContactInfo.has("contactTime") && adContactInfo.get("contactTime") != JSONObject.NULL) {
                        carBean.contactTime = adContactInfo.getString("contactTime");
                    } else {
                        carBean.contactTime = "";
                    }
                    if (adContactInfo.has("mobile") && adContactInfo.get("mobile") != JSONObject.NULL) {
                        carBean.phone = adContactInfo.getString("mobile");
                    } else {
                        carBean.phone = "";
                    }
                    if (adContactInfo.has("whatsappMobile") && adContactInfo.get("whatsappMobile") != JSONObject.NULL) {
                        carBean.whatsapp = adContactInfo.getString("whatsappMobile");
                    } else {
                        carBean.whatsapp = "";
                    }

                    if (adContactInfo.has("phone") && adContactInfo.get("phone") != JSONObject.NULL) {
                        carBean.displayPhone = adContactInfo.getString("phone");
                    } else {
                        carBean.displayPhone = "";
                    }
                    if (adContactInfo.has("city") && adContactInfo.get("city") != JSONObject.NULL) {
                        carBean.locationTown = adContactInfo.getString("city");
                    } else {
                        carBean.locationTown = "";
                    }
                    if (adContactInfo.has("town") && adContactInfo.get("town") != JSONObject.NULL) {
                        carBean.getClass();
                    } else {
                        carBean.getClass();
                    }
                    if (adContactInfo.has("zip") && adContactInfo.get("zip") != JSONObject.NULL) {
                        carBean.zipCity = adContactInfo.getString("zip");
                    } else {
                        carBean.zipCity = "";
                    }
                    if (adContactInfo.has("address") && adContactInfo.get("address") != JSONObject.NULL) {
                        carBean.address = adContactInfo.getString("address");
                    } else {
                        carBean.address = "";
                    }
                    if (adContactInfo.has("website") && adContactInfo.get("website") != JSONObject.NULL) {
                        carBean.dealerWebUrl = adContactInfo.getString("website");
                    } else {
                        carBean.dealerWebUrl = "";
                    }
                    if (adContactInfo.has("logoUrl") && adContactInfo.get("logoUrl") != JSONObject.NULL) {
                        carBean.logoUrl = adContactInfo.getString("logoUrl");
                    } else {
                        carBean.logoUrl = "";
                    }
                    if (adContactInfo.has("mapAddress") && adContactInfo.get("mapAddress") != JSONObject.NULL) {
                        carBean.mapAddress = adContactInfo.getString("mapAddress");
                    } else {
                        carBean.mapAddress = "";
                    }
                    if (adContactInfo.has("people") && adContactInfo.get("people") != JSONObject.NULL) {
                        carBean.peopleJson = adContactInfo.getString("people");
                    } else {
                        carBean.peopleJson = "";
                    }
                    // Closed ads (make sold, expired or removed) always have messaging off. Open
                    // ads follow showContactButton, which defaults to false.
                    if (carBean.getMake().equalsIgnoreCase("sold") || (carBean.getMake().equalsIgnoreCase("expired") || carBean.getMake().equalsIgnoreCase("removed"))) {
                        carBean.messagingEnabled = false;
                    } else {
                        if (adContactInfo.has("showContactButton") && adContactInfo.get("showContactButton") != JSONObject.NULL) {
                            carBean.messagingEnabled = adContactInfo.getBoolean("showContactButton");
                        } else {
                            carBean.messagingEnabled = false;
                        }
                    }

                    if (adContactInfo.has("showLastUpdateDate") && adContactInfo.get("showLastUpdateDate") != JSONObject.NULL) {
                        carBean.showUpdateDate = adContactInfo.getBoolean("showLastUpdateDate");
                    } else {
                        carBean.showUpdateDate = false;
                    }
                    if (adContactInfo.has("adCount") && adContactInfo.get("adCount") != JSONObject.NULL) {
                        carBean.sellerAdCount = adContactInfo.getInt("adCount");
                    } else {
                        carBean.sellerAdCount = 0;
                    }
                    // For an open ad, seatCount gets the text before the first comma of
                    // adLocation: "Town A, Region B" gives "Town A". Closed statuses give "Myyty".
                    // A distance value found later is put in front of seatCount.
                    if (adContactInfo.has("adLocation") && adContactInfo.get("adLocation") != JSONObject.NULL) {
                        carBean.sellerAddress = adContactInfo.getString("adLocation");
                        if (status.equalsIgnoreCase("sold") || status.equalsIgnoreCase("expired")) {
                            carBean.seatCount = "Myyty";
                        } else if (status.equalsIgnoreCase("removed")) {
                            carBean.seatCount = "Myyty";
                        } else {
                            String data = adContactInfo.getString("adLocation");
                            if (data.contains(",")) {
                                String[] parts = data.split(",");
                                carBean.seatCount = "" + parts[0];
                            } else
                                carBean.seatCount = data;
                        }
                    }
                    // Dealers use mapAddress, other users adLocation. This overwrites address and
                    // zipCity set from address and zip above, so it must stay after them.
                    String address = "";
                    // This reads carBean.userType, which matches the userType field only when
                    // adContactInfo supplied one during this call.
                    if (carBean.userType.equalsIgnoreCase("dealer")) {
                        if (adContactInfo.has("mapAddress") && adContactInfo.get("mapAddress") != JSONObject.NULL) {
                            address = adContactInfo.getString("mapAddress");
                        }
                    } else {
                        if (adContactInfo.has("adLocation") && adContactInfo.get("adLocation") != JSONObject.NULL) {
                            address = adContactInfo.getString("adLocation");
                        }
                    }
                    // "Street 1, 00100 City" gives address "Street 1" and zipCity " 00100
                    // City", with its leading space kept. "Street 1," splits into one part, so
                    // zipCity becomes empty.
                    if (address.contains(",")) {
                        String[] parts = address.split(",");
                        carBean.address = parts[0];
                        if (parts.length > 1) {
                            // Only the first comma splits. "A, B, C" gives address "A" and zipCity
                            // " B, C".
                            address = address.substring(address.indexOf(",") + 1, address.length());
                            carBean.zipCity = "" + address;
                        } else {
                            carBean.zipCity = "";
                        }
                    } else {
                        carBean.address = "" + address;
                        carBean.zipCity = "";
                    }

                    // An absent or null deliveryCost is stored as the text "0", not as an empty
                    // string.
                    if (adContactInfo.has("deliveryCost") && adContactInfo.get("deliveryCost") != JSONObject.NULL) {
                        carBean.deliveryCost = adContactInfo.getString("deliveryCost");
                    } else {
                        carBean.deliveryCost = "0";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reads this.userType, which may still hold the value from an earlier call. Any type
            // other than seller or dealer leaves sellerLabel as it was.
            if (this.userType.equalsIgnoreCase("seller")) {
                sellerLabel = "";
            } else if (this.userType.equalsIgnoreCase("dealer")) {
                sellerLabel = "Liike";
            }
            carBean.badgeText = sellerLabel;

            // The instanceof check skips a make given as a plain value. The make fields then keep
            // their previous values.
            if (o.has("make") && !JSONObject.NULL.equals(o.get("make")) && o.get("make") instanceof JSONObject) {
                makeId = o.getJSONObject("make").getString("id");
                makeName = o.getJSONObject("make").getString("name");
                carBean.makeId = makeId;
                carBean.makeName = makeName;
            }

            if (o.has("model") && !JSONObject.NULL.equals(o.get("model")) && o.get("model") instanceof JSONObject) {
                modelId = o.getJSONObject("model").getString("id");
                modelName = o.getJSONObject("model").getString("name");
                carBean.modelId = modelId;
                carBean.modelName = modelName;
            }

            try {
                // Closed ads of private sellers get no price text. A missing "price" key makes get
                // throw, which skips every assignment down to showAdAge.
                if ((status.equalsIgnoreCase("sold") || status.equalsIgnoreCase("expired") || status.equalsIgnoreCase("removed")) && userType.equalsIgnoreCase("seller")) {
                    price = "";
                } else {
                    if (o.get("price") != JSONObject.NULL) {
                        // The price text gets a space and the euro sign after it. priceAmount has
                        // its own try, so a price that getInt rejects still leaves the text price
                        // in place.
                        price = Utility.formatNumberWithSpaces(o.getString("price")) + " \u20ac";
                        try {
                            carBean.priceAmount = o.getInt("price");
                        } catch (Exception exe) {
                            exe.printStackTrace();
                        }
                    } else {
                        price = "";
                    }
                }
                carBean.price = "" + price;
                // promoted and showAdAge default to false. They share the price try, so an
                // exception in the price step skips both.
                carBean.promoted = o.optBoolean("isPriced", false);
                carBean.showAdAge = o.optBoolean("showPostingDate", false);
            } catch (Exception exe) {
                exe.printStackTrace();
            }

            kilometersText = "";
            kilometersValue = "";
            try {
                // Only a positive mileage is shown. 125400 gives 125.4 thousand, which rounds to
                // 125 and becomes "125 tkm". 1499 gives 1.499, which rounds to "1 tkm". 800 gives
                // 0.8, below 1, so the raw "800 km" is used.
                if (o.has("kilometers") && !JSONObject.NULL.equals(o.get("kilometers")) && o.getDouble("kilometers") > 0) {
                    double km = o.optDouble("kilometers", 1.0) / 1000.0;
                    double kmVal = (double) Math.round(km);
                    if (km >= 1.0) {
                        kilometersText = Utility.formatNumberWithSpaces(((int) kmVal) + "") + " tkm";
                    } else {
                        kilometersText = o.optString("kilometers", "") + " km";
                    }
                    kilometersValue = o.optString("kilometers", "0");
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
            // auctionInfo receives the display mileage and dealerLogo receives the raw kilometers
            // text. Both are "" when no positive mileage was found.
            carBean.auctionInfo = kilometersText;
            carBean.dealerLogo = kilometersValue;

            try {
                yearModel = "";
                // yearModelFrom "2015" with yearModelTo "2018" gives "(2015-2018)". yearModelTo is
                // only checked with has. Without yearModelFrom, the plain "year" value is used,
                // and with neither, year is "".
                if (o.has("yearModelFrom") && o.get("yearModelFrom") != JSONObject.NULL) {
                    yearModel = o.getString("yearModelFrom");
                    if (o.has("yearModelTo") && yearModel.length() > 0) {
                        yearModel = "(" + yearModel + "-" + o.getString("yearModelTo") + ")";
                    }
                } else if (o.has("year") && o.get("year") != JSONObject.NULL) {
                    yearModel = o.getString("year");
                }
                carBean.year = yearModel;
            } catch (Exception exe) {
                exe.printStackTrace();
            }

            // Absent or null gives "", so setRegistrationNumber always receives a non-null string
            // here.
            if (o.has("registerNumber") && o.get("registerNumber") != JSONObject.NULL) {
                registerNumber = o.optString("registerNumber", "");
            } else {
                registerNumber = "";
            }
            carBean.setRegistrationNumber(registerNumber);

            engineSize = "";
            if (o.has("engineSize") && !JSONObject.NULL.equals(o.get("engineSize"))) {
                // Locale.US makes sure the decimal point is a dot. 1.598 gives "1.6" and 0 gives
                // "0.0", which is the exact text the next check compares.
                engineSize = String.format(Locale.US, "%.01f", o.getDouble("engineSize"));
            }
            // fuelTypeId holds the fuelType id stored above. For id 4, a zero engine size is shown
            // as empty.
            if (carBean.fuelTypeId == 4 && "0.0".equalsIgnoreCase(engineSize)) {
                engineSize = "";
            }
            carBean.engineSize = engineSize;

            modelType = "";
            // roadWorthy is set only when present, so otherwise the bean default stays.
            if (o.has("roadWorthy") && !JSONObject.NULL.equals(o.get("roadWorthy"))) {
                carBean.roadWorthy = o.getBoolean("roadWorthy");
            }
            // Joins the two sources: name "A" with modelTypeName "B" gives "A, B". If only one is
            // present, that one is used alone, and with neither, variantName is "".
            if (o.has("modelType") && !JSONObject.NULL.equals(o.get("modelType"))) {
                modelType = o.getJSONObject("modelType").getString("name");
            }
            if (o.has("modelTypeName") && !JSONObject.NULL.equals(o.get("modelTypeName"))) {
                if (modelType.trim().length() > 0) {
                    modelType = modelType + ", " + o.optString("modelTypeName", "");
                } else {
                    modelType = o.optString("modelTypeName", "");
                }
            }
            carBean.variantName = modelType;

            // A missing or non-boolean taxFree counts as false, because optBoolean falls back to
            // the default.
            if (o.optBoolean("taxFree", false)) {
                carBean.taxFree = true;
            } else {
                carBean.taxFree = false;
            }
            // getBoolean has no null check here. A JSON null throws and ends the first block.
            if (o.has("showExactLocation")) {
                carBean.sold = o.getBoolean("showExactLocation");
            } else {
                carBean.sold = false;
            }

            taxText = "";
            // closed ads of private sellers get no VAT text
            if (!(userType.equalsIgnoreCase("seller")
                    && (status.equalsIgnoreCase("sold") || status.equalsIgnoreCase("expired") || status.equalsIgnoreCase("removed")))) {
                // vehicleTypeId == 1 picks "SIS.ALV", any other value "ALV VÄH.KELP.". With vatDeduct and
                // taxFree both true the text is "<vat>, TAX FREE". With only vatDeduct it is the
                // vat text, with only taxFree "TAX FREE", and with neither it stays empty.
                String vatText = ((carBean.vehicleTypeId == 1) ? "SIS.ALV" : "ALV VÄH.KELP.");
                if (o.optBoolean("vatDeduct", false) && carBean.taxFree) {
                    taxText = vatText + ", TAX FREE";
                } else if (o.optBoolean("vatDeduct")) {
                    taxText = vatText;
                } else if (carBean.taxFree) {
                    taxText = "TAX FREE";
                }
            }

            // priceStatus receives the VAT text built above, which is "" for closed private-seller
            // ads.
            carBean.priceStatus = taxText;
            carBean.showRegistrationNumber = o.optBoolean("showRegisterNumber", false);
            carBean.setHasServiceBook(o.optBoolean("undriven", false));

            if (o.has("dateCreated") && !JSONObject.NULL.equals(o.get("dateCreated"))) {
                carBean.getClass();
            }
            // updatedAt is set only when lastModified is present and not null.
            if (o.has("lastModified") && !JSONObject.NULL.equals(o.get("lastModified"))) {
                carBean.updatedAt = o.getString("lastModified");
            }

            // getString throws if the country object lacks id, fi or en, which ends the first
            // block before countryCode and foreignCity are copied.
            if (o.has("country") && !JSONObject.NULL.equals(o.get("country"))) {
                countryId = o.getJSONObject("country").getString("id");
                countryFi = o.getJSONObject("country").getString("fi");
                countryEn = o.getJSONObject("country").getString("en");
            }
            carBean.countryCode = countryId;
            carBean.foreignCity = countryFi;
            if (o.has("statistics")) {
                o.getJSONObject("statistics");
            }
            if (o.has("question_list")) {
                o.getJSONArray("question_list");
            }

        } catch (Exception e) {
            // The bean keeps every field set before the failure, and the separately guarded steps
            // below still run.
            e.printStackTrace();
        }

        // optJSONArray gives null for a missing or non-array value, and string concatenation then
        // stores the text "null".
        carBean.photosJson = o.optJSONArray("images") + "";

        try {
            location = "";
            // Closed ads show "Myyty". Open ads with no country or country "73" use the town name.
            // Other countries give "Country, Region", the region alone when countryFi is blank, or
            // countryFi when there is no region.
            if (status.equalsIgnoreCase("sold") || status.equalsIgnoreCase("expired") || status.equalsIgnoreCase("removed")) {
                location = "Myyty";
            } else {
                if (countryId.isEmpty() || countryId.equalsIgnoreCase("73")) {
                    if (o.has("town") && JSONObject.NULL != o.get("town")) {
                        location = o.getJSONObject("town").getString("fi");
                    }
                } else {
                    if (o.has("region") && JSONObject.NULL != o.get("region")) {
                        if (countryFi.trim().length() > 0) {
                            location = countryFi + ", " + o.getJSONObject("region").getString("fi");
                        } else {
                            location = o.getJSONObject("region").getString("fi");
                        }
                    } else {
                        location = countryFi;
                    }
                }
                // A distance goes in front of both texts: distance "12" and location "Town A" give
                // "12 - Town A". The same prefix is added to seatCount, and leasingInfo keeps the
                // raw distance.
                if (o.has("distance") && JSONObject.NULL != o.get("distance")) {
                    String dist = o.getString("distance");
                    location = dist + " - " + location;
                    carBean.leasingInfo = dist;
                    carBean.seatCount = dist + " - " + carBean.seatCount;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String regionFi = "", regionEn = "", townFi = "", townEn = "";
            int townId = 0;

            // The local region and town values start empty, so an ad without them sets region and
            // city to "" and townId to 0.
            if (o.has("region") && JSONObject.NULL != o.get("region")) {
                regionFi = o.getJSONObject("region").getString("fi");
                regionEn = o.getJSONObject("region").getString("en");
                o.getJSONObject("region").getInt("id");
            }
            if (o.has("town") && !JSONObject.NULL.equals(o.get("town"))) {
                townFi = o.getJSONObject("town").getString("fi");
                townEn = o.getJSONObject("town").getString("en");
                townId = o.getJSONObject("town").getInt("id");
            }
            // These are assigned only after both reads succeed. A malformed region or town object
            // skips them and every location note below.
            carBean.region = regionFi;
            carBean.city = townFi;
            carBean.townId = townId;
            carBean.getClass();
            // Reads countryCode, which holds the countryId set above, so
            // this step must stay after the country step. Dealers and sellers differ only in that
            // sellers with no region get "Kaikki" and no regionKeyword. Other user types set
            // none of these notes.
            if (userType.equalsIgnoreCase("dealer")) {
                carBean.locationRegion = regionFi;
                carBean.regionKeyword = "" + regionEn;
                if (!carBean.countryCode.isEmpty() && !carBean.countryCode.equalsIgnoreCase("73")) {
                    carBean.locationCity = carBean.foreignCity;
                    carBean.cityKeyword = countryEn;
                } else {
                    // Town id 451 gives an empty locationCity and leaves cityKeyword unset.
                    if (townId != 451) {
                        carBean.locationCity = townFi;
                        carBean.cityKeyword = "" + townEn;
                    } else {
                        carBean.locationCity = "";
                    }
                }
            } else if (userType.equalsIgnoreCase("seller")) {
                if (regionFi.isEmpty()) {
                    carBean.locationRegion = "Kaikki";
                } else {
                    carBean.regionKeyword = "" + regionEn;
                    carBean.locationRegion = regionFi;
                }
                if (!carBean.countryCode.isEmpty() && !carBean.countryCode.equalsIgnoreCase("73")) {
                    carBean.locationCity = carBean.foreignCity;
                    carBean.cityKeyword = countryEn;
                } else {
                    if (townId != 451) {
                        carBean.locationCity = townFi;
                        carBean.cityKeyword = "" + townEn;
                    } else {
                        carBean.locationCity = "";
                    }
                }
            }
            if (!carBean.foreignCity.trim().isEmpty() && !carBean.countryCode.equalsIgnoreCase("73")) {
                carBean.getClass();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        carBean.getClass();

        try {
            // isDamaged is set first from isMyFavorite. A "favorite" entry in labels can then set
            // it to true, but labels never set it back to false.
            if (o.has("isMyFavorite") && !JSONObject.NULL.equals(o.get("isMyFavorite"))) {
                try {
                    carBean.isDamaged = o.getBoolean("isMyFavorite");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each label is checked in order and the last matching badge wins: ["new24h",
            // "update72h"] gives "Päivitetty 72H". ageLabel is set only when labels is a non-empty
            // array.
            if (o.has("labels") && (o.get("labels") != JSONObject.NULL) && o.getJSONArray("labels").length() > 0) {
                try {
                    JSONArray array = o.getJSONArray("labels");
                    for (int c = 0; c < array.length(); c++) {
                        String lblVal = array.getString(c);
                        if ("favorite".equalsIgnoreCase(lblVal)) {
                            carBean.isDamaged = true;
                        } else if (lblVal.equalsIgnoreCase("UUSI 24H") || lblVal.equalsIgnoreCase("new24h")) {
                            updateBadge = "UUSI 24H";
                        } else if (lblVal.equalsIgnoreCase("UUSI 72H") || lblVal.equalsIgnoreCase("new72h")) {
                            updateBadge = "UUSI 72H";
                        } else if (lblVal.equalsIgnoreCase("Päivitetty 24H") || lblVal.equalsIgnoreCase("update24h")) {
                            updateBadge = "Päivitetty 24H";
                        } else if (lblVal.equalsIgnoreCase("Päivitetty 72H") || lblVal.equalsIgnoreCase("update72h")) {
                            updateBadge = "Päivitetty 72H";
                        }
                    }
                    carBean.ageLabel = updateBadge;
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first image's largeThumbnail url is used. With no images, imageUrl keeps its
            // earlier value, and that value still goes into registrationDate.
            if (o.has("images") && o.getJSONArray("images").length() > 0) {
                try {
                    imageUrl = o.getJSONArray("images").getJSONObject(0).getJSONObject("largeThumbnail").getString("url");
                } catch (JSONException exe) {
                    exe.printStackTrace();
                }
            }
            carBean.registrationDate = imageUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A blank url or the literal text "null" clears both the url and the type. When there
            // is no video object, both are set to "".
            if (o.has("video") && JSONObject.NULL != o.get("video")) {
                try {
                    videoUrl = o.getJSONObject("video").getString("url");
                    videoType = o.getJSONObject("video").getString("videoType");
                    if (videoUrl.trim().length() == 0 || videoUrl.equalsIgnoreCase("null")) {
                        videoUrl = "";
                        videoType = "";
                    }
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            } else {
                videoUrl = "";
                videoType = "";
            }
            carBean.setVideoUrl(videoUrl);
            carBean.videoType = videoType;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The 360 preview url ends up in dealerName. A missing image360 clears it, but a
            // failed read keeps the previous value.
            if (o.has("image360") && JSONObject.NULL != o.get("image360")) {
                try {
                    image360Url = o.getJSONObject("image360").getString("preview");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            } else {
                image360Url = "";
            }
            carBean.dealerName = image360Url;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // year is cleared only when all hold: hasServiceBook is true, make is "forsale", region is
        // non-blank and not "0", and vehicleTypeId is not 26.
        if (carBean.hasServiceBook && carBean.getMake().equalsIgnoreCase("forsale") && carBean.region.trim().length() > 0 && !carBean.region.equalsIgnoreCase("0") && carBean.vehicleTypeId != 26) {
            carBean.year = "";
        }

        try {
            // Each entry is a label followed by a value in <b> tags, using non-breaking spaces.
            // List.toString joins them as "[row1, row2]" into technicalInfo at the end.
            List<String> equipments = new ArrayList<>();

            // Power defaults to kW. 100 kW gives "100 kW / 136 Hv" (1.36 × 100). With
            // powerUnitIsKw false, 200 Hv gives "147 kW / 200 Hv" (0.735 × 200).
            if (o.has("power") && !JSONObject.NULL.equals(o.get("power"))) {
                String power = o.get("power") + "";
                double val = o.getDouble("power");
                if (power.trim().length() > 0 && val > 0) {
                    String kw, hv;
                    boolean isKw = o.optBoolean("powerUnitIsKw", true);
                    if (isKw) {
                        kw = formatNumber(power) + " kW";
                        hv = String.format(Locale.US, "%.0f", 1.36 * val) + " Hv";
                    } else {
                        kw = String.format(Locale.US, "%.0f", 0.735 * val) + " kW";
                        hv = formatNumber(power) + " Hv";
                    }
                    equipments.add("Teho:  <b>" + kw + " / " + hv + "</b>");
                }
            }
            if (o.has("torque") && !JSONObject.NULL.equals(o.get("torque"))) {
                // The torque value goes through formatNumber, so "350" becomes a grouped number,
                // and a decimal part becomes a decimal comma.
                equipments.add("Vääntö:\u00a0<b>" + formatNumber(o.getString("torque")) + "\u00a0Nm</b>");
            }

            if (o.has("batteryCapacity") && !JSONObject.NULL.equals(o.get("batteryCapacity"))) {
                try {
                    // getInt must give a positive value. A JSONException is caught locally, so the
                    // rows after it are still added.
                    if (o.getInt("batteryCapacity") > 0) {
                        equipments.add("Akkukapasiteetti:\u00a0<b>" + formatNumber(o.get("batteryCapacity") + "") + "\u00a0kWh</b>");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Finnish names are joined as in List.toString and the brackets are removed. ["A b",
            // "C"] gives "A b, C", and then every space, including those inside names, becomes a
            // non-breaking space.
            if (o.has("chargingType") && !JSONObject.NULL.equals(o.get("chargingType")) && o.get("chargingType") instanceof JSONArray) {
                JSONArray cArr = o.getJSONArray("chargingType");
                List<String> cNames = new ArrayList<>();

                for(int c = 0; c < cArr.length(); c++) {
                    cNames.add(cArr.getJSONObject(c).getString("fi"));
                }

                String charType = cNames.toString();

                charType = charType.replace("[", "");
                charType = charType.replace("]", "");

                carBean.getClass();
                charType = charType.replace(" ", "\u00a0");
                equipments.add("Lataustyyppi:\u00a0<b>" + charType + "</b>");
            }

            if (o.has("chargingPower") && !JSONObject.NULL.equals(o.get("chargingPower"))) {
                String chPower = o.getString("chargingPower");

                try {
                    // A zero fraction is dropped: "11.0" parses ".0" as 0 and becomes "11". "7.4"
                    // is kept, and its dot becomes a comma, giving "7,4".
                    if (chPower.contains(".")) {
                        String afterDecimal = chPower.substring(chPower.indexOf("."));

                        double decimalValue = Double.parseDouble(afterDecimal);

                        if (decimalValue == 0) {
                            chPower = chPower.substring(0, chPower.indexOf('.'));
                        }
                    }
                } catch (Exception exe) {
                    exe.printStackTrace();
                }

                carBean.getClass();
                equipments.add("Latausteho:\u00a0<b>" + chPower.replace(".", ",") + "\u00a0kW</b>");
            }

            if (o.has("maximumChargingPower") && !JSONObject.NULL.equals(o.get("maximumChargingPower"))) {
                String chPower = o.getString("maximumChargingPower");

                try {
                    // Same zero-fraction trimming as chargingPower, then a decimal comma for the
                    // largest charging power.
                    if (chPower.contains(".")) {
                        String afterDecimal = chPower.substring(chPower.indexOf("."));

                        double decimalValue = Double.parseDouble(afterDecimal);

                        if (decimalValue == 0) {
                            chPower = chPower.substring(0, chPower.indexOf('.'));
                        }
                    }
                } catch (Exception exe) {
                    exe.printStackTrace();
                }

                carBean.getClass();
                equipments.add("Suurin\u00a0latausteho:\u00a0<b>" + chPower.replace(".", ",") + "\u00a0kW</b>");
            }
            if (o.has("batteryGuaranteeMonth") && !JSONObject.NULL.equals(o.get("batteryGuaranteeMonth"))) {
                // The month count is shown as given, without formatNumber grouping.
                equipments.add("Akkutakuu\u00a0(kuukautta):\u00a0<b>" + o.getString("batteryGuaranteeMonth") + "\u00a0kk</b>");
            }

            if (o.has("batteryGuaranteeKm") && !JSONObject.NULL.equals(o.get("batteryGuaranteeKm"))) {
                equipments.add("Akkutakuu\u00a0(kilometriä):\u00a0<b>" + formatNumber(o.getString("batteryGuaranteeKm")) + "\u00a0km</b>");
            }

            if (o.has("electricRange") && !JSONObject.NULL.equals(o.get("electricRange"))) {
                equipments.add("Sähköinen\u00a0kantama:\u00a0<b>" + formatNumber(o.get("electricRange") + "") + "\u00a0km</b>");
            }

            if (o.has("topSpeed") && !JSONObject.NULL.equals(o.get("topSpeed"))) {
                equipments.add("Huippunopeus:\u00a0<b>" + formatNumber(o.get("topSpeed") + "") + "\u00a0km\u00a0\u2215\u00a0h</b>");
            }

            if (o.has("acceleration")) {
                try {
                    // The row uses formatNumber on the raw value, so 7.5 becomes "7,5". Zero,
                    // negative or null acceleration adds no row.
                    if (!JSONObject.NULL.equals(o.get("acceleration")) && o.getDouble("acceleration") > 0) {
                        double kiihtyvyys = o.getDouble("acceleration");
                        String value = String.format(Locale.US, "%.1f", kiihtyvyys);
                        carBean.getClass();
                        equipments.add("Kiihtyvyys\u00a0(0-100):\u00a0<b>" + formatNumber(o.get("acceleration") + "") + "\u00a0s</b>");
                    }
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
            }
            // For fuelType id 4, no CO2 row is added and co2Emission is 0. Otherwise a present
            // co2Emission key sets co2Emission, but the row is shown only when the value is above 0 and
            // trafiInfo is missing or null.
            int carCo2 = o.optInt("co2Emission", 0);
            if (carBean.fuelTypeId == 4) {
                carBean.getClass();
                carBean.co2Emission = 0;
            } else {
                if (o.has("co2Emission") && o.get("co2Emission") != JSONObject.NULL) {
                    if ((!o.has("trafiInfo") || o.get("trafiInfo") == JSONObject.NULL) && carCo2 > 0) {
                        equipments.add("CO2\u00a0päästöt:\u00a0<b>" + formatNumber(o.get("co2Emission") + "") + "\u00a0g\u00a0\u2215\u00a0km</b>");
                    }
                    carBean.getClass();
                    carBean.co2Emission = o.optInt("co2Emission", 0);
                } else {
                    if (carBean.fuelTypeId == 4 && o.has("trafiInfo") && o.get("trafiInfo") != JSONObject.NULL) {
                        carBean.getClass();
                        carBean.co2Emission = 0;
                    }
                }
            }

            // The seats value is used both for the displayed row and, as a string, in
            // seatingCapacity.
            if (o.has("seats") && o.get("seats") != JSONObject.NULL) {
                equipments.add("Henkilömäärä:\u00a0<b>" + o.get("seats") + "\u00a0</b>");
                carBean.seatingCapacity = o.getString("seats");
            }
            if (o.has("doors") && o.get("doors") != JSONObject.NULL) {
                equipments.add("Ovien\u00a0lkm:\u00a0<b>" + o.get("doors") + "</b>");
            }
            // Prints at most one fraction digit and no trailing zero: 15.0 gives "15", and 15.3
            // gives "15.3", which formatNumber then turns into "15,3".
            DecimalFormat df = new DecimalFormat("0.#");
            List<String> fuelConsumption = new ArrayList<>();

            // Only the first consumption row shown carries the "Polttoaineen kulutus:" lead. With
            // no urban value and road 6.2, the road row gets that lead and shows "6,2".
            if (o.has("consumptionUrban") && o.get("consumptionUrban") != JSONObject.NULL) {
                double cu = o.getDouble("consumptionUrban");
                if (cu > 0) {
                    String cityVal = String.format(Locale.US, "%.1f", o.getDouble("consumptionUrban"));
                    cityVal = cityVal.replace(".", ",");
                    fuelConsumption.add("Polttoaineen\u00a0kulutus:\u00a0Kaupunki:\u00a0<b>" + cityVal + "\u00a0l\u00a0\u2215\u00a0100\u00a0km</b>");
                    carBean.fuelConsumptionUrban = o.getString("consumptionUrban");
                }
            }
            if (o.has("consumptionRoad") && o.get("consumptionRoad") != JSONObject.NULL) {
                double cr = o.getDouble("consumptionRoad");
                if (cr > 0) {
                    String rdVal = String.format(Locale.US, "%.1f", o.getDouble("consumptionRoad"));
                    rdVal = rdVal.replace(".", ",");
                    // This test reads the bean's stored urban value, not the local cu. That value
                    // was set above only when the urban consumption was positive.
                    if (carBean.fuelConsumptionUrban.trim().length() > 0) {
                        fuelConsumption.add("Maantie:\u00a0<b>" + rdVal + "\u00a0l\u00a0\u2215\u00a0100\u00a0km</b>");
                    } else {
                        fuelConsumption.add("Polttoaineen\u00a0kulutus:\u00a0Maantie:\u00a0<b>" + rdVal + "\u00a0l\u00a0\u2215\u00a0100\u00a0km</b>");
                    }
                    carBean.fuelConsumptionExtraUrban = o.getString("consumptionRoad");
                }
            }
            if (o.has("consumptionCombined") && o.get("consumptionCombined") != JSONObject.NULL) {
                double cc = o.getDouble("consumptionCombined");
                if (cc > 0) {
                    String cbVal = String.format(Locale.US, "%.1f", o.getDouble("consumptionCombined"));
                    cbVal = cbVal.replace(".", ",");
                    if (carBean.fuelConsumptionUrban.trim().length() > 0 || carBean.fuelConsumptionExtraUrban.trim().length() > 0) {
                        fuelConsumption.add("Yhdistetty:\u00a0<b>" + cbVal + "\u00a0l\u00a0\u2215\u00a0100\u00a0km</b>");
                    } else {
                        fuelConsumption.add("Polttoaineen\u00a0kulutus:\u00a0Yhdistetty:\u00a0<b>" + cbVal + "\u00a0l\u00a0\u2215\u00a0100\u00a0km</b>");
                    }
                    carBean.fuelConsumptionCombined = o.getString("consumptionCombined");
                }
            }

            try {
                // Electric consumption rows are added only for fuel type ids 4, 5, 8 and 9. The
                // local cu and cr decide which row gets the "Sähkön kulutus:" lead.
                if (carBean.fuelTypeId == 4 || carBean.fuelTypeId == 5 || carBean.fuelTypeId == 8 || carBean.fuelTypeId == 9) {
                    double cu = 0, cr = 0, cb = 0;
                    if (o.has("electricConsumptionUrban") && o.get("electricConsumptionUrban") != JSONObject.NULL) {
                        cu = o.getDouble("electricConsumptionUrban");
                        if (cu > 0) {
                            fuelConsumption.add("Sähkön\u00a0kulutus:\u00a0Kaupunki:\u00a0<b>" + formatNumber(df.format(cu) + "") + "\u00a0kWh\u00a0\u2215\u00a0100\u00a0km</b>");
                        }
                    }
                    if (o.has("electricConsumptionRoad") && o.get("electricConsumptionRoad") != JSONObject.NULL) {
                        cr = o.getDouble("electricConsumptionRoad");
                        if (cr > 0) {
                            if (cu > 0) {
                                fuelConsumption.add("Maantie:\u00a0<b>" + formatNumber(df.format(cr) + "") + "\u00a0kWh\u00a0\u2215\u00a0100\u00a0km</b>");
                            } else {
                                fuelConsumption.add("Sähkön\u00a0kulutus:\u00a0Maantie:\u00a0<b>" + formatNumber(df.format(cr) + "") + "\u00a0kWh\u00a0\u2215\u00a0100\u00a0km</b>");
                            }
                        }
                    }
                    if (o.has("electricConsumptionCombined") && o.get("electricConsumptionCombined") != JSONObject.NULL) {
                        cb = o.getDouble("electricConsumptionCombined");
                        if (cb > 0) {
                            if (cu > 0 || cr > 0) {
                                fuelConsumption.add("Yhdistetty:\u00a0<b>" + formatNumber(df.format(cb) + "") + "\u00a0kWh\u00a0\u2215\u00a0100\u00a0km</b>");
                            } else {
                                fuelConsumption.add("Sähkön\u00a0kulutus:\u00a0Yhdistetty:\u00a0<b>" + formatNumber(df.format(cb) + "") + "\u00a0kWh\u00a0\u2215\u00a0100\u00a0km</b>");
                            }
                        }
                    }
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }

            // The weight rows go into the same list as consumption, so in technicalInfo they
            // always follow the consumption rows.
            if (o.has("curbWeight") && o.get("curbWeight") != JSONObject.NULL) {
                fuelConsumption.add("Omamassa:\u00a0<b>" + formatNumber(o.get("curbWeight") + "") + "\u00a0kg </b>");
            }
            if (o.has("grossWeight") && o.get("grossWeight") != JSONObject.NULL) {
                fuelConsumption.add("Kokonaismassa:\u00a0<b>" + formatNumber(o.get("grossWeight") + "") + "\u00a0kg</b>");
            }
            if (o.has("towWeightWithBrakes") && o.get("towWeightWithBrakes") != JSONObject.NULL) {
                fuelConsumption.add("Vetomassa\u00a0(jarrullinen):\u00a0<b>" + formatNumber(o.get("towWeightWithBrakes") + "") + "\u00a0kg</b>");
            }
            if (o.has("towWeightWithoutBrakes") && o.get("towWeightWithoutBrakes") != JSONObject.NULL) {
                fuelConsumption.add("Vetomassa\u00a0(ei\u00a0jarruja):\u00a0<b>" + formatNumber(o.get("towWeightWithoutBrakes") + "") + "\u00a0kg</b>");
            }

            // The consumption and weight rows go after all the earlier technical rows.
            if (fuelConsumption.size() > 0){
                equipments.addAll(fuelConsumption);
            }

            // A missing steeringWheelLeft reads as false, so such an ad also gets the right-hand
            // steering row.
            if (!o.optBoolean("steeringWheelLeft")) {
                equipments.add("Ohjauslaite:\u00a0<b>Oikealla</b>");
            }
            // Stored as List.toString text, "[...]" with ", " between rows. Nothing is stored when
            // an uncaught exception above skips this line.
            carBean.technicalInfo = equipments + "";

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only closed ads (make sold, expired or removed) get the sold labels.
        if(carBean.getMake().equalsIgnoreCase("sold") || (carBean.getMake().equalsIgnoreCase("expired") || carBean.getMake().equalsIgnoreCase("removed"))) {
            try {
                if(o.has("soldInfo") && o.get("soldInfo") != JSONObject.NULL) {
                    JSONObject soldInfo = o.getJSONObject("soldInfo");

                    // soldThroughTaltanix true gives its own label. Expired or removed ads, and
                    // any closed ad without soldInfo, get "Poistettu myynnistä". A sold ad with
                    // soldInfo but without that flag gets "Myyty".
                    if(soldInfo.has("soldThroughTaltanix") && soldInfo.getBoolean("soldThroughTaltanix")) {
                        carBean.soldSellerName = "Myyty Nettiauton kautta";
                    } else if(carBean.getMake().equalsIgnoreCase("expired") || carBean.getMake().equalsIgnoreCase("removed")) {
                        carBean.soldSellerName = "Poistettu myynnistä";
                    } else {
                        carBean.soldSellerName = "Myyty";
                    }
                } else {
                    carBean.soldSellerName = "Poistettu myynnistä";
                }

                // Chosen from carBean.userType: "seller" gives the private-seller text, and every
                // other value gives the dealer contact text.
                if(carBean.userType.equalsIgnoreCase("seller")) {
                    carBean.soldSellerType = "Yksityinen myyjä";
                } else {
                    carBean.soldSellerType = "Liikkeen yhteystiedot";
                }
            } catch (Exception exe) {
                exe.printStackTrace();
            }
        }

        try {
            if(o.has("insuranceInfo") && o.get("insuranceInfo") != JSONObject.NULL) {
                // The raw insuranceInfo value is concatenated into text, so an object or array is
                // passed on as its JSON string.
                carBean.setPriceNegotiable(o.get("insuranceInfo") + "");
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        // optBoolean gives false when isHiddenAd is absent or not a boolean.
        carBean.isUsed = o.optBoolean("isHiddenAd");

        try {
            if(o.has("showBosStatus") && o.get("showBosStatus") != JSONObject.NULL) {
                carBean.verifiedSales = o.getBoolean("showBosStatus");
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {
            if(o.has("hasActiveBos") && o.get("hasActiveBos") != JSONObject.NULL) {
                carBean.setHasTowbar(o.getBoolean("hasActiveBos"));
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        try {
            // Stores the tags array as JSON text, or "[]" when absent or null. If getJSONArray
            // throws, tags keeps its earlier value, which is null on a new instance.
            if(o.has("tags") && o.get("tags") != JSONObject.NULL) {
                tags = o.getJSONArray("tags") + "";
            } else {
                tags = "" + new JSONArray();
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        carBean.tagsJson = tags;

        return carBean;
    }

    // format the integer part with non-breaking-space thousand separators and keep a decimal comma
    public final String formatNumber(String amount) {
        try {
            String deci = "";
            String newPrice = amount;

            if(amount.contains(".")) {
                // Only the first dot splits the value: "12345.67" gives the fraction ",67" and the
                // whole part "12345".
                deci = amount.substring(amount.indexOf(".")).replace(".", ",");
                newPrice = amount.substring(0, amount.indexOf("."));
            }

            // The whole part goes through parseDouble and priceFormat. With a locale that groups
            // by commas, "12345" becomes "12,345".
            newPrice = priceFormat.format(Double.parseDouble(newPrice));

            // Turns comma grouping into non-breaking spaces, so "12,345" plus ",67" gives "12
            // 345,67" with a non-breaking space.
            newPrice = newPrice.replaceAll("," , "\u00a0");

            return newPrice + deci;
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        // Reached only after an exception, so the caller still gets the raw text to show.
        return amount;
    }
}
