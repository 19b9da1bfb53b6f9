package com.taltanix.models;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so the computed one changes when the class's
 * fields or methods change, and instances serialized earlier then fail to load.
 */
public class CarObjBean implements Serializable {
    /**
     * Fields without an initializer (vehicleType, registrationNumber, adId, userId, make, model,
     * vinCode) start null, while most other String fields start as "".
     */
    public String vehicleType;
    public String registrationNumber;
    public boolean exchangeAccepted;
    public boolean priceDropped;
    public String adId;
    public String userId;
    public String make;
    public String model;
    /**
     * Numeric fields start at 0, which a reader cannot tell apart from a real zero.
     */
    public int makeId;
    public int modelId;
    public int doors;
    public int mileage;
    public int power;
    public int seats;
    public int year;
    public String vinCode;
    public String fuelType = "";
    public String gearbox = "";
    public String driveType = "";
    public String bodyType = "";
    public String color = "";
    public String engineSize = "";
    public String co2Emissions = "";
    public String fuelConsumption = "";
    public String price = "";
    public String priceText = "";
    public String currency = "";
    public String location = "";
    public String region = "";
    public String town = "";
    public String municipality = "";
    public String sellerName = "";
    public String sellerPhone = "";
    public String sellerEmail = "";
    public String dealerName = "";
    public String dealerId = "";
    public String dealerLogo = "";
    public String description = "";
    public String shortDescription = "";
    public boolean hasWarranty = false;
    public boolean leasing = false;
    public boolean featured = false;
    public String imageUrl = "";
    public String thumbnailUrl = "";
    public String shareUrl = "";
    public int imageCount = 0;
    public boolean hasVideo = false;
    public String videoUrl = "";
    public String registrationDate = "";
    public int engineCapacity = 0;
    public String accessories = "";
    public String equipment = "";
    public String inspectionDate = "";
    public int cylinders = 0;
    public String condition = "";
    public String warranty = "";
    public String previousOwners = "";
    public String interiorColor = "";
    public String exteriorColor = "";
    public String upholstery = "";
    public String tireInfo = "";
    public String wheelInfo = "";
    public String serviceInfo = "";
    public String importInfo = "";
    public String taxInfo = "";
    public String auctionInfo = "";
    public String leasingInfo = "";
    public String financingInfo = "";
    public String tradeInInfo = "";
    public String priceExclVat = "";
    public String priceInclVat = "";
    public String vatRate = "";
    public String deliveryCost = "";
    public String promotion = "";
    public String badgeText = "";
    public boolean promoted = false;
    public String addedDate = "";
    public String updatedDate = "";
    public boolean priceNegotiable = false;
    public String contactName = "";
    public String contactPhone = "";
    public String contactEmail = "";
    public String street = "";
    public String postalCode = "";
    public String city = "";
    public String country = "";
    public String latitude = "";
    public String longitude = "";
    public String pageUrl = "";
    public String dealerUrl = "";
    public String sellerType = "";
    public String listingType = "";
    public String status = "";
    public boolean brandNew = false;
    public boolean damaged = false;
    public boolean imported = false;
    public boolean hasServiceBook = false;
    public boolean hasTowbar = false;
    public boolean hasAbs = false;
    public boolean hasAirbags = false;
    public boolean favorite = false;
    public String batteryCapacity = "";
    public String electricRange = "";
    public String chargingTime = "";
    public int photoLimit = 0;
    public String grossPrice = "";
    public String priceHistory = "";
    /**
     * Starts at -1, unlike the other ints, which start at 0.
     */
    public int selectedIndex = -1;
    public boolean sold = false;
    public boolean expired = false;
    public String dealerAddress = "";
    public String dealerPhone = "";
    /**
     * Stored as the text "0", not as a number.
     */
    public String viewCount = "0";
    public String loanAmount = "";
    public String monthlyPayment = "";
    public String interestRate = "";
    public String loanDuration = "";
    /**
     * Has no setter here, so every instance carries 11 unless the public field is assigned
     * directly.
     */
    public int categoryId = 11;
    public boolean reserved = false;

    /**
     * Setters store the argument as given. Passing null replaces the "" default, so readers cannot
     * rely on these fields staying non-null.
     */
    public final void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public final void setAccessories(String accessories) {
        this.accessories = accessories;
    }

    public final void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public final void setLoanDuration(String loanDuration) {
        this.loanDuration = loanDuration;
    }

    /**
     * No range check is made: 0, negative or implausible values are stored as given. The same
     * applies to the other int setters.
     */
    public final void setYear(int year) {
        this.year = year;
    }

    public final void setTradeInInfo(String tradeInInfo) {
        this.tradeInInfo = tradeInInfo;
    }

    public final void setLeasingInfo(String leasingInfo) {
        this.leasingInfo = leasingInfo;
    }

    /**
     * color is separate from exteriorColor and interiorColor; setting one never updates the
     * others.
     */
    public final void setColor(String color) {
        this.color = color;
    }

    public final void setCo2Emissions(String co2Emissions) {
        this.co2Emissions = co2Emissions;
    }

    /**
     * Coordinates are kept as strings, with no parsing or range check here.
     */
    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final void setDoors(int doors) {
        this.doors = doors;
    }

    public final void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public final void setMonthlyPayment(String monthlyPayment) {
        this.monthlyPayment = monthlyPayment;
    }

    public final void setPower(int power) {
        this.power = power;
    }

    public final void setPriceNegotiable(boolean priceNegotiable) {
        this.priceNegotiable = priceNegotiable;
    }

    /**
     * One-way: no method in this class sets reserved back to false.
     */
    public final void markReserved() {
        reserved = true;
    }

    public final void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public final void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public final void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public final void setGearbox(String gearbox) {
        this.gearbox = gearbox;
    }

    public final void setFinancingInfo(String financingInfo) {
        this.financingInfo = financingInfo;
    }

    public final void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public final void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public final void setEngineCapacity(int engineCapacity) {
        this.engineCapacity = engineCapacity;
    }

    public final void setInspectionDate(String inspectionDate) {
        this.inspectionDate = inspectionDate;
    }

    /**
     * Returns null until setMake is called, because make has no default.
     */
    public final String getMake() {
        return make;
    }

    public final void setCylinders(int cylinders) {
        this.cylinders = cylinders;
    }

    /**
     * Returns "" until set, but null after setUpholstery(null).
     */
    public final String getUpholstery() {
        return upholstery;
    }

    public final void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    /**
     * Returns 0 when doors was never set.
     */
    public final int getDoors() {
        return doors;
    }

    public final void setWarranty(String warranty) {
        this.warranty = warranty;
    }

    public final String getCondition() {
        return condition;
    }

    public final void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public final boolean isReserved() {
        return reserved;
    }

    /**
     * Kept independent of priceInclVat and vatRate; nothing here derives one from the others.
     */
    public final void setPriceExclVat(String priceExclVat) {
        this.priceExclVat = priceExclVat;
    }

    /**
     * No setter exists in this class, so sold changes only by direct field assignment. The same
     * holds for leasing.
     */
    public final boolean isSold() {
        return sold;
    }

    public final void setPriceDropped(boolean priceDropped) {
        this.priceDropped = priceDropped;
    }

    public final boolean isLeasing() {
        return leasing;
    }

    public final void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public final void setAuctionInfo(String auctionInfo) {
        this.auctionInfo = auctionInfo;
    }

    public final void setDeliveryCost(String deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public final void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public final void setExchangeAccepted(boolean exchangeAccepted) {
        this.exchangeAccepted = exchangeAccepted;
    }

    public final void setMake(String make) {
        this.make = make;
    }

    public final void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setHasAbs(boolean hasAbs) {
        this.hasAbs = hasAbs;
    }

    public final void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public final void setHasAirbags(boolean hasAirbags) {
        this.hasAirbags = hasAirbags;
    }

    public final void setPreviousOwners(String previousOwners) {
        this.previousOwners = previousOwners;
    }

    public final void setAdId(String adId) {
        this.adId = adId;
    }

    public final void setChargingTime(String chargingTime) {
        this.chargingTime = chargingTime;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setElectricRange(String electricRange) {
        this.electricRange = electricRange;
    }

    public final void setDriveType(String driveType) {
        this.driveType = driveType;
    }

    public final void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public final void setListingType(String listingType) {
        this.listingType = listingType;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    /**
     * Resets to "" rather than null, matching the field default, so isEmpty checks keep working.
     */
    public final void clearPromotion() {
        promotion = "";
    }

    public final void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setVatRate(String vatRate) {
        this.vatRate = vatRate;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setCondition(String condition) {
        this.condition = condition;
    }

    public final void setPhotoLimit(int photoLimit) {
        this.photoLimit = photoLimit;
    }

    public final void setPriceHistory(String priceHistory) {
        this.priceHistory = priceHistory;
    }

    public final void setFuelConsumption(String fuelConsumption) {
        this.fuelConsumption = fuelConsumption;
    }

    public final void setSeats(int seats) {
        this.seats = seats;
    }

    public final void setUpholstery(String upholstery) {
        this.upholstery = upholstery;
    }

    public final void setExteriorColor(String exteriorColor) {
        this.exteriorColor = exteriorColor;
    }

    public final void setTireInfo(String tireInfo) {
        this.tireInfo = tireInfo;
    }

    public final void setInteriorColor(String interiorColor) {
        this.interiorColor = interiorColor;
    }

    public final void setWheelInfo(String wheelInfo) {
        this.wheelInfo = wheelInfo;
    }

    public final void setHasWarranty(boolean hasWarranty) {
        this.hasWarranty = hasWarranty;
    }

    public final void setPriceInclVat(String priceInclVat) {
        this.priceInclVat = priceInclVat;
    }

    public final void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }
}
