/*
 * Two static helpers with no shared state: one hashes a string with SHA-256 and returns Base64
 * text, the other maps automotive category codes to readable labels.
 */
package com.ralrevio;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AlmaGDPR {
    public static String SHA256(String str)
            throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // getBytes() with no argument uses the platform default charset, so non-ASCII input may
        // hash differently across devices.
        md.update(str.getBytes());
        byte[] digest = md.digest();
        // The DEFAULT flag appends a line break, so the 32-byte digest becomes 44 Base64
        // characters plus a newline.
        return Base64.encodeToString(digest,Base64.DEFAULT);
    }

    public static String getIABNames(String iab){
        // Matching is exact and case-sensitive, and a null code throws NullPointerException from
        // the string switch.
        switch(iab){
            case "IAB2": return "Automotive";
            case "IAB2-1": return "Auto Parts";
            case "IAB2-2": return "Auto Repair";
            case "IAB2-3": return "Buying/Selling Cars";
            case "IAB2-4": return "Car Culture";
            case "IAB2-5": return "Certified Pre-Owned";
            case "IAB2-6": return "Convertible";
            case "IAB2-7": return "Coupe";
            case "IAB2-8": return "Crossover";
            case "IAB2-9": return "Diesel";
            case "IAB2-10": return "Electric Vehicle";
            case "IAB2-11": return "Hatchback";
            case "IAB2-12": return "Hybrid";
            case "IAB2-13": return "Luxury";
            case "IAB2-14": return "MiniVan";
            case "IAB2-15": return "Motorcycles";
            case "IAB2-16": return "Off-Road Vehicles";
            case "IAB2-17": return "Performance Vehicles";
            case "IAB2-18": return "Pickup";
            case "IAB2-19": return "Road-Side Assistance";
            case "IAB2-20": return "Sedan";
            case "IAB2-21": return "Trucks & Accessories";
            case "IAB2-22": return "Vintage Cars";
            case "IAB2-23": return "Wagon";
        }
        // Any other code, such as "IAB3", gets an empty string rather than null.
        return "";
    }
}
