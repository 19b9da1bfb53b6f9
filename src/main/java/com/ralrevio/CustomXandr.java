/*
 * Turns a vehicle search filter, held as a JSONObject, into ad-targeting data: custom keywords on
 * a BannerAdView and EventProperties sets. setXandrAdCustomKeyFromObj walks the filter's keys and
 * adds keyword pairs for each value. It then adds derived price-band and production-year keywords.
 * The price bands come from the rangeOfPrice table through checkPriceFrom/checkPriceTo and
 * getRangeOfPrice, which getPriceRangeByPrice also uses for a single price. Every _CT keyword is
 * added unconditionally, and its _RE twin only when CMPconfig.isPurposeConsentGranted() is true,
 * read once per call. setAutomotiveEventPropertiesFromObj renames filter keys into event
 * properties, while setUniversalEventPropertiesFromObj builds page-level properties from shared
 * preferences and login state.
 */
package com.ralrevio;

import android.content.Context;
import android.content.SharedPreferences;

import com.appnexus.opensdk.BannerAdView;
import com.pelveria.CMPconfig;
import com.taltanix.main.MyApplication;
import com.taltanix.util.Utility;
import com.welredor.android.EventProperties;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomXandr {

    /**
     * Eleven price-band labels, indexed 0 to 10 by checkPriceFrom/checkPriceTo; index 0 covers 1
     * to 999 and index 10 is open-ended from 80000. The order must stay in step with the
     * thresholds in those two methods, because getRangeOfPrice emits every label between two
     * indices inclusive.
     */
    private static String[] rangeOfPrice = new String[]{"1-999", "1000-1999", "2000-4999", "5000-9999", "10000-14999", "15000-19999", "20000-29999", "30000-39999", "40000-49999", "50000-79999", "80000-max"};

    // Index into rangeOfPrice for the given price, -1 for prices below 1
    private static int checkPriceFrom(int price){
        // Thresholds are tested from the highest down, so the first match is the band. For
        // example, 25000 fails >= 80000 through >= 30000 and hits >= 20000, giving 6, which is
        // "20000-29999" in rangeOfPrice. Band edges belong to the upper band: 999 gives 0 and 1000
        // gives 1.
        if (price >= 80000)
            return 10;
        else if (price >= 50000){  return 9;}
        else if (price >= 40000){  return 8;}
        else if (price >= 30000){  return 7;}
        else if (price >= 20000){  return 6;}
        else if (price >= 15000){  return 5;}
        else if (price >= 10000){  return 4;}
        else if (price >= 5000){  return 3;}
        else if (price >= 2000){  return 2;}
        else if (price >= 1000) {  return 1;}
        else if (price >= 1 ) {  return 0;}

        // Reached only for price 0 or negative values.
        return -1;
    }

    /**
     * Uses the same thresholds as checkPriceFrom and is applied to the upper end of a price
     * filter. An upper price inside a band selects the whole band, so priceTo 55000 gives 9
     * ("50000-79999"), not the band below it.
     */
    private static int checkPriceTo(int price){
        if (price >= 80000)
            return 10;
        else if (price >= 50000){  return 9;}
        else if (price >= 40000){  return 8;}
        else if (price >= 30000){  return 7;}
        else if (price >= 20000){  return 6;}
        else if (price >= 15000){  return 5;}
        else if (price >= 10000){  return 4;}
        else if (price >= 5000){  return 3;}
        else if (price >= 2000){  return 2;}
        else if (price >= 1000) {  return 1;}
        else if (price >= 1 ) {  return 0;}

        return -1;
    }

    /**
     * Tags the ad view with the single band that one price falls in, by passing the same index as
     * both ends of getRangeOfPrice. For example, 12500 gives index 4, so only "10000-14999" is
     * added under na_app_basePrice_CT, and also under _RE when consent is granted.
     */
    public static void getPriceRangeByPrice(int price, BannerAdView adView){
            int priceRangeIndex = checkPriceFrom(price);
            getRangeOfPrice(priceRangeIndex, priceRangeIndex, adView);
    }

    /**
     * Adds one na_app_basePrice keyword for each band from index priceFrom to priceTo inclusive.
     * For example, 6..9 adds "20000-29999", "30000-39999", "40000-49999" and "50000-79999". When
     * priceFrom is greater than priceTo the loop does not run and nothing is added; an index of -1
     * makes the array access throw, which callers must catch.
     */
    private static void getRangeOfPrice(int priceFrom, int priceTo, BannerAdView adView){
        Context context = MyApplication.context;
        // Consent is read once before the loop, so every band added in this call uses the same
        // decision.
        boolean isConsentReceived = CMPconfig.isPurposeConsentGranted();
        for(int i = priceFrom; i <= priceTo; i++){
            // The _CT keyword is added whatever the consent state; only the _RE copy below depends
            // on it.
            adView.addCustomKeywords("na_app_basePrice_CT", rangeOfPrice[i]);
            if(isConsentReceived) adView.addCustomKeywords("na_app_basePrice_RE", rangeOfPrice[i]);
        }
    }

    /**
     * Maps search-filter keys from obj onto Welredor event properties, renaming some of them
     * (make to brand, gearType to transmission, town to locationCity and so on). Unknown keys are
     * ignored. Each key has its own try block, so a malformed value drops only that property and
     * the rest are still added.
     */
    public static EventProperties setAutomotiveEventPropertiesFromObj(JSONObject obj){
        // A fresh builder is used per call, so properties from earlier filters never carry over.
        EventProperties.Builder builder = new EventProperties.Builder();
        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            switch (key) {
                case "make": {
                    try {
                        // Concatenating with "" turns either a real JSON array or a string that
                        // holds array text into the same text for new JSONArray. For example, both
                        // ["Audi","BMW"] and "[\"Audi\",\"BMW\"]" give the brand list Audi, BMW.
                        String valueTmp = obj.get(key) + "";
                        // A plain string such as "Audi" is not array text, so this throws; the
                        // catch drops the brand property and the loop moves on to the next key.
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> brand=new ArrayList<>();
                        for(int i=0;i<jsArr.length();i++){
                            brand.add(jsArr.getString(i));
                        }
                        builder.withStrings("brand", brand);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "model" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> model=new ArrayList<>();
                        for(int i=0;i<jsArr.length();i++){
                            model.add(jsArr.getString(i));
                        }
                        builder.withStrings("model", model);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "status": {
                    try {
                        // Status is taken as one value, not parsed as an array, and is wrapped in
                        // a one-element list for adType.
                        String valueTmp = obj.get(key) + "";
                        ArrayList<String> adType = new ArrayList<>();
                        adType.add(valueTmp);
                        builder.withStrings("adType", adType);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "priceFrom" : {
                    try {
                    // getString followed by parseInt accepts only whole-number text. A value such
                    // as "12.5" or "" throws, and priceMin is then left out.
                    builder.with("priceMin", Integer.parseInt(obj.getString(key)));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "priceTo" : {
                    try {
                    // Same parsing as priceFrom. Nothing checks that priceMax is at least
                    // priceMin.
                    builder.with("priceMax", Integer.parseInt(obj.getString(key)));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "vehicleType" : {
                    try {
                        // Vehicle type is read with the same array handling as make and stored
                        // under the key "type".
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> type=new ArrayList<>();
                        for(int i=0;i<jsArr.length();i++){
                            type.add(jsArr.getString(i));
                        }
                        builder.withStrings("type", type);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "bodyType" : {
                    try {
                        // bodyType values are stored under the event key "variant".
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> variant=new ArrayList<>();
                        for(int i=0;i<jsArr.length();i++){
                            variant.add(jsArr.getString(i));
                        }
                        builder.withStrings("variant", variant);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "fuelType" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> fuelType=new ArrayList<>();
                        for(int i=0;i<jsArr.length();i++){
                            fuelType.add(jsArr.getString(i));
                        }
                        builder.withStrings("fuelType", fuelType);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "gearType" : {
                    try {
                        // gearType values are renamed to "transmission"; the array handling is the
                        // same as for make.
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> transmission=new ArrayList<>();
                        for(int i=0;i<jsArr.length();i++){
                            transmission.add(jsArr.getString(i));
                        }
                        builder.withStrings("transmission", transmission);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "driveType" : {
                    try {
                        // driveType values are renamed to "driveTrain".
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> driveTrain = new ArrayList<>();
                        for (int i = 0; i < jsArr.length(); i++) {
                            driveTrain.add(jsArr.getString(i));
                        }
                        builder.withStrings("driveTrain", driveTrain);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "region" : {
                    try {
                        // region values are renamed to "locationRegion".
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> region=new ArrayList<>();
                        for(int i=0;i<jsArr.length();i++){
                            region.add(jsArr.getString(i));
                        }
                        builder.withStrings("locationRegion", region);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "town" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr=new JSONArray(valueTmp);
                        ArrayList<String> city=new ArrayList<>();
                        for(int i=0;i<jsArr.length();i++){
                            city.add(jsArr.getString(i));
                        }
                        builder.withStrings("locationCity", city);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "towbar" : {
                    try {
                    // getBoolean throws when the value cannot be read as a boolean, and towbar is
                    // then omitted from the event.
                    builder.with("towbar", obj.getBoolean(key));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "engineSizeFrom" : {
                    try {
                    // The text is parsed as a float, multiplied by 1000 and truncated by the int
                    // cast. For example, "1.6" gives 1600. Text that does not parse drops
                    // engineSizeMin.
                    builder.with("engineSizeMin", (int)(Float.parseFloat(obj.getString(key))*1000));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "engineSizeTo" : {
                    try {
                    // Same scaling as engineSizeFrom: "2.0" gives 2000 for engineSizeMax.
                    builder.with("engineSizeMax", (int)(Float.parseFloat(obj.getString(key))*1000));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "kilometersFrom" : {
                    try {
                        // Parsed before anything is added, so bad text adds neither mileageMin nor
                        // searchType.
                        int kilometersFrom = Integer.parseInt(obj.getString(key));
                        builder.with("mileageMin", kilometersFrom);
                        // A minimum above zero marks the search as "Used". At zero or below, this
                        // key sets no searchType.
                        if(kilometersFrom > 0) {
                            ArrayList<String> searchType = new ArrayList<>();
                            String valueTmp = "Used";
                            searchType.add(valueTmp);
                            builder.withStrings("searchType", searchType);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "kilometersTo" : {
                    try {
                        // Unlike kilometersFrom, this key always sets searchType. A maximum above
                        // zero gives "Used"; zero or negative gives "New". If both kilometer keys
                        // are present, each writes searchType in the order obj.keys() yields them.
                        int kilometersTo = Integer.parseInt(obj.getString(key));
                        builder.with("mileageMax", kilometersTo);
                        ArrayList<String> searchType = new ArrayList<>();
                        if(kilometersTo > 0) {
                            String valueTmp = "Used";
                            searchType.add(valueTmp);
                            builder.withStrings("searchType", searchType);
                        }else{
                            String valueTmp = "New";
                            searchType.add(valueTmp);
                            builder.withStrings("searchType", searchType);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "yearFrom" : {
                    try {
                        // The year is passed on as an integer with no lower limit, unlike the 2014
                        // cut-off used for ad keywords.
                        builder.with("productionDateMin", Integer.parseInt(obj.getString(key)));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "yearTo" : {
                    try {
                        builder.with("productionDateMax", Integer.parseInt(obj.getString(key)));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "cruiseControl" : {
                    try {
                        // cruiseControl, hybridPlugin and airConditioning keep their names and
                        // need a value getBoolean can read.
                        builder.with("cruiseControl", obj.getBoolean(key));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "hybridPlugin" : {
                    try {
                        builder.with("hybridPlugin", obj.getBoolean(key));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "airConditioning" : {
                    try {
                        builder.with("airConditioning", obj.getBoolean(key));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "postedBy" : {
                    try {
                        // postedBy is taken as one value and stored under "seller" as a
                        // one-element list.
                        String valueTmp = obj.get(key) + "";
                        ArrayList<String> tmpArr=new ArrayList<>();
                        tmpArr.add(valueTmp);
                        builder.withStrings("seller", tmpArr);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // Only the keys matched above reach the built properties; any other key in obj is skipped
        // because the switch has no default.
        return builder.build();
    }

    /**
     * Builds page-level properties from stored preferences and login state rather than from filter
     * values.
     */
    public static EventProperties setUniversalEventPropertiesFromObj(JSONObject obj, Context context){
        EventProperties.Builder builder = new EventProperties.Builder();

        SharedPreferences preferences = Utility.preferences;
        // Approximate location is added only when a city is stored. The region is read with an
        // empty default, so it can be added as "" when only the city was saved.
        if(preferences.getString("pref_city", "").length() > 0) {
            builder.with("locationApproximationCity", preferences.getString("pref_city", ""));
            builder.with("locationApproximationRegion", preferences.getString("pref_region", ""));
        }

        // A non-empty refresh token is taken as logged in; an empty one gives loginStatus false.
        if(Utility.getRefreshToken().length() > 0){
            builder.with("loginStatus", true);
        }else{
            builder.with("loginStatus", false);
        }

        // Fixed page descriptors are always sent; subCategory is always the empty string.
        builder.with("pageType", "searchresultpage");
        builder.with("primaryCategory", "Used car");
        builder.with("subCategory", "");
        builder.with("subCategory2", "Vehicle information");
        return builder.build();
    }

    /**
     * Adds targeting keywords to the given ad view from each recognised filter key, then adds
     * derived price-band and year keywords, and returns the same adView instance. Each key has its
     * own try block, so one malformed value only loses that key's keywords.
     */
    public static BannerAdView setXandrAdCustomKeyFromObj(JSONObject obj, BannerAdView adView) {
        Context context = MyApplication.context;
        // Read once per call; every _RE keyword added below, including price bands and years, uses
        // this one value, while the _CT keywords are always added.
        boolean isConsentReceived = CMPconfig.isPurposeConsentGranted();

        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Keys with no case here, such as status or towbar, add no keywords. Keys such as
            // powerFrom and co2EmissionFrom appear only here, not in the event-property mapping.
            switch (key) {
                case "make": {
                    try {
                        // The same array handling as in setAutomotiveEventPropertiesFromObj is
                        // used: each array element becomes its own keyword pair, so ["Audi","BMW"]
                        // adds two _CT keywords and, with consent, two _RE keywords.
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String brand = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_vehicleBrand_CT", brand);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_vehicleBrand_RE", brand);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "model": {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String vehicleModel = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_vehicleModel_CT", vehicleModel);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_vehicleModel_RE", vehicleModel);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "priceFrom" : {
                    try {
                        // The raw text is sent as is, without parsing it as a number; banding of
                        // prices happens separately after the loop.
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_priceMin_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_priceMin_RE", valueTmp);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case "priceTo" : {
                    try {
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_priceMax_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_priceMax_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "vehicleType" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String vehicleType = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_vehicleType_CT", vehicleType);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_vehicleType_RE", vehicleType);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "bodyType" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String vehicleVariant = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_vehicleVariant_CT", vehicleVariant);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_vehicleVariant_RE", vehicleVariant);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "fuelType" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String fuelType = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_fuelType_CT", fuelType);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_fuelType_RE", fuelType);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "gearType" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String transmission = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_vehicleTransmission_CT", transmission);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_vehicleTransmission_RE", transmission);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "driveType" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String driveTrain = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_drivetrain_CT", driveTrain);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_drivetrain_RE", driveTrain);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "region" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String vehicleLocationRegion = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_vehicleLocationRegion_CT", vehicleLocationRegion);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_vehicleLocationRegion_RE", vehicleLocationRegion);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "town" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        JSONArray jsArr = new JSONArray(valueTmp);
                        for (int i = 0; i < jsArr.length(); i++) {
                            String vehicleLocationCity = jsArr.getString(i);
                            adView.addCustomKeywords("na_app_vehicleLocationCity_CT", vehicleLocationCity);
                            if(isConsentReceived) adView.addCustomKeywords("na_app_vehicleLocationCity_RE", vehicleLocationCity);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "engineSizeFrom" : {
                    try {
                        // Engine size is sent as the original text, without the ×1000 scaling
                        // applied to the event property.
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_engineSizeMin_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_engineSizeMin_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "engineSizeTo" : {
                    try {
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_engineSizeMax_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_engineSizeMax_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "kilometersFrom" : {
                    try {
                        // Mileage is sent as given; no searchType keyword is derived here.
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_mileageMin_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_mileageMin_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "kilometersTo" : {
                    try {
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_mileageMax_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_mileageMax_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "yearFrom" : {
                    try {
                        String valueTmp = obj.getString(key);
                        // A year is added only when its text is non-blank and getInt reads it as
                        // 2014 or later. For example, "2016" is added while "2012" is skipped.
                        // Text getInt cannot read throws and is caught below.
                        if(valueTmp.trim().length() > 0 && obj.getInt(key) >= 2014) {
                            adView.addCustomKeywords("na_app_productionDateMin_CT", valueTmp);
                            if (isConsentReceived)
                                adView.addCustomKeywords("na_app_productionDateMin_RE", valueTmp);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "yearTo" : {
                    try {
                        String valueTmp = obj.getString(key);
                        // Same 2014 cut-off as yearFrom, so a yearTo of 2010 adds no
                        // productionDateMax keyword.
                        if(valueTmp.trim().length() > 0 && obj.getInt(key) >= 2014) {
                            adView.addCustomKeywords("na_app_productionDateMax_CT", valueTmp);
                            if (isConsentReceived)
                                adView.addCustomKeywords("na_app_productionDateMax_RE", valueTmp);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "powerFrom" : {
                    try {
                        String valueTmp = obj.getString(key);
                        // Power and CO2 bounds are passed through as text under their renamed
                        // keywords.
                        adView.addCustomKeywords("na_app_enginePowerMin_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_enginePowerMin_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "powerTo" : {
                    try {
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_enginePowerMax_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_enginePowerMax_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "co2EmissionFrom" : {
                    try {
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_emissionsCO2Min_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_emissionsCO2Min_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "co2EmissionTo" : {
                    try {
                        String valueTmp = obj.getString(key);
                        adView.addCustomKeywords("na_app_emissionsCO2Max_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_emissionsCO2Max_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
                case "postedBy" : {
                    try {
                        String valueTmp = obj.get(key) + "";
                        // postedBy is added as one keyword, not split as an array.
                        adView.addCustomKeywords("na_app_sellerType_CT", valueTmp);
                        if(isConsentReceived) adView.addCustomKeywords("na_app_sellerType_RE", valueTmp);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        // Price bands are added only when both bounds are present; a single bound adds just its
        // own priceMin or priceMax keyword from the loop above.
        if(obj.has("priceFrom") && obj.has("priceTo")) {
            try {
                // For example, priceFrom 25000 and priceTo 55000 give indices 6 and 9, so four
                // bands are added. A priceFrom below 1 gives -1, and the array access in
                // getRangeOfPrice throws; the catch here then skips all band keywords.
                int priceFromRangeIndex = checkPriceFrom(obj.getInt("priceFrom"));
                int priceToRangeIndex = checkPriceTo(obj.getInt("priceTo"));
                getRangeOfPrice(priceFromRangeIndex, priceToRangeIndex, adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every year in the filtered span gets its own keyword, so ads can match any single
        // production year in it.
        if(obj.has("yearFrom") && obj.has("yearTo")) {
            try {
                // Production years are only reported from 2014 onwards
                int startYear = 2014;
                // A lower bound before 2014 is raised to 2014. For example, 2010 to 2016 emits
                // 2014, 2015 and 2016, while 2018 to 2020 emits 2018 to 2020.
                if(obj.getInt("yearFrom") >= 2014) startYear = obj.getInt("yearFrom");
                int endYear = obj.getInt("yearTo");
                // When endYear is below startYear, as with a yearTo of 2012, no year keywords are
                // added.
                for(int i = startYear; i <= endYear; i++){
                    adView.addCustomKeywords("na_app_productionDate_CT", i + "");
                    if(isConsentReceived) adView.addCustomKeywords("na_app_productionDate_RE", i + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The same adView passed in is returned, with the keywords added in place.
        return adView;
    }
}
