package com.taltanix.main;
import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.appnexus.opensdk.BannerAdView;
import com.taltanix.handler.Database;
import com.taltanix.handler.InspectDlg;
import com.taltanix.handler.PowerDlg;
import com.taltanix.handler.WidthTypeAdv;
import com.taltanix.main.inbox.OnConversationListLoadedListener;
import com.taltanix.util.BaseFragmentActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.SpConsentLib;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Handles clicks for its own views through onClick, and holds the search form's widgets and filter
 * state as fields.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Assigned in the static block rather than inline, so it is not a compile-time constant: other
     * classes read it at runtime instead of copying 0 into their own code.
     */
    public static final int INITIAL_STATE;
    public TextView btnAddQuery;
    public TextView btnUpdateQuery;
    public TextView layoutSort;
    public TextView labelTextL;
    public TextView searchIdValue;
    public TextView topSpeedValue;
    public LinearLayout consentLayout;
    public TextView topSpeedSubtext;
    public TextView inspectionSubtext;
    public TextView countryText;
    public TextView townText;
    public boolean isSingleAgent;
    public TextView municipalityValue;
    public TextView areaValue;
    public boolean editSearchAgent;
    public TextView labelTextC;
    public TextView valueTextF;
    public boolean includeMakeModelFlag;
    public TextView labelTextF;
    public TextView valueTextL;
    public TextView inspectionSubtext2;
    public TextView batteryCapacityValue;
    public TextView batteryCapacitySubtext;
    public TextView advancedOptionsValue;
    public LinearLayout clearBar;
    public TextView headerTextS;
    public TextView accelerationValue;
    public Switch.OnCheckedChangeListener checkedChangeListener;
    public TextView accelerationSubtext;
    public TextView bodyTypeValue;
    public TextView bodyTypeSubtext;
    public TextView driveTypeText;
    public TextView advOptionValue;
    public TextView driveTypeSubtext;
    public RelativeLayout areaLayout;
    public LinearLayout filterLayout;
    public TextView steeringSubtext;
    public RelativeLayout emptyView;
    public LinearLayout filterLayout3;
    public TextView firstRegistrationValue;
    public RelativeLayout layoutSuiLine;
    public TextView firstRegistrationSubtext;
    public RelativeLayout regionHeader;
    public TextView chargingPowerValue;
    public RelativeLayout valainfoLayout;
    public TextView chargingPowerSubtext;
    public RelativeLayout freeMessageLayout;
    public TextView freeSearchValue;
    public RelativeLayout batteryCapacityLayout;
    public TextView consumptionSubtext;
    public RelativeLayout chargingPowerRow;
    public Dialog myDialog;
    public TextView batteryGuaranteeMonthSubtext;
    public RelativeLayout batteryRow;
    public TextView batteryGuaranteeKmSubtext;
    public TextView batteryGuaranteeKmValue;
    public TextView curbWeightValue;
    public TextView curbWeightSubtext;
    public TextView searchValue;
    public TextView freeSearchSubtext;
    public TextView gearSubtext;
    public TextView headerTextR;
    public TextView makeModelValue;
    public TextView modelValue;
    public PowerDlg powerDialog;
    public TextView engineSizeSubtext;
    public BannerAdView bannerAd;
    public Switch advancedSwitch;
    public LinearLayout engineSizeLayout;
    /**
     * Starts at 0 as a Java field default, which is also a valid first index.
     */
    public int selectedIndex;
    public LinearLayout variLayout;
    public OnConversationListLoadedListener conversationListListener;
    public Database database;
    public TextView co2EmissionSubtext;
    public RelativeLayout makeModelLayout;
    public TextView headerTextL;
    public TextView chargingTypeSubtext;
    public TextView batteryGuaranteeMonthValue;
    public LinearLayout layoutUsed;
    public TextView regionLabel;
    public LinearLayout layoutUnused;
    public TextView valueTextR;
    public LinearLayout layoutDamaged;
    public TextView modelText;
    public LinearLayout layoutInspection;
    public TextView accelerationValue2;
    public TextView clearBtn;
    public View bnr;
    public TextView tvSearch;
    public TextView editCampaign;
    public TextView fuelLabel;
    public TextView makeModelLabel;
    public TextView topSpeedLabel;
    public TextView sortLabel;
    /**
     * These flags start false as Java defaults, so each behaviour is off until set.
     */
    public boolean forcedUpdate;
    public TextView headerTextK;
    public TextView labelTextU;
    public TextView labelTextV;
    public TextView gearValue;
    public TextView fuelValue;
    public TextView fuelSubtext;
    public TextView chargingTypeValue;
    public TextView electricConsumptionValue;
    public WidthTypeAdv widthTypeDialog;
    public TextView electricRangeSubtext;
    public TextView co2EmissionValue;
    public ProgressView progressView;
    public TextView seatsValue;
    public TextView powerSubtext;
    public RelativeLayout adLayout;
    public TextView powerValue;
    public TextView engineSizeValue;
    public RelativeLayout tabHolder;
    public TextView bodyTypeText;
    public TextView variValue;
    public RelativeLayout infoBox;
    public TextView headerTextC;
    public TextView previousSearchButton;
    public InspectDlg inspectDialog;
    /**
     * Created at construction, so the search parameters are never null even before any filter is
     * chosen.
     */
    public JSONObject searchParams = new JSONObject();
    /**
     * A separate object from searchParams, so clearing filters here never alters the active
     * parameters unless entries are copied across.
     */
    public JSONObject clearedFilters = new JSONObject();
    /**
     * Raw type: elements come back as Object and must be cast by the reader.
     */
    public ArrayList allData = new ArrayList<>();
    public String lastMaxValue = "";
    public String priceMethodId = "";
    // Keys of the search parameters
    public final String[] searchKeys = {"postedBy", "status", "vehicleType", "includeMakeModel", "make", "model",
            "modelTypeName", "bodyType", "priceTo", "fuelType", "gearType", "yearTo", "engineSizeTo", "kilometersTo",
            "consumption", "electricConsumption", "co2EmissionTo", "seatsTo", "powerTo", "maximumChargingPowerTo",
            "batteryGuaranteeMonthTo", "batteryGuaranteeKmTo", "batteryCapacityTo", "chargingType", "chargingPowerTo",
            "electricRangeTo", "doorsTo", "torqueTo", "lastInspectionMonth", "curbWeightTo", "towWeightTo",
            "towWeightWithBrakes", "firstRegistrationMonth", "accelerationTo", "topSpeedTo", "driveType", "roadWorthy",
            "steeringWheelLeft", "region", "town", "country", "excludeCountry", "accessoriesCondition", "accessories",
            "color", "colorType", "vatDeduct", "taxFree", "ifWarranty", "maxDaysSinceModification", "searchText"};
    /**
     * Blank final: it must be assigned exactly once in every constructor path and cannot be
     * changed afterwards.
     */
    public final String screenName;
    /**
     * Null until assigned. Nothing here gives these IDs a default.
     */
    public String userId;
    public String editAdId;
    public String mAdUnitId;
    /**
     * Unlike searchParams, this and savedParams start as null until assigned, so reads need a null
     * check.
     */
    public JSONObject englishParams;
    public JSONObject savedParams;
    public long lastClickTime;
    public SpConsentLib consentLib;
    public boolean isConsentShown;
    /**
     * Raw maps like allData: keys and values are untyped, so a wrong cast fails only at runtime.
     */
    public HashMap domicileBean;
    public HashMap comboDomTown;
    public boolean isAlertShown;
    /**
     * These launchers are final, so they are registered once during construction. AndroidX only
     * accepts registration before the activity reaches STARTED, so it cannot be moved into a later
     * callback such as a click handler.
     */
    public final ActivityResultLauncher makeModelLauncher;
    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher regionLauncher;
    public final ActivityResultLauncher accessoriesLauncher;
    public final ActivityResultLauncher domicileLauncher;
    public final ActivityResultLauncher advanceOptionsLauncher;
    public final ActivityResultLauncher colorLauncher;
    public boolean adReady;
    /**
     * Final like the launchers, so one receiver instance lives for the whole activity and the same
     * object must be used for both registering and unregistering.
     */
    public final BroadcastReceiver connectionReceiver;

    static {
        INITIAL_STATE = 0;
    }
}
