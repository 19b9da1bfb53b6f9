package com.taltanix.models;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so the computed one changes when the class's
 * fields or methods change, and instances serialized earlier then fail to load.
 */
public class CarObjBean implements Serializable {
    /**
     * Fields without an initializer (model, make) start null, while most other String fields
     * start as "". model holds the ad id and make the ad status ("forsale", "sold", "expired",
     * "removed").
     */
    public String model;
    public String make;
    /**
     * The status that picks the own-ad action buttons; OwnAdsAdapter resets it from make on
     * every bind.
     */
    public String priceOld = "";
    public String adUrl = "";
    /**
     * Numeric fields start at 0, which a reader cannot tell apart from a real zero.
     */
    public int ownerCount;
    public int userId;
    public String sellerUuid = "";
    public String sellerName = "";
    public String accountType = "";
    public String userType = "";
    public String origin = "";
    public boolean online = false;
    public String subtype = "";
    public String vehicleTypeKeyword = "";
    public int vehicleTypeId;
    public String bodyTypeName = "";
    public String variantKeyword = "";
    public int bodyTypeId;
    public String color = "";
    public int colorMode;
    public String colorType = "";
    public String fuelTypeName = "";
    public String fuelTypeKeyword = "";
    public int fuelTypeId;
    public String transmission = "";
    public String transmissionKeyword = "";
    public int gearTypeId;
    public String driveTrain = "";
    public String driveTrainKeyword = "";
    public int driveTypeId;
    public String rekariUrl = "";
    public String vin = "";
    public String firstRegistration = "";
    public String inspectionDate = "";
    public String accessoriesJson = "";
    public String description = "";
    public String virtualDealerText = "";
    public String contactName = "";
    public String contactEmail = "";
    public String memberSince = "";
    public String contactTime = "";
    public String phone = "";
    public String displayPhone = "";
    public String whatsapp = "";
    public String address = "";
    public String zipCity = "";
    public String dealerWebUrl = "";
    public String logoUrl = "";
    public String mapAddress = "";
    public String peopleJson = "";
    public boolean messagingEnabled = false;
    public boolean showUpdateDate = false;
    public boolean showAdAge = false;
    public int sellerAdCount;
    public String sellerAddress = "";
    /**
     * The short location shown in the result row: the text before the first comma of the ad
     * location, "Myyty" for closed ads, with the distance in front when one is known.
     */
    public String seatCount = "";
    public String leasingInfo = "";
    public String deliveryCost = "";
    public String badgeText = "";
    public String makeId = "";
    public String makeName = "";
    public String modelId = "";
    public String modelName = "";
    public String variantName = "";
    public String price = "";
    public int priceAmount;
    public String priceStatus = "";
    public String priceDetail = "";
    public boolean promoted = false;
    /**
     * auctionInfo is the mileage text ("12 tkm") and dealerLogo the mileage in km as given.
     */
    public String auctionInfo = "";
    public String dealerLogo = "";
    /**
     * The model year as text: a single year, or "(from-to)" for a model year range.
     */
    public String year = "";
    public String registrationNumber = "";
    public boolean showRegistrationNumber = false;
    public String engineSize = "";
    public int co2Emission;
    public String seatingCapacity = "";
    public String fuelConsumptionUrban = "";
    public String fuelConsumptionExtraUrban = "";
    public String fuelConsumptionCombined = "";
    public String technicalInfo = "";
    public boolean roadWorthy = false;
    public boolean taxFree = false;
    public boolean hasServiceBook = false;
    public String updatedAt = "";
    public String countryCode = "";
    public String foreignCity = "";
    public String region = "";
    public String city = "";
    public int townId;
    public String locationTown = "";
    public String locationRegion = "";
    public String locationCity = "";
    public String regionKeyword = "";
    public String cityKeyword = "";
    public String photosJson = "";
    /**
     * registrationDate holds the thumbnail image URL.
     */
    public String registrationDate = "";
    public String videoUrl = "";
    public String videoType = "";
    /**
     * dealerName holds the 360° view preview URL.
     */
    public String dealerName = "";
    public String ageLabel = "";
    public String tagsJson = "";
    /**
     * The ad's insurance offers as JSON array text.
     */
    public String priceNegotiable = "";
    public String soldSellerName = "";
    public String soldSellerType = "";
    /**
     * isDamaged is the favourite flag and isUsed the hidden flag.
     */
    public boolean isDamaged = false;
    public boolean isUsed = false;
    public boolean verifiedSales = false;
    public boolean hasTowbar = false;
    public boolean ownAd = false;
    /**
     * Set on promoted (fast lane) rows, which can also appear a second time in the plain list.
     */
    public boolean reservedFlag = false;
    public boolean sold = false;
    public boolean leasing = false;
    public boolean hasWarranty = false;
    public String businessId = "";
    public String priceHistory = "";
    /**
     * The banner state of an ad slot row: 11 create and load, 22 loaded, 33 failed. Starts at 11.
     */
    public int maxPhotos = 11;
    public boolean reserved = false;

    /**
     * Setters store the argument as given. Passing null replaces the "" default, so readers cannot
     * rely on these fields staying non-null.
     */
    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * One-way: no method in this class sets reserved back to false.
     */
    public final void markReserved() {
        reserved = true;
    }

    /**
     * Returns null until setMake is called, because make has no default.
     */
    public final String getMake() {
        return make;
    }

    public final void setMake(String make) {
        this.make = make;
    }

    public final boolean isReserved() {
        return reserved;
    }

    /**
     * No setter exists in this class, so sold changes only by direct field assignment.
     */
    public final boolean isSold() {
        return sold;
    }

    public final void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public final void setPriceNegotiable(String priceNegotiable) {
        this.priceNegotiable = priceNegotiable;
    }

    public final void setHasServiceBook(boolean hasServiceBook) {
        this.hasServiceBook = hasServiceBook;
    }

    public final void setHasTowbar(boolean hasTowbar) {
        this.hasTowbar = hasTowbar;
    }
}
