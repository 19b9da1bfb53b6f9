package com.taltanix.main;

import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search filter screen. The activity is the click listener for nearly every filter row. Each row
 * pairs a label with a subtext view that shows the current selection.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {

    public TextView chargingPowerValue;
    public TextView inspectionSubtext;
    public TextView advancedOptionsValue;
    public TextView driveTypeSubtext;
    public TextView maximumChargingPowerSubtext;
    public TextView steeringSubtext;
    public LinearLayout filterContainer;
    public TextView batteryGuaranteeMonthSubtext;
    public TextView accelerationSubtext;
    public TextView batteryGuaranteeKmSubtext;
    public TextView firstRegistrationSubtext;
    public TextView vehicleTypeSubtext;
    public TextView towWeightSubtext;
    public TextView makeSubtext;
    public TextView torqueSubtext;
    public TextView bodyTypeSubtext;
    public TextView co2EmissionSubtext;
    public TextView fuelSubtext;
    public TextView consumptionSubtext;
    public TextView gearSubtext;
    public TextView electricConsumptionSubtext;
    public LinearLayout adContainer;
    public TextView priceSubtext;
    public TextView extraFilterSubtext;
    /**
     * Kept as a field so the same listener instance given to withBrakesSwitch can be reached after
     * initViews returns.
     */
    public Switch.OnCheckedChangeListener checkedChangeListener;
    public TextView modelYearSubtext;
    public TextView colorSubtext;
    public TextView engineSizeSubtext;
    public TextView sortText;
    public TextView mileageSubtext;
    public RelativeLayout emissionLayout;
    public LinearLayout dsaLayout;
    public TextView batteryCapacitySubtext;
    public RelativeLayout batteryCapacityLayout;
    public LinearLayout adLayout;
    public TextView chargingTypeSubtext;
    public RelativeLayout electricConsumptionLayout;
    public TextView chargingPowerSubtext;
    public RelativeLayout maximumChargingPowerLayout;
    public TextView electricRangeSubtext;
    public RelativeLayout batteryGuaranteeMonthLayout;
    public TextView quickTagSubtext;
    public RelativeLayout rlbatteryGuaranteeKmLayout;
    public TextView consumptionValue;
    public RelativeLayout chargingTypeLayout;
    public TextView electricConsumptionValue;
    public RelativeLayout chargingPowerLayout;
    public TextView accelerationValue;
    public RelativeLayout electricRangeLayout;
    public TextView firstRegistrationValue;
    public TextView regionLabel;
    public TextView curbWeightValue;
    public TextView municipalityValue;
    public TextView towWeightValue;
    public TextView areaValue;
    public TextView torqueValue;
    public TextView townText;
    public TextView engineModelValue;
    public TextView engineModelSubtext;
    public TextView searchId;
    /**
     * Set in initViews; its checked state is toggled both by the switch itself and by the caption
     * text next to it.
     */
    public Switch withBrakesSwitch;
    public LinearLayout filterLayout;
    public LinearLayout basicFilters;
    public TextView clearText;
    public TextView vehicleTypeLabel;
    public TextView countButton;
    public TextView quickTagLabel;
    public LinearLayout shareVehicleLayout;
    public TextView makeModelLabel;
    public LinearLayout technicalInfoTagLayout;
    public TextView bodyTypeValue;
    public LinearLayout firstSectionTagLayout;
    public TextView fuelValue;
    public LinearLayout colorTagLayout;
    public TextView gearValue;
    public TextView emissionValue;
    public View internetView;
    public TextView freeSearchSubtext;
    public TextView extraFilterValue;
    public TextView freeSearchValue;
    public TextView colorValue;
    public TextView priceLabel;
    public TextView topSpeedValue;
    public TextView modelYearLabel;
    public TextView topSpeedSubtext;
    public TextView modelLabel;
    public TextView engineSizeValue;
    public TextView previousSearchButton;
    public TextView modelSubtext;
    public TextView mileageLabel;
    public TextView tvRoadType;
    public TextView batteryCapacityValue;
    public TextView sellerSubtext;
    public TextView maximumChargingPowerValue;
    public TextView powerSubtext;
    public RelativeLayout modelLayout;
    public TextView batteryGuaranteeMonthValue;
    public TextView personCountSubtext;
    public RelativeLayout engineSizeLayout;
    public TextView batteryGuaranteeKmValue;
    public TextView doorCountSubtext;
    public RelativeLayout consumptionLayout;
    public TextView chargingTypeValue;
    public TextView curbWeightSubtext;

    // Each filter's subtext view carries its title and request keys as a JSON tag.
    public final void initViews()
    {
        // Call this only after the content view is set, because findViewById returns null before
        // that and the first setOnClickListener would throw NullPointerException. Every cast in
        // this method must match the widget type declared in the layout. A mismatch throws
        // ClassCastException and leaves the fields assigned later in the method null.
        shareVehicleLayout = (LinearLayout) findViewById(R.id.llShareYourVehical);
        ImageView shareYourVehical = (ImageView) findViewById(R.id.imgShareYourVehical);
        shareYourVehical.setOnClickListener(this);

        adContainer = (LinearLayout) findViewById(R.id.llCustomBanner);
        adLayout = (LinearLayout) findViewById(R.id.llsearchDSAMainsection);
        dsaLayout = (LinearLayout) findViewById(R.id.llDSAinfo);
        batteryCapacityLayout = (RelativeLayout)findViewById(R.id.rlbatterycapacity);
        maximumChargingPowerLayout = (RelativeLayout)findViewById(R.id.rlMaximumChargingPower);
        batteryGuaranteeMonthLayout = (RelativeLayout)findViewById(R.id.rlbatteryGuaranteeMonth);
        rlbatteryGuaranteeKmLayout = (RelativeLayout)findViewById(R.id.rlbatteryGuaranteeKm);
        electricConsumptionLayout =  (RelativeLayout)findViewById(R.id.rlElectricConsumption);
        electricRangeLayout =(RelativeLayout) findViewById(R.id.rlelectricRange);
        filterContainer = (LinearLayout) findViewById(R.id.fullAdvSrcLayout);
        previousSearchButton = (TextView) findViewById(R.id.txtPrviSrch);
        previousSearchButton.setOnClickListener(this);
        clearText = (TextView) findViewById(R.id.txtclr);
        // The text, typeface and 14 sp size are set in code, so they override whatever the layout
        // gives this view.
        clearText.setText(getResources().getString(R.string.tyhhaku));
        clearText.setTypeface(Utility.fontTypeface);
        clearText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        clearText.setOnClickListener(this);
        withBrakesSwitch = (Switch) findViewById(R.id.swtWithbrakes);

        // Tapping the caption flips the switch from its current state, so the caption and the
        // switch behave as one control.
        findViewById(R.id.txtWithbrakes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                withBrakesSwitch.setChecked(!withBrakesSwitch.isChecked());
            }
        });
        // The listener body is empty, so a change of the switch does nothing at the moment it
        // happens.
        checkedChangeListener =  new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean isCheck) {
            }
        };
        withBrakesSwitch.setOnCheckedChangeListener(checkedChangeListener);

        technicalInfoTagLayout = (LinearLayout) findViewById(R.id.llTechnicalInformationTag);
        firstSectionTagLayout = (LinearLayout) findViewById(R.id.llFirstSectionTag);
        colorTagLayout = (LinearLayout) findViewById(R.id.llvariTag);
        internetView = findViewById(R.id.internet);
        ((LinearLayout) findViewById(R.id.linear)).requestFocus();
        // Together with the focus request on the root layout just above, this keeps the soft
        // keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((Button) findViewById(R.id.btncountlbl)).setOnClickListener(this);

        searchId = (TextView) findViewById(R.id.searchid);
        searchId.setTypeface(Utility.fontTypeface);
        searchId.setOnClickListener(this);

        modelLayout = (RelativeLayout) findViewById(R.id.rlmaliview);

        vehicleTypeLabel = (TextView) findViewById(R.id.tyyppi);
        vehicleTypeLabel.setTypeface(Utility.fontTypeface);
        vehicleTypeLabel.setOnClickListener(this);

        vehicleTypeSubtext = (TextView) findViewById(R.id.tyysubtxt);
        vehicleTypeSubtext.setTypeface(Utility.fontTypeface);

        filterLayout = (LinearLayout) findViewById(R.id.tekniset_more);
        basicFilters = (LinearLayout) findViewById(R.id.tekniset_nomore);
        basicFilters.setOnClickListener(this);

        // A new JSONObject is built before each setTag. setTag stores the object reference, so
        // reusing one object would make each later put also change the tags of views set earlier.
        // Four tag shapes appear in this method. List tags hold title, apikeyname and jArrayKey.
        // Range tags hold keymin, keymax, title and usually apikeyname. Date tags hold month, year
        // and title. Object tags hold title and jObjectkey.
        JSONObject jObjectParams = new JSONObject();
        try {
            // With a String key and a String value, put does not throw. The only failure these
            // blocks can see is getString not finding the resource. If that happens, the tag is
            // still set with whatever keys were added before the failure.
            jObjectParams.put("title", this.getResources().getString(R.string.auton));
            jObjectParams.put("apikeyname", "vehicleType");
            jObjectParams.put("jArrayKey", "vehicleType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        vehicleTypeSubtext.setTag(jObjectParams);

        quickTagLabel = (TextView) findViewById(R.id.quicktxt);
        quickTagLabel.setTypeface(Utility.fontTypeface);
        quickTagLabel.setOnClickListener(this);

        quickTagSubtext = (TextView) findViewById(R.id.quicksubtxt);
        quickTagSubtext.setTypeface(Utility.fontTypeface);

        // The quick tag row carries both jArrayKey and jObjectkey, so its tag fits both the list
        // shape and the object shape.
        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("title", this.getResources().getString(R.string.quicktaghdr));
            jObjectParams.put("apikeyname", "tag");
            jObjectParams.put("jArrayKey", "tags");
            jObjectParams.put("jObjectkey", "tags");
        } catch (Exception e) {
            e.printStackTrace();
        }
        quickTagSubtext.setTag(jObjectParams);

        makeModelLabel = (TextView) findViewById(R.id.merkki);
        makeModelLabel.setTypeface(Utility.fontTypeface);
        makeModelLabel.setOnClickListener(this);

        makeSubtext = (TextView) findViewById(R.id.mersubtxt);
        makeSubtext.setTypeface(Utility.fontTypeface);

        modelLabel = (TextView) findViewById(R.id.malli);
        modelLabel.setTypeface(Utility.fontTypeface);
        modelLabel.setOnClickListener(this);

        // modelSubtext is looked up without setTypeface or a tag, so it keeps the layout's font
        // and has no tag from this method.
        modelSubtext = (TextView) findViewById(R.id.mallitxt);

        ((LinearLayout) findViewById(R.id.llGotoSrchAgts)).setOnClickListener(this);

        bodyTypeValue = (TextView) findViewById(R.id.korimalli);
        bodyTypeValue.setTypeface(Utility.fontTypeface);
        bodyTypeValue.setOnClickListener(this);

        bodyTypeSubtext = (TextView) findViewById(R.id.korsubtxt);
        bodyTypeSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("title", this.getResources().getString(R.string.korimalli));
            jObjectParams.put("apikeyname", "bodyType");
            jObjectParams.put("jArrayKey", "bodyType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        bodyTypeSubtext.setTag(jObjectParams);

        fuelValue = (TextView) findViewById(R.id.polttoaine);
        fuelValue.setTypeface(Utility.fontTypeface);
        fuelValue.setOnClickListener(this);

        fuelSubtext = (TextView) findViewById(R.id.polsubtxt);
        fuelSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("title", this.getResources().getString(R.string.fuellabel));
            jObjectParams.put("apikeyname", "fuelType");
            jObjectParams.put("jArrayKey", "fuelType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        fuelSubtext.setTag(jObjectParams);

        gearValue = (TextView) findViewById(R.id.vaihteisto);
        gearValue.setTypeface(Utility.fontTypeface);
        gearValue.setOnClickListener(this);

        gearSubtext = (TextView) findViewById(R.id.vaisubtxt);
        gearSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("title", this.getResources().getString(R.string.vaihteisto));
            jObjectParams.put("apikeyname", "gearType");
            jObjectParams.put("jArrayKey", "gearType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        gearSubtext.setTag(jObjectParams);

        priceLabel = (TextView) findViewById(R.id.hinta);
        priceLabel.setTypeface(Utility.fontTypeface);
        priceLabel.setOnClickListener(this);

        // priceSubtext also gets no typeface and no tag here, unlike its label just above.
        priceSubtext = (TextView) findViewById(R.id.hinsubtxt);

        modelYearLabel = (TextView) findViewById(R.id.vuosimalli);
        modelYearLabel.setTypeface(Utility.fontTypeface);
        modelYearLabel.setOnClickListener(this);


        modelYearSubtext = (TextView) findViewById(R.id.vuosubtxt);
        modelYearSubtext.setTypeface(Utility.fontTypeface);

        // Range tag example: model year uses yearFrom and yearTo as the two bound parameter names,
        // with mfgYear as apikeyname.
        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "yearFrom");
            jObjectParams.put("keymax", "yearTo");
            jObjectParams.put("title", this.getResources().getString(R.string.vuosimalli));
            jObjectParams.put("apikeyname", "mfgYear");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        modelYearSubtext.setTag(jObjectParams);

        engineSizeLayout =  (RelativeLayout)findViewById(R.id.rlEngineSize);
        engineSizeValue = (TextView) findViewById(R.id.moottorin);
        engineSizeValue.setTypeface(Utility.fontTypeface);
        engineSizeValue.setOnClickListener(this);

        engineSizeSubtext = (TextView) findViewById(R.id.moosubtxt);
        engineSizeSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "engineSizeFrom");
            jObjectParams.put("keymax", "engineSizeTo");
            jObjectParams.put("title", this.getResources().getString(R.string.moottorin));
            jObjectParams.put("apikeyname", "engineSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        engineSizeSubtext.setTag(jObjectParams);

        mileageLabel = (TextView) findViewById(R.id.mittarilukema);
        mileageLabel.setTypeface(Utility.fontTypeface);
        mileageLabel.setOnClickListener(this);

        mileageSubtext = (TextView) findViewById(R.id.mitsubtxt);
        mileageSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "kilometersFrom");
            jObjectParams.put("keymax", "kilometersTo");
            jObjectParams.put("title", this.getResources().getString(R.string.mittarilukema));
            jObjectParams.put("apikeyname", "kilometers");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mileageSubtext.setTag(jObjectParams);

        //battery capacity
        batteryCapacityValue = (TextView) findViewById(R.id.batterycapacity);
        batteryCapacityValue.setTypeface(Utility.fontTypeface);
        batteryCapacityValue.setOnClickListener(this);

        batteryCapacitySubtext = (TextView) findViewById(R.id.batterycapacitytxt);
        batteryCapacitySubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "batteryCapacityFrom");
            jObjectParams.put("keymax", "batteryCapacityTo");
            jObjectParams.put("title", this.getResources().getString(R.string.batterycapacity));
            jObjectParams.put("apikeyname", "batteryCapacity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        batteryCapacitySubtext.setTag(jObjectParams);

        //charging type
        chargingTypeLayout =  (RelativeLayout)findViewById(R.id.rlChargingType);
        chargingTypeValue = (TextView) findViewById(R.id.tvChargingType);
        chargingTypeValue.setTypeface(Utility.fontTypeface);
        chargingTypeValue.setOnClickListener(this);

        chargingTypeSubtext = (TextView) findViewById(R.id.chargingTypesubtxt);
        chargingTypeSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("title", this.getResources().getString(R.string.lataustyyppi));
            jObjectParams.put("apikeyname", "chargingType");
            jObjectParams.put("jArrayKey", "chargingType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        chargingTypeSubtext.setTag(jObjectParams);

        //Charging Power
        chargingPowerLayout =(RelativeLayout)findViewById(R.id.rlChargingPower);
        chargingPowerValue = (TextView) findViewById(R.id.tvChargingPower);
        chargingPowerValue.setTypeface(Utility.fontTypeface);
        chargingPowerValue.setOnClickListener(this);

        chargingPowerSubtext = (TextView) findViewById(R.id.chargingPowertxt);
        chargingPowerSubtext.setTypeface(Utility.fontTypeface);

        // Besides the two bounds, this range tag adds a "unit" key set to chargingPower. Here
        // title is put last, after the other keys.
        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "chargingPowerFrom");
            jObjectParams.put("keymax", "chargingPowerTo");
            jObjectParams.put("unit", "chargingPower");
            jObjectParams.put("apikeyname", "chargingPower");
            jObjectParams.put("title", this.getResources().getString(R.string.latausteho));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chargingPowerSubtext.setTag(jObjectParams);

        TextView electricRangeValue = (TextView) findViewById(R.id.electricRange);
        electricRangeValue.setTypeface(Utility.fontTypeface);
        // For electric range the whole row layout takes the click, not the text view. The text
        // view stays a local variable and is only used to set the typeface.
        electricRangeLayout.setOnClickListener(this);

        // The tag goes on electricRangeSubtext, which is a field, while the label it pairs with
        // stays local.
        electricRangeSubtext = (TextView) findViewById(R.id.electricRangetxt);
        electricRangeSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "electricRangeFrom");
            jObjectParams.put("keymax", "electricRangeTo");
            jObjectParams.put("title", this.getResources().getString(R.string.electricrange));
            jObjectParams.put("apikeyname", "electricRange");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        electricRangeSubtext.setTag(jObjectParams);

        //free text

        freeSearchValue = (TextView) findViewById(R.id.tvfreeEdtSearchText);
        freeSearchValue.setTypeface(Utility.fontTypeface);
        freeSearchValue.setOnClickListener(this);

        // freeSearchSubtext and engineModelSubtext are looked up without typeface or tag, so they
        // keep the layout's styling.
        freeSearchSubtext = (TextView) findViewById(R.id.tvfreeEdtSearchTexttxt);
        engineModelValue = (TextView) findViewById(R.id.engineModel);
        engineModelValue.setTypeface(Utility.fontTypeface);
        engineModelValue.setOnClickListener(this);

        engineModelSubtext = (TextView) findViewById(R.id.engineModeltxt);

        regionLabel = (TextView) findViewById(R.id.maakunta);
        regionLabel.setTypeface(Utility.fontTypeface);
        regionLabel.setOnClickListener(this);

        // This subtext starts with the def_country string, so the area row shows a value before
        // the user picks anything.
        areaValue = (TextView) findViewById(R.id.maasubtxt);
        areaValue.setTypeface(Utility.fontTypeface);
        areaValue.setText(getResources().getString(R.string.def_country));

        municipalityValue = (TextView) findViewById(R.id.kunta);
        municipalityValue.setTypeface(Utility.fontTypeface);
        municipalityValue.setOnClickListener(this);

        townText = (TextView) findViewById(R.id.kunsubtxt);
        townText.setTypeface(Utility.fontTypeface);

        extraFilterValue = (TextView) findViewById(R.id.lissaTwo);
        extraFilterValue.setTypeface(Utility.fontTypeface);
        extraFilterValue.setOnClickListener(this);

        extraFilterSubtext = (TextView) findViewById(R.id.lissatwosubtxt);
        extraFilterSubtext.setTypeface(Utility.fontTypeface);

        countButton = (TextView) findViewById(R.id.btncount);
        countButton.setOnClickListener(this);
        // This focus request runs after the one on the root layout, so focus ends on the count
        // button as long as that view is focusable.
        countButton.requestFocus();

        TextView roadWorthyLabel = (TextView) findViewById(R.id.tiel);
        RelativeLayout tLayout = (RelativeLayout) findViewById(R.id.rlTiel);
        // The road-worthy row takes clicks on its RelativeLayout, and the tag sits on tvRoadType.
        tLayout.setOnClickListener(this);
        tvRoadType = (TextView) findViewById(R.id.tielsubtxt);

        // Object tag: only title and jObjectkey, with no apikeyname. The seller and sort rows use
        // the same shape with their own jObjectkey values.
        JSONObject jObjectParams1 = new JSONObject();
        try {
            jObjectParams1.put("title", this.getResources().getString(R.string.tiel));
            jObjectParams1.put("jObjectkey", "roadWorthy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvRoadType.setTag(jObjectParams1);

        ((TextView) findViewById(R.id.myyja)).setOnClickListener(this);

        sellerSubtext = (TextView) findViewById(R.id.myyjsubtxt);
        sellerSubtext.setTypeface(Utility.fontTypeface);

        // A separate variable from jObjectParams, holding a new object, so the road-worthy tag set
        // above is not touched.
        JSONObject jObjectParams2 = new JSONObject();
        try {
            jObjectParams2.put("title", this.getResources().getString(R.string.myyja));
            jObjectParams2.put("jObjectkey", "postedBy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sellerSubtext.setTag(jObjectParams2);

        ((TextView) findViewById(R.id.teho)).setOnClickListener(this);

        powerSubtext = (TextView) findViewById(R.id.tehosubtxt);
        powerSubtext.setTypeface(Utility.fontTypeface);

        // Power range tag. It has keymin, keymax, a unit key powerUnitIsKw and title, and no
        // apikeyname.
        JSONObject jObjectParams3 = new JSONObject();
        try {
            jObjectParams3.put("keymin", "powerFrom");
            jObjectParams3.put("keymax", "powerTo");
            jObjectParams3.put("unit", "powerUnitIsKw");
            jObjectParams3.put("title", this.getResources().getString(R.string.teho));
        } catch (Exception e) {
            e.printStackTrace();
        }
        powerSubtext.setTag(jObjectParams3);

        // Like the other range rows, the label handles clicks and the subtext holds the bound
        // names.
        maximumChargingPowerValue = (TextView) findViewById(R.id.tvMaximumChargingPower);
        maximumChargingPowerValue.setTypeface(Utility.fontTypeface);
        maximumChargingPowerValue.setOnClickListener(this);

        maximumChargingPowerSubtext = (TextView) findViewById(R.id.maximumChargingPowersubtxt);
        maximumChargingPowerSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "maximumChargingPowerFrom");
            jObjectParams.put("keymax", "maximumChargingPowerTo");
            jObjectParams.put("title", this.getResources().getString(R.string.maximum_charging_power));
            jObjectParams.put("apikeyname", "maximumChargingPower");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        maximumChargingPowerSubtext.setTag(jObjectParams);

        batteryGuaranteeMonthValue = (TextView) findViewById(R.id.tvbatteryGuaranteeMonth);
        batteryGuaranteeMonthValue.setTypeface(Utility.fontTypeface);
        batteryGuaranteeMonthValue.setOnClickListener(this);

        batteryGuaranteeMonthSubtext = (TextView) findViewById(R.id.batteryGuaranteeMonthsubtxt);
        batteryGuaranteeMonthSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "batteryGuaranteeMonthFrom");
            jObjectParams.put("keymax", "batteryGuaranteeMonthTo");
            jObjectParams.put("title", this.getResources().getString(R.string.battery_guarantee_kk));
            jObjectParams.put("apikeyname", "batteryGuaranteeMonth");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        batteryGuaranteeMonthSubtext.setTag(jObjectParams);
        // The battery guarantee km label and subtext follow the month pair above. The month tag is
        // already set, so reusing jObjectParams from here on does not affect it.
        batteryGuaranteeKmValue = (TextView) findViewById(R.id.tvbatteryGuaranteeKm);
        batteryGuaranteeKmValue.setTypeface(Utility.fontTypeface);
        batteryGuaranteeKmValue.setOnClickListener(this);

        batteryGuaranteeKmSubtext = (TextView) findViewById(R.id.batteryGuaranteeKmsubtxt);
        batteryGuaranteeKmSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "batteryGuaranteeKmFrom");
            jObjectParams.put("keymax", "batteryGuaranteeKmTo");
            jObjectParams.put("title", this.getResources().getString(R.string.battery_guarantee_km));
            // The apikeyname value is written in lower case, while its bound names are camel case.
            // JSON string values are compared exactly, so the spelling matters to any code that
            // reads it.
            jObjectParams.put("apikeyname", "batteryguaranteekm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        batteryGuaranteeKmSubtext.setTag(jObjectParams);

        ((TextView) findViewById(R.id.henkilom)).setOnClickListener(this);

        // Seat count range: the bounds are seatsFrom and seatsTo, while apikeyname is noOfPersons,
        // so the two kinds of key differ for this row.
        personCountSubtext = (TextView) findViewById(R.id.henkilosubtxt);
        personCountSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "seatsFrom");
            jObjectParams.put("keymax", "seatsTo");
            jObjectParams.put("title", this.getResources().getString(R.string.henkilomaara));
            jObjectParams.put("apikeyname", "noOfPersons");
        } catch (Exception e) {
            e.printStackTrace();
        }
        personCountSubtext.setTag(jObjectParams);

        ((TextView) findViewById(R.id.ovine)).setOnClickListener(this);

        // Door count range: the bounds are doorsFrom and doorsTo, with apikeyname noOfDoors.
        doorCountSubtext = (TextView) findViewById(R.id.ovinesubtxt);
        doorCountSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "doorsFrom");
            jObjectParams.put("keymax", "doorsTo");
            jObjectParams.put("title", this.getResources().getString(R.string.ovine));
            jObjectParams.put("apikeyname", "noOfDoors");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doorCountSubtext.setTag(jObjectParams);

        ((TextView) findViewById(R.id.katsastettu)).setOnClickListener(this);

        inspectionSubtext = (TextView) findViewById(R.id.katsassubtxt);
        inspectionSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            // Date tag example: inspection uses lastInspectionMonth and lastInspectionYear as the
            // two parameter names. This shape has no keymin or keymax.
            jObjectParams.put("month", "lastInspectionMonth");
            jObjectParams.put("year", "lastInspectionYear");
            jObjectParams.put("title", this.getResources().getString(R.string.katsastettu));
        } catch (Exception e) {
            e.printStackTrace();
        }
        inspectionSubtext.setTag(jObjectParams);

        ((TextView) findViewById(R.id.vetotapa)).setOnClickListener(this);

        driveTypeSubtext = (TextView) findViewById(R.id.vetosubtxt);
        driveTypeSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("title", this.getResources().getString(R.string.vetotapa));
            jObjectParams.put("apikeyname", "driveType");
            jObjectParams.put("jArrayKey", "driveType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        driveTypeSubtext.setTag(jObjectParams);

        ((TextView) findViewById(R.id.ohjaus)).setOnClickListener(this);

        steeringSubtext = (TextView) findViewById(R.id.ohjaussubtxt);
        steeringSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            // The steering tag is the only one in this method with reqStrVal, set to the boolean
            // true and not a string.
            jObjectParams.put("title", this.getResources().getString(R.string.ohjauslaite));
            jObjectParams.put("apikeyname", "steeringWheelLeft");
            jObjectParams.put("jArrayKey", "steeringWheelLeft");
            jObjectParams.put("reqStrVal", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        steeringSubtext.setTag(jObjectParams);

        consumptionLayout =  (RelativeLayout)findViewById(R.id.Rlkulutus);
        consumptionValue = (TextView) findViewById(R.id.kulutus);
        consumptionValue.setTypeface(Utility.fontTypeface);
        consumptionValue.setOnClickListener(this);

        consumptionSubtext = (TextView) findViewById(R.id.kulutustxt);
        consumptionSubtext.setTypeface(Utility.fontTypeface);

        // Consumption range tag. Its unit key is consumptionPlace, and it has no apikeyname.
        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "consumptionFrom");
            jObjectParams.put("keymax", "consumptionTo");
            jObjectParams.put("unit", "consumptionPlace");
            jObjectParams.put("title", this.getResources().getString(R.string.kulutustxt));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        consumptionSubtext.setTag(jObjectParams);

        //Electric Consumption
        electricConsumptionValue = (TextView) findViewById(R.id.tvElectricConsumption);
        electricConsumptionValue.setTypeface(Utility.fontTypeface);
        electricConsumptionValue.setOnClickListener(this);

        electricConsumptionSubtext = (TextView) findViewById(R.id.ElectricConsumptionsubtxt);
        electricConsumptionSubtext.setTypeface(Utility.fontTypeface);

        // jObjectParams3 is pointed at a new object before the electric consumption keys are put.
        // Because the power tag already holds the earlier object, the power tag keeps its own
        // keys.
        jObjectParams3 = new JSONObject();
        try {
            jObjectParams3.put("keymin", "electricConsumptionFrom");
            jObjectParams3.put("keymax", "electricConsumptionTo");
            // The unit key here is electricConsumption. Like power and consumption, this tag has
            // no apikeyname.
            jObjectParams3.put("unit", "electricConsumption");
            jObjectParams3.put("title", this.getResources().getString(R.string.electric_consumption));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        electricConsumptionSubtext.setTag(jObjectParams3);

        emissionLayout =(RelativeLayout)findViewById(R.id.Rlc02paastot);
        emissionValue =(TextView) findViewById(R.id.c02paastot);
        emissionValue.setTypeface(Utility.fontTypeface);
        emissionValue.setOnClickListener(this);

        co2EmissionSubtext = (TextView) findViewById(R.id.c02paastottxt);
        co2EmissionSubtext.setTypeface(Utility.fontTypeface);

        // From here to top speed, each row uses the range shape with an apikeyname, except first
        // registration, which uses the date shape.
        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "co2EmissionFrom");
            jObjectParams.put("keymax", "co2EmissionTo");
            jObjectParams.put("title", this.getResources().getString(R.string.c02paastottxt));
            jObjectParams.put("apikeyname", "co2Emission");
        } catch (Exception e) {
            e.printStackTrace();
        }
        co2EmissionSubtext.setTag(jObjectParams);

        curbWeightValue = (TextView) findViewById(R.id.Omamassa);
        curbWeightValue.setTypeface(Utility.fontTypeface);
        curbWeightValue.setOnClickListener(this);

        curbWeightSubtext = (TextView) findViewById(R.id.Omamassatxt);
        curbWeightSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "curbWeightFrom");
            jObjectParams.put("keymax", "curbWeightTo");
            jObjectParams.put("title", this.getResources().getString(R.string.curbweight));
            jObjectParams.put("apikeyname", "curbWeight");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        curbWeightSubtext.setTag(jObjectParams);

        torqueValue =  (TextView) findViewById(R.id.vaanto);
        torqueValue.setTypeface(Utility.fontTypeface);
        torqueValue.setOnClickListener(this);

        torqueSubtext = (TextView) findViewById(R.id.vaantotxt);
        torqueSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "torqueFrom");
            jObjectParams.put("keymax", "torqueTo");
            jObjectParams.put("title",  this.getResources().getString(R.string.vaantotxt));
            jObjectParams.put("apikeyname", "torque");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        torqueSubtext.setTag(jObjectParams);

        towWeightValue =  (TextView) findViewById(R.id.vetomassaa);
        towWeightValue.setTypeface(Utility.fontTypeface);
        towWeightValue.setOnClickListener(this);

        towWeightSubtext = (TextView) findViewById(R.id.vetomassaatxt);
        towWeightSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "towWeightFrom");
            jObjectParams.put("keymax", "towWeightTo");
            jObjectParams.put("title",  this.getResources().getString(R.string.vetomassaatxt));
            jObjectParams.put("apikeyname", "towWeight");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        towWeightSubtext.setTag(jObjectParams);

        firstRegistrationValue = (TextView) findViewById(R.id.kayttoonottopaliva);
        firstRegistrationValue.setTypeface(Utility.fontTypeface);
        firstRegistrationValue.setOnClickListener(this);

        firstRegistrationSubtext = (TextView) findViewById(R.id.kayttoonottopalivatxt);
        firstRegistrationSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            // Date tag for first registration: firstRegistrationMonth and firstRegistrationYear,
            // without an apikeyname.
            jObjectParams.put("month", "firstRegistrationMonth");
            jObjectParams.put("year", "firstRegistrationYear");
            jObjectParams.put("title", this.getResources().getString(R.string.kayttoonottopalivatxt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstRegistrationSubtext.setTag(jObjectParams);

        accelerationValue = (TextView) findViewById(R.id.kiihtyvyys);
        accelerationValue.setTypeface(Utility.fontTypeface);
        accelerationValue.setOnClickListener(this);

        accelerationSubtext = (TextView) findViewById(R.id.kiihtyvyystxt);
        accelerationSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "accelerationFrom");
            jObjectParams.put("keymax", "accelerationTo");
            jObjectParams.put("title", this.getResources().getString(R.string.kiihtyvyystxt));
            jObjectParams.put("apikeyname", "acceleration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        accelerationSubtext.setTag(jObjectParams);

        topSpeedValue = (TextView) findViewById(R.id.huippuno);
        topSpeedValue.setTypeface(Utility.fontTypeface);
        topSpeedValue.setOnClickListener(this);

        topSpeedSubtext = (TextView) findViewById(R.id.huippunotxt);
        topSpeedSubtext.setTypeface(Utility.fontTypeface);

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "topSpeedFrom");
            jObjectParams.put("keymax", "topSpeedTo");
            jObjectParams.put("title", this.getResources().getString(R.string.lblhuippuno));
            jObjectParams.put("apikeyname", "topSpeed");
        } catch (Exception e) {
            e.printStackTrace();
        }
        topSpeedSubtext.setTag(jObjectParams);

        colorValue = (TextView) findViewById(R.id.vari);
        colorValue.setTypeface(Utility.fontTypeface);
        colorValue.setOnClickListener(this);

        // colorSubtext gets a typeface but no tag in this method.
        colorSubtext = (TextView) findViewById(R.id.varisubtxt);
        colorSubtext.setTypeface(Utility.fontTypeface);

        advancedOptionsValue = (TextView) findViewById(R.id.tvadvanceopt);
        advancedOptionsValue.setTypeface(Utility.fontTypeface);
        advancedOptionsValue.setOnClickListener(this);

        // The advanced options caption stays a local variable. Only its typeface is set, and it
        // takes no clicks.
        TextView advancedOptionsText = (TextView) findViewById(R.id.tvadvanceopttxt);
        advancedOptionsText.setTypeface(Utility.fontTypeface);

        // The sort label is a local variable, and only its click listener is set. Its subtext,
        // sortText, holds the tag.
        TextView sortLabel = (TextView) findViewById(R.id.qsortlbl);
        sortLabel.setOnClickListener(this);

        sortText = (TextView) findViewById(R.id.qsortsubtxt);
        sortText.setTypeface(Utility.fontTypeface);

        // Object tag for sorting, with qsortopt as jObjectkey. It is the last tag set in
        // initViews.
        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("title", this.getResources().getString(R.string.svagtsorttitle));
            jObjectParams.put("jObjectkey", "qsortopt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sortText.setTag(jObjectParams);
    }
}
