/*
 * Drives the vehicle search form. Each filter row opens a picker, a dialog or another screen, and
 * the result is written into searchParams (the request parameters) and clearedFilters (the label
 * text per key). Some filters also write into hiddenFilters and englishParams, which travel to the
 * result screen as extras. onCreate calls initViews to bind the rows and tag them with their keys,
 * then either calls applyAllFilter("All") for a fresh search or uses loadSearch or the
 * fromActAgent path to edit a saved search agent. After most changes runSearchCounter starts a
 * searchCounter task: it copies searchParams on the main thread, calls fetchSearchCount in the
 * background and shows the newest total on the count button. Tapping that button opens
 * SearchResult and stores the search in the previous-search table, from which PreviousSearchTask
 * can restore it later.
 */
package com.taltanix.main;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.XandrAd;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvolix.taltanix.BuildConfig;
import com.garvolix.taltanix.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelveria.CMPconfig;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.taltanix.gcmcode.GCMClientManager;
import com.taltanix.handler.Database;
import com.taltanix.handler.InspectDlg;
import com.taltanix.handler.MultiCHKBoxDialog;
import com.taltanix.handler.PowerDlg;
import com.taltanix.handler.SingleChoiceListDialog;
import com.taltanix.handler.WidthTypeAdv;
import com.taltanix.main.inbox.GetConversationListTask;
import com.taltanix.main.inbox.OnConversationListLoadedListener;
import com.taltanix.main.inbox.activitys.ConversationListActivity;
import com.taltanix.models.BeanItemChoice;
import com.taltanix.models.BeanItemModeltype;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.models.BeanPreviousSearch;
import com.taltanix.models.BeanSaveSearchList;
import com.taltanix.models.FullUser;
import com.taltanix.util.AlmaLocationInfo;
import com.taltanix.util.AsyncRegIdToServer;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.GetSSLToken;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.LocalDataStoredUtil;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import userauthentication.WelcomeFragment;

@SuppressWarnings("unchecked")
public class Search extends BaseFragmentActivity implements View.OnClickListener {
    
    /**
     * Assigned 0 in the static initializer further down rather than at the declaration.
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
    public String countryText = "";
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
    public Dialog myDialog;
    public TextView batteryGuaranteeMonthSubtext;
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
    /**
     * The show filter switch.
     */
    
    public RelativeLayout engineSizeLayout;
    
    public int selectedIndex;
    public LinearLayout variLayout;
    public OnConversationListLoadedListener conversationListListener;
    /**
     * The db.
     */
    
    public Database database;
    public TextView co2EmissionSubtext;
    public RelativeLayout makeModelLayout;
    public TextView chargingTypeSubtext;
    public TextView batteryGuaranteeMonthValue;
    public LinearLayout layoutUsed;
    public TextView regionLabel;
    public LinearLayout layoutUnused;
    public TextView valueTextR;
    public LinearLayout layoutDamaged;
    public LinearLayout layoutInspection;
    public TextView accelerationValue2;
    public TextView clearBtn;
    public View bnr;
    public TextView tvSearch;
    public TextView editCampaign;
    public TextView fuelLabel;
    public TextView makeModelLabel;
    public TextView topSpeedLabel;
    
    public boolean forcedUpdate = true;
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
    public LinearLayout adLayout;
    public TextView powerValue;
    public TextView engineSizeValue;
    public RelativeLayout tabHolder;
    public TextView bodyTypeText;
    public TextView variValue;
    public RelativeLayout infoBox;
    public TextView previousSearchButton;
    public InspectDlg inspectDialog;
    
    /**
     * The live request parameters. They are sent as a query string by fetchSearchCount, passed to
     * SearchResult as search_url and saved with each previous search. Keys are the API names, such
     * as priceFrom/priceTo, and multi-choice values are JSON arrays of ids.
     */
    public JSONObject searchParams = new JSONObject();
    
    /**
     * Label text per filter key, shown in the rows and joined into the previous-search title. An
     * empty string means the filter is cleared. The object is replaced in several places:
     * onCreate, the advanced-options result and PreviousSearchTask.
     */
    public JSONObject clearedFilters = new JSONObject();
    
    /**
     * The chosen makes and models, one BeanMakeModel per make. It is rebuilt by the make/model
     * result and by loadSearch, and it is read by makeIdsToJson, modelIdsToJson and
     * getSelectedModelTypeIds.
     */
    public ArrayList<BeanMakeModel> allData = new ArrayList();
    /**
     * Raw max text from validatePriceRange, or "-1" when that field was empty. Both range dialogs
     * reset it to "" when they open.
     */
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
    
    public String screenName;
    
    public String userId;
    public String editAdId = "";
    public String mAdUnitId;
    
    /**
     * Holds the same keys as hiddenFilters, but some values come from the English extras
     * (tvsetvalEng) instead of the shown text. It is passed to SearchResult as xandrjsonEnval.
     */
    public JSONObject englishParams = new JSONObject();
    public JSONObject savedParams;
    /**
     * The time of the last search agent click.
     */
    
    public long lastClickTime = 0;
    /**
     * Set in onCreate only when the screen is opened from the splash screen. LocalClient calls it
     * to show and remove the consent view.
     */
    public SpConsentLib consentLib = null;
    public boolean isConsentShown = false;
    
    /**
     * Region id (as a String) to region name. loadSearch and the region picker result fill it, and
     * it is handed back to the town picker as beanDomicile.
     */
    public HashMap domicileBean = new HashMap();
    /**
     * Filled by the region and town picker results and by loadSearch. The region result flattens
     * its values into the town filter, skipping key 1500.
     */
    public HashMap comboDomTown = new HashMap();
    public boolean isAlertShown;
    public TextView headerText;
    public RelativeLayout chargingPowerLayout;
    public TextView tvRoadType;
    public TextView accelerationLabel;
    public TextView clearText;
    public Switch filterSwitch;
    public LinearLayout filterContainer;
    public RelativeLayout headerLayout;
    public LinearLayout optionsContainer;
    public TextView valueText;
    public TextView modelSubtext;
    public TextView titleText;
    public String emptyText = "";
    
    /**
     * Every display key with an empty label. onCreate parses it into clearedFilters, so that
     * lookups such as clearedFilters.getString("country") in onNewIntent find a key unless the
     * object has been replaced since.
     */
    public final String defaultSearchJson = "{\"status\":\"\",\"postedBy\":\"\",\"vehicleType\":\"\",\"includeMakeModel\":\"\",\"make\":\"\",\"model\":\"\",\"modelTypeName\":\"\",\"bodyType\":\"\",\"priceTo\":\"\",\"fuelType\":\"\",\"gearType\":\"\",\"yearTo\":\"\",\"engineSizeTo\":\"\",\"kilometersTo\":\"\",\"consumption\":\"\",\"electricConsumption\":\"\",\"co2EmissionTo\":\"\",\"seatsTo\":\"\",\"powerTo\":\"\",\"maximumChargingPowerTo\":\"\",\"batteryGuaranteeMonthTo\":\"\",\"batteryGuaranteeKmTo\":\"\",\"batteryCapacityTo\":\"\",\"chargingType\":\"\",\"chargingPowerTo\":\"\",\"electricRangeTo\":\"\",\"doorsTo\":\"\",\"torqueTo\":\"\",\"lastInspectionMonth\":\"\",\"curbWeightTo\":\"\",\"towWeightTo\":\"\",\"towWeightWithBrakes\":\"\",\"firstRegistrationMonth\":\"\",\"accelerationTo\":\"\",\"topSpeedTo\":\"\",\"driveType\":\"\",\"roadWorthy\":\"\",\"steeringWheelLeft\":\"\",\"region\":\"\",\"town\":\"\",\"country\":\"\",\"accessoriesCondition\":\"\",\"accessories\":\"\",\"color\":\"\",\"colorType\":\"\",\"isPriced\":\"\",\"vatDeduct\":\"\",\"taxFree\":\"\",\"ifWarranty\":\"\",\"maxDaysSinceModification\":\"\",\"searchText\":\"\"}";
    public String editAdName = "";
    /**
     * Extra filter values derived from labels (region, town, make, model) and from accessory ids
     * (airConditioning and others). It is passed to SearchResult as xandrjsonval and is not sent
     * with the count request.
     */
    public JSONObject hiddenFilters = new JSONObject();
    public RelativeLayout filterLayout2;
    public LinearLayout clearBarLayout;
    public LinearLayout sellerTypeLayout;
    public TextView ageLabel;
    public TextView labelTextJ;
    public TextView engineModelSubtext;
    public TextView labelTextK;
    public TextView fuelConsumptionValue;
    /**
     * Kept so showUpdateDialog can dismiss an earlier update dialog before building a new one.
     */
    public Dialog updateDialog;
    /**
     * The result count passed on to the search result screen.
     */
    
    public int filterMode;
    public TextView lblSearchTitle;
    public TextView valueTextS1;
    public TextView maximumChargingPowerSubtext;
    public TextView vehicleTypeSubtext;
    public TextView towWeightSubtext;
    public TextView makeSubtext;
    public TextView torqueSubtext;
    public TextView electricConsumptionSubtext;
    public LinearLayout adContainer;
    public TextView priceSubtext;
    public TextView extraFilterSubtext;
    public TextView modelYearSubtext;
    public TextView colorSubtext;
    public TextView sortText;
    public TextView mileageSubtext;
    public RelativeLayout emissionLayout;
    public LinearLayout dsaLayout;
    public RelativeLayout electricConsumptionLayout;
    public RelativeLayout maximumChargingPowerLayout;
    public RelativeLayout batteryGuaranteeMonthLayout;
    public TextView quickTagSubtext;
    public RelativeLayout rlbatteryGuaranteeKmLayout;
    public TextView consumptionValue;
    public RelativeLayout chargingTypeLayout;
    public RelativeLayout electricRangeLayout;
    public TextView towWeightValue;
    public TextView torqueValue;
    public TextView engineModelValue;
    public TextView searchId;
    
    public Switch withBrakesSwitch;
    public LinearLayout basicFilters;
    public TextView vehicleTypeLabel;
    public TextView countButton;
    public TextView quickTagLabel;
    public LinearLayout shareVehicleLayout;
    public LinearLayout technicalInfoTagLayout;
    public LinearLayout firstSectionTagLayout;
    public LinearLayout colorTagLayout;
    public TextView emissionValue;
    public View internetView;
    public TextView extraFilterValue;
    public TextView colorValue;
    public TextView priceLabel;
    public TextView modelYearLabel;
    public TextView modelLabel;
    public TextView mileageLabel;
    public TextView sellerSubtext;
    public TextView maximumChargingPowerValue;
    public RelativeLayout modelLayout;
    public TextView personCountSubtext;
    public TextView doorCountSubtext;
    public RelativeLayout consumptionLayout;
    /**
     * Guards the price dialog's back-key handler so that only the first ACTION_UP dismisses. The
     * dismiss listener resets it.
     */
    public boolean dialogOpen;
    public TextView txtGearS;
    
    public TextView txtTopS;
    public TextView txtDriveTypeS;
    public TextView txtAgeS;
    public TextView txtColorS;
    public TextView txtBodyTypS;
    public TextView txtMileageS;
    public LinearLayout lLayFilter;
    public TextView txtSearchCount;
    public RelativeLayout lLayAdType;
    public LinearLayout llClear;
    public TextView txtClearTitle;
    public View view;
    public TextView menuSearch;
    public TextView menuFilter;
    public String adStatusValue = "";
    /**
     * Keyed by String region ids; comboDomTown is keyed by Integer ids and holds "townId##townName"
     * entries.
     */
    
    public TextView colorLabel;
    public TextView canValue;
    public TextView emptyStateView;
    public TextView headerText2;
    public TextView headerText3;
    public TextView headerText4;
    public TextView headerText5;
    public TextView labelText;

    /**
     * All launchers are registered as field initializers, because registerForActivityResult must
     * be called before the activity reaches STARTED. The notification permission result is ignored
     * here.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
            }
    );

    // ActivityResult launchers
    
    public final ActivityResultLauncher<Intent> makeModelLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The make/model picker result is used only with RESULT_OK and non-null data.
                // Other outcomes leave every field unchanged and skip the count refresh.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    try {
                        
                        
                        
                        // Make and model are cleared first, so an empty selection from the picker
                        // leaves no make filter at all rather than the old one.
                        searchParams.remove("make");
                        searchParams.remove("model");
                        clearedFilters.put("make", "");
                        clearedFilters.put("model", "");

                        
                        
                        
                        // The picker returns the whole selection, which replaces allData rather
                        // than merging with it.
                        allData = (ArrayList) data.getSerializableExtra("alldata");
                        
                        // If the extra is missing, the default true marks the selection as a
                        // single agent again.
                        isSingleAgent = data.getBooleanExtra("issingelditagent", true);
                        boolean includeMakeModel = data.getBooleanExtra("includeMakeModel", true);

                        if (includeMakeModel) {
                            includeMakeModelFlag = true;
                            searchParams.put("includeMakeModel", true);
                        } else {
                            searchParams.put("includeMakeModel", false);
                            includeMakeModelFlag = false;
                        }
                        // joinMakeNames gives the display names joined with ", ", e.g. entries A
                        // and B give "A, B"; an empty list gives "".
                        String txtData = joinMakeNames(allData);
                        String txtModel = "";

                        if (allData.size() > 0) {
                            // Both id arrays are derived from allData: make ids from each entry's
                            // make, and model ids from each entry's model list.
                            searchParams.put("make", makeIdsToJson(allData));
                            searchParams.put("model", modelIdsToJson(allData));
                            txtModel = makeModelLabels(this, allData);

                            
                            
                            
                            // When Utility.isNightMode is false, the labels get a fixed prefix and
                            // hiddenFilters/englishParams are not touched. When it is true, the
                            // plain labels are stored and make/model are also written to
                            // hiddenFilters and englishParams.
                            if (!Utility.isNightMode) {
                                clearedFilters.put("make", "Poissuljetut merkit - " + txtData);
                                clearedFilters.put("model", "Poissuljetut mallit - " + txtModel);
                            } else {
                                clearedFilters.put("make", txtData);
                                clearedFilters.put("model", txtModel);

                                JSONArray modelArray;
                                try {
                                    
                                    
                                    // Collects each entry's model field, the make display name,
                                    // into a JSON array that is stored as a string.
                                    ArrayList models = new ArrayList<>();
                                    for (int i = 0; i < allData.size(); i++) {
                                        models.add(allData.get(i).model);
                                    }
                                    modelArray = new JSONArray(models);
                                } catch (Exception err) {
                                    err.printStackTrace();
                                    modelArray = new JSONArray();
                                }

                                if (modelArray.length() == 1) {
                                    
                                    hiddenFilters.put("make", modelArray + "");
                                    englishParams.put("make", modelArray + "");
                                } else {
                                    hiddenFilters.put("make", modelArray + "");
                                    englishParams.put("make", modelArray + "");
                                }

                                // Writes the model names from each entry's makeId into
                                // hiddenFilters and englishParams under "model".
                                updateModelNames(this.allData);
                            }
                        } else {
                            // With no makes left, the derived make value is dropped from both
                            // targeting objects.
                            hiddenFilters.remove("make");
                            englishParams.remove("make");
                        }

                        makeSubtext.setVisibility(View.VISIBLE);
                        makeSubtext.setText(txtData);
                        
                        // Adds a space after each colon for display, e.g. "A:X, Y" is shown as "A:
                        // X, Y".
                        modelSubtext.setText(txtModel.replace(":", ": "));

                        if (txtModel.trim().length() > 0) {
                            modelLayout.setVisibility(View.VISIBLE);
                            modelSubtext.setVisibility(View.VISIBLE);
                        } else {
                            modelLayout.setVisibility(View.GONE);
                        }

                        
                        
                        
                        // This check runs last, so with no makes the model row ends up hidden even
                        // if the block above made it visible.
                        if (txtData.equals("")) {
                            modelLayout.setVisibility(View.GONE);
                            makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
                        } else {
                            modelLayout.setVisibility(View.VISIBLE);
                            makeModelLabel.setText(getResources().getString(R.string.merkkii));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    
                    
                    // Runs even when the block above threw, so the count reflects whatever part of
                    // searchParams was updated before the failure.
                    runSearchCounter();
                }
            }
    );

    public final ActivityResultLauncher<Intent> domicileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                
                
                // RESULT_OK with null data still clears the town filter. Then only the tags at the
                // end are reset.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    searchParams.remove("town");
                    try {
                        clearedFilters.put("town", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // When the town picker asks for it through doStartDomicile, the region picker
                    // is reopened at the end of this handler.
                    boolean startDomicile = false;
                    if (data != null) {
                        try {
                            JSONArray selectedList = new JSONArray(data.getIntegerArrayListExtra("selectedList"));
                            JSONArray selectedCtryList = new JSONArray(data.getIntegerArrayListExtra("selectedCtryList"));
                            comboDomTown = (HashMap) data.getSerializableExtra("comboDomTown");
                            startDomicile = data.getBooleanExtra("doStartDomicile", false);

                            
                            
                            // Town ids are stored only when some were chosen. Otherwise the key
                            // stays removed from the step above.
                            if (selectedList.length() > 0) {
                                searchParams.put("town", selectedList);
                                clearedFilters.put("town", data.getStringExtra("tvsetval"));
                            }

                            // Country follows the picker exactly: a non-empty list replaces it and
                            // an empty list removes both the filter and its label.
                            if (selectedCtryList.length() > 0) {
                                searchParams.put("country", selectedCtryList);
                                clearedFilters.put("country", data.getStringExtra("tvsetvalCtry"));
                            } else {
                                searchParams.remove("country");
                                clearedFilters.remove("country");
                            }

                            townText.setVisibility(View.VISIBLE);
                            String region = data.getStringExtra("tvsetval");
                            String ctry = data.getStringExtra("tvsetvalCtry");

                            townText.setText(region);
                            
                            
                            // The comma is added only when both parts are present, e.g. "T1" and
                            // "C" give "T1, C", while "" and "C" give "C".
                            if (!region.isEmpty() && !ctry.isEmpty()) townText.append(", ");
                            townText.append(ctry);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Counting now is enough: the task copies searchParams synchronously when
                        // it starts, and the hidden filters set below are not part of the count
                        // request.
                        runSearchCounter();

                        try {
                            // An empty region text, or one equal to the "all" string, means no
                            // region filter for targeting.
                            if (this.areaValue.getText().toString().trim().length() == 0 ||
                                    this.areaValue.getText().toString().equalsIgnoreCase(getString(R.string.kaikki))) {
                                hiddenFilters.remove("region");
                                englishParams.remove("region");
                            } else {
                                
                                
                                
                                
                                // The shown text is wrapped in brackets and parsed as a JSON
                                // array. A text that fails to parse throws JSONException, which
                                // skips the remaining targeting updates in this try.
                                hiddenFilters.put("region", new JSONArray("[" + this.areaValue.getText().toString() + "]"));
                                englishParams.put("region", new JSONArray("[" + this.areaValue.getText().toString() + "]"));
                            }

                            if (this.townText.getText().toString().trim().length() == 0) {
                                hiddenFilters.remove("town");
                                englishParams.remove("town");
                            } else {
                                hiddenFilters.put("town", new JSONArray("[" + this.townText.getText().toString() + "]"));

                                
                                
                                
                                // The English town list comes from its own extra, which must
                                // already be JSON array text because it is not wrapped in
                                // brackets.
                                String townText = data.getStringExtra("tvsetvalEng");
                                if (townText.trim().length() > 0) {
                                    englishParams.put("town", new JSONArray(townText));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    
                    // The region row's click handler reads the tag "true" and passes
                    // enableBackForth to the region picker, so the two pickers can hand control
                    // back and forth.
                    if (startDomicile) {
                        this.regionLabel.setTag(true);
                        this.regionLabel.performClick();
                    } else {
                        this.regionLabel.setTag(false);
                        this.municipalityValue.setTag(false);
                    }
                }
            }
    );

    public final ActivityResultLauncher<Intent> regionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Every step here requires both RESULT_OK and non-null data. Anything else leaves
                // the region filter untouched.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    
                    if (data != null) {
                        searchParams.remove("region");
                        try {
                            clearedFilters.put("region", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Read from enableBackForth: when true, the town picker is opened once the
                        // region result has been applied.
                        boolean doStartDomicile = false;
                        try {
                            comboDomTown = (HashMap) data.getSerializableExtra("comboDomTown");
                            domicileBean = (HashMap) data.getSerializableExtra("beanDomicile");
                            JSONArray selectedList = new JSONArray(data.getIntegerArrayListExtra("selectedList"));
                            JSONArray selectedCtryList = new JSONArray(data.getIntegerArrayListExtra("selectedCtryList"));
                            // Each extra read here throws on absence in the steps that follow,
                            // e.g. a null tvsetval fails at isEmpty, and the catch then skips the
                            // rest of the block.
                            doStartDomicile = data.getBooleanExtra("enableBackForth", false);

                            
                            
                            
                            // With no regions and no countries chosen, the location resets to
                            // "all": the town row is hidden and town, country and excludeCountry
                            // are removed.
                            if (selectedList.length() <= 0 && selectedCtryList.length() <= 0) {
                                townText.setText("");
                                regionLabel.setText(getResources().getString(R.string.label_sijanti));
                                areaValue.setText(getString(R.string.kaikki));
                                clearedFilters.put("region", getString(R.string.kaikki));
                                findViewById(R.id.rlKunta).setVisibility(View.GONE);

                                searchParams.remove("town");
                                clearedFilters.put("town", "");
                                searchParams.remove("country");
                                searchParams.remove("excludeCountry");
                                clearedFilters.remove("excludeCountry");
                                clearedFilters.put("country", "");
                            } else {
                                // Region ids are replaced only when some were chosen. The row
                                // label is set to the location title.
                                if (selectedList.length() > 0) {
                                    searchParams.put("region", selectedList);
                                    clearedFilters.put("region", data.getStringExtra("tvsetval"));
                                    regionLabel.setText(getResources().getString(R.string.label_sijanti));
                                }

                                // The town row is shown first. The single-country case below may
                                // hide it again.
                                findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                                if (selectedCtryList.length() > 0) {
                                    
                                    
                                    
                                    // Exactly one country with id 73 becomes a plain country
                                    // filter. Any exclusion is dropped, the town row is hidden and
                                    // the town filter is removed.
                                    if (selectedCtryList.length() == 1 && selectedCtryList.getInt(0) == 73) {
                                        searchParams.put("country", selectedCtryList);
                                        clearedFilters.put("country", getResources().getString(R.string.def_country));
                                        searchParams.remove("excludeCountry");
                                        clearedFilters.remove("excludeCountry");
                                        findViewById(R.id.rlKunta).setVisibility(View.GONE);
                                        searchParams.remove("town");
                                        clearedFilters.put("town", "");

                                        regionLabel.setText(getResources().getString(R.string.label_sijanti));
                                    } else if (selectedCtryList.length() == 1 && selectedCtryList.getInt(0) == 1500) {
                                        if (searchParams.has("country")) {
                                            if (searchParams.getJSONArray("country").length() == 1 &&
                                                    searchParams.getJSONArray("country").getInt(0) == 73) {
                                                searchParams.put("excludeCountry", 73);
                                                clearedFilters.put("excludeCountry", data.getStringExtra("tvsetvalCtry"));
                                                searchParams.remove("country");
                                                clearedFilters.remove("country");
                                            }
                                        } else {
                                            searchParams.put("excludeCountry", 73);
                                            clearedFilters.put("excludeCountry", getResources().getString(R.string.lbl_outoffinland));
                                        }
                                        regionLabel.setText(getResources().getString(R.string.label_sijanti));
                                    } else {
                                        clearedFilters.put("excludeCountry", data.getStringExtra("tvsetvalCtry"));
                                        searchParams.put("excludeCountry", 73);
                                    }

                                    if (selectedList.length() == 0 && selectedCtryList.length() == 0) {
                                        searchParams.remove("country");
                                    }
                                } else {
                                    // No countries chosen: both the country and the exclusion
                                    // filters are removed.
                                    searchParams.remove("country");
                                    clearedFilters.remove("country");
                                    searchParams.remove("excludeCountry");
                                    clearedFilters.remove("excludeCountry");
                                }

                                
                                
                                
                                
                                
                                // Flattens the region-to-towns map into one list of "id##name"
                                // strings, leaving out key 1500.
                                ArrayList comboRegion = new ArrayList();
                                Set set = comboDomTown.entrySet();
                                Iterator i = set.iterator();

                                while (i.hasNext()) {
                                    Map.Entry entry = (Map.Entry) i.next();
                                    // The key is parsed from its string form, so both Integer and
                                    // String keys compare correctly.
                                    if (Integer.parseInt("" + entry.getKey()) == 1500) {
                                        continue;
                                    }
                                    comboRegion.addAll((ArrayList) entry.getValue());
                                }

                                Log.i("in mainJson", "" + comboRegion);

                                JSONArray jsonarray = new JSONArray();
                                ArrayList combotown = new ArrayList();

                                
                                for (int j = 0; j < comboRegion.size(); j++) {
                                    // Each entry is split on "##", e.g. "12##Name" gives id 12 and
                                    // name "Name". An entry without "##" throws, and the outer
                                    // catch ends the whole update.
                                    String[] coo = ((String) comboRegion.get(j)).split("##");
                                    jsonarray.put(Integer.parseInt(coo[0]));
                                    combotown.add(coo[1]);
                                }

                                
                                
                                // The town filter is rebuilt entirely from the map, so towns that
                                // no longer appear under any chosen region are dropped.
                                if (jsonarray.length() > 0) {
                                    searchParams.put("town", jsonarray);
                                } else {
                                    searchParams.remove("town");
                                    clearedFilters.put("town", "");
                                }

                                // Uses the country label already set above, so the town text shows
                                // towns and country together.
                                String countryTextString = clearedFilters.optString("country", "");

                                if (combotown.size() > 0 || countryTextString.length() > 0) {
                                    String strItem = "";
                                    if (combotown.size() > 0) {
                                        
                                        
                                        
                                        // The list's toString with the brackets stripped gives the
                                        // label, e.g. [A, B] becomes "A, B".
                                        strItem = combotown.toString();
                                        strItem = strItem.replace("[", "").replace("]", "");
                                        clearedFilters.put("town", strItem);
                                    }
                                    townText.setText(strItem);
                                    if (strItem.length() > 0 && countryTextString.length() > 0) {
                                        townText.append(", ");
                                    }
                                    if (countryTextString.length() > 0) townText.append(countryTextString);
                                } else {
                                    clearedFilters.put("town", "");
                                    clearedFilters.put("country", "");
                                    townText.setText("");
                                }

                                // Region and country texts are joined the same way as in the town
                                // result: a comma is added only when both are non-empty.
                                String region = data.getStringExtra("tvsetval");
                                String ctry = data.getStringExtra("tvsetvalCtry");

                                areaValue.setText(region);
                                if (!region.isEmpty() && !ctry.isEmpty()) areaValue.append(", ");
                                areaValue.append(ctry);
                            }
                            areaValue.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs before the targeting updates below; that is enough because the
                        // count request uses only searchParams.
                        runSearchCounter();

                        
                        
                        // The town row's click handler sees the tag "true" and passes
                        // backToDomicile and enableBackForth to the town picker.
                        if (doStartDomicile) {
                            this.municipalityValue.setTag(true);
                            this.municipalityValue.performClick();
                        } else {
                            this.municipalityValue.setTag(false);
                        }

                        try {
                            if (this.areaValue.getText().toString().trim().length() == 0 ||
                                    this.areaValue.getText().toString().equalsIgnoreCase(getString(R.string.kaikki))) {
                                hiddenFilters.remove("region");
                                englishParams.remove("region");
                            } else {
                                // The hidden copy uses the shown text wrapped as a JSON array,
                                // while englishParams uses the English extra only when it is
                                // non-blank.
                                hiddenFilters.put("region", new JSONArray("[" + this.areaValue.getText().toString() + "]"));
                                
                                
                                String regionText = data.getStringExtra("tvsetvalEng");
                                if (regionText.trim().length() > 0) {
                                    englishParams.put("region", new JSONArray(regionText));
                                }
                            }

                            if (this.townText.getText().toString().trim().length() == 0) {
                                hiddenFilters.remove("town");
                                englishParams.remove("town");
                            } else {
                                // Both targeting objects get the shown town text here, unlike the
                                // town result, which uses an English extra.
                                hiddenFilters.put("town", new JSONArray("[" + this.townText.getText().toString() + "]"));
                                englishParams.put("town", new JSONArray("[" + this.townText.getText().toString() + "]"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    );

    public final ActivityResultLauncher<Intent> accessoriesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Parses the accessory ids and their condition. These accessory ids also drive
                // four boolean targeting flags below.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    try {
                        
                        
                        JSONArray allAccessoriesArray = new JSONArray(data.getStringExtra("allAccessdata"));
                        // The AND/OR mode is stored even when no accessories are chosen.
                        searchParams.put("accessoriesCondition", data.getStringExtra("searchopt"));

                        if (allAccessoriesArray.length() > 0) {
                            searchParams.put("accessories", allAccessoriesArray);
                        } else {
                            searchParams.remove("accessories");
                        }

                        
                        
                        // The charging rows are re-evaluated here because the fuel type decides
                        // whether they apply. When they do not apply, their values are removed so
                        // hidden rows cannot filter.
                        if (hasFuelTypeFourFiveEightOrNine()) {
                            chargingTypeLayout.setVisibility(View.VISIBLE);
                            chargingPowerLayout.setVisibility(View.VISIBLE);
                        } else {
                            chargingTypeLayout.setVisibility(View.GONE);
                            chargingPowerLayout.setVisibility(View.GONE);
                            chargingTypeSubtext.setText("");
                            chargingPowerSubtext.setText("");
                            searchParams.remove("chargingType");
                            searchParams.remove("chargingPowerFrom");
                            searchParams.remove("chargingPowerTo");
                        }

                        // The literal text "null" leaves the previous subtext in place.
                        String txt = data.getStringExtra("acctxt");
                        
                        if (!txt.equalsIgnoreCase("null")) {
                            extraFilterSubtext.setText(txt);
                        }

                        
                        
                        // The label is taken from the subtext after the update, so with "null" it
                        // keeps the older text.
                        clearedFilters.put("accessories", "" + extraFilterSubtext.getText());
                        extraFilterSubtext.setVisibility(View.VISIBLE);
                        runSearchCounter();

                        
                        // Ids are compared as strings, e.g. 1007 in the array becomes "1007".
                        List<String> allItemsList = new ArrayList<>();
                        for (int i = 0; i < allAccessoriesArray.length(); i++) {
                            allItemsList.add(allAccessoriesArray.get(i) + "");
                        }

                        // Either id 1007 or id 1008 sets airConditioning, and ids 1005 or 1006 set
                        // cruiseControl, below. The flags are removed again when their ids are
                        // deselected.
                        if (allItemsList.contains("1007") || allItemsList.contains("1008")) {
                            hiddenFilters.put("airConditioning", true);
                            englishParams.put("airConditioning", true);
                        } else {
                            hiddenFilters.remove("airConditioning");
                            englishParams.remove("airConditioning");
                        }

                        if (allItemsList.contains("1005") || allItemsList.contains("1006")) {
                            hiddenFilters.put("cruiseControl", true);
                            englishParams.put("cruiseControl", true);
                        } else {
                            hiddenFilters.remove("cruiseControl");
                            englishParams.remove("cruiseControl");
                        }

                        if (allItemsList.contains("4")) {
                            hiddenFilters.put("towbar", true);
                            englishParams.put("towbar", true);
                        } else {
                            hiddenFilters.remove("towbar");
                            englishParams.remove("towbar");
                        }

                        if (allItemsList.contains("53")) {
                            hiddenFilters.put("hybridPlugin", true);
                            englishParams.put("hybridPlugin", true);
                        } else {
                            hiddenFilters.remove("hybridPlugin");
                            englishParams.remove("hybridPlugin");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
    );

    public final ActivityResultLauncher<Intent> advanceOptionsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The advanced-options screen edits the full state and returns both objects, which
                // replace the current ones.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    try {
                        
                        
                        
                        // If this parse fails, neither object changes. If only the second parse
                        // fails, searchParams is already replaced while the labels stay old.
                        this.searchParams = new JSONObject(data.getStringExtra("mainobj"));
                        this.clearedFilters = new JSONObject(data.getStringExtra("mainobjTxtValue"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runSearchCounter();
                }
            }
    );

    public final ActivityResultLauncher<Intent> colorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                
                
                // Color and colorType are cleared on any RESULT_OK. With null data nothing is set
                // back, so both filters end up removed.
                if (result.getResultCode() == RESULT_OK) {
                    searchParams.remove("color");
                    searchParams.remove("colorType");

                    Intent data = result.getData();
                    if (data != null) {
                        try {
                            // Both extras must be JSON array text. A missing extra throws and
                            // skips the labels, but the removal above has already happened.
                            JSONArray colorArray = new JSONArray(data.getStringExtra("Color"));
                            JSONArray colorTypeArray = new JSONArray(data.getStringExtra("ColorType"));
                            String colorType = data.getStringExtra("selectedcolortypename");

                            colorSubtext.setText(data.getStringExtra("ColorText"));
                            colorSubtext.setVisibility(View.VISIBLE);

                            
                            // Each array is stored only when it is non-empty, so an empty choice
                            // leaves that key removed.
                            if (colorArray.length() > 0) searchParams.put("color", colorArray);
                            if (colorTypeArray.length() > 0)
                                searchParams.put("colorType", colorTypeArray);

                            if (colorType != null && colorType.length() > 0) {
                                clearedFilters.put("colorType", colorType);
                            } else {
                                clearedFilters.put("colorType", "");
                            }

                            // The color label is taken from the subtext set above, so it matches
                            // what the row shows.
                            if (colorArray.length() > 0) {
                                
                                String colorName = "" + colorSubtext.getText().toString();
                                clearedFilters.put("color", colorName);
                            } else {
                                clearedFilters.put("color", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    runSearchCounter();
                }
            }
    );

    /**
     * Set when a banner loads and cleared in onPause, so onResume builds a fresh banner only when
     * none is showing.
     */
    public boolean adReady = false;
    /**
     * Incremented for each count request in searchCounter.onPreExecute. A reply updates the button
     * only if its requestId still equals this value.
     */
    public int latestCountRequest;

    
    /**
     * Registered in onResume and unregistered in onPause for the chatId action. Each broadcast
     * reloads the conversation list through conversationListListener.
     */
    public final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new GetConversationListTask(Search.this, conversationListListener).execute();
        }
    };

    static {
        INITIAL_STATE = 0;
    }

  /**
   * Offers two ways to submit: the dialog's positive button and the keyboard's search/done action.
   * Both end in searchByInput.
   */
  public final void showSearchIdDialog() {
    View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_searchid, null);
    TextInputEditText edtAdsId = view.findViewById(R.id.edtSearchId);

    androidx.appcompat.app.AlertDialog dialog = new MaterialAlertDialogBuilder(this)
            .setView(view)
            .setCancelable(false)
            .setTitle(R.string.rekisterinumero_id_tai_vin_numero)
            .setMessage(R.string.anna_rekisterinumero_muodossa)
            .setPositiveButton(R.string.hae, (dialog1, which) ->  {
              // The button only checks for empty text. searchByInput then checks the format
              // itself.
              String adsId = edtAdsId.getText().toString();
              if (TextUtils.isEmpty(adsId)){
                Toast.makeText(Search.this, getString(R.string.pakollinen_valitaTiedo), Toast.LENGTH_SHORT).show();
                return;
              }
              searchByInput(adsId);
            })
            .setNegativeButton(R.string.cancel, (dialog1, which) -> {
              dialog1.dismiss();
            })
            .create();
    dialog.show();
    // The keyboard action adds a stricter check: only ASCII letters and digits pass, so "ABC-123"
    // is rejected here but could pass through the button.
    edtAdsId.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
        String adsId =edtAdsId.getText().toString();
        if (TextUtils.isEmpty(adsId) || (!TextUtils.isEmpty(adsId) && (!adsId.matches("[a-zA-Z0-9]+")))){
          Toast.makeText(this, getString(R.string.pakollinen_valitaTiedo), Toast.LENGTH_SHORT).show();
          return true;
        }
        searchByInput(adsId);
        // On the keyboard path the dialog must be dismissed by hand, and the event is consumed
        // either way.
        dialog.dismiss();
        return true; // Return true to consume the event
      }
      return false; // Return false if not handled
    });
    // Set soft input mode to show the keyboard when the dialog is shown
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  //function to hide seller type layout based on user type
  public final void updateSellerLayoutVisibility() {
    // The seller-type filter is hidden for dealer accounts and while a search agent is being
    // edited. onResume calls this every time.
    if (!Utility.getUserType().equalsIgnoreCase("dealer") && !editSearchAgent) {
      sellerTypeLayout.setVisibility(View.VISIBLE);
    } else {
      sellerTypeLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Adds the unit to a value by its range key; keys not listed are returned unchanged. Most values
   * go through Utility.formatNumberWithSpaces first, e.g. a priceTo of "15000" becomes that
   * formatted number followed by " €". A mileage of exactly "0" becomes the undriven string, and
   * engine size keeps its decimals with " l" added.
   */
  public final String formatFilterValue(String key, String value, JSONObject obj) {
    switch (key) {
      case "priceFrom":
      case "priceTo":
        value = Utility.formatNumberWithSpaces(value)+" €";
        break;
      case "kilometersTo":
      case "kilometersFrom":
        if (value.equalsIgnoreCase("0")) {
          value = getResources().getString(R.string.undriven);
        }else {
          value = Utility.formatNumberWithSpaces(value)+" km";
        }
        break;
      case "chargingPowerFrom":
      case "chargingPowerTo":
      case "maximumChargingPowerTo":
      case "maximumChargingPowerFrom":
        value = Utility.formatNumberWithSpaces(value)+" kW";
        break;
      case "batteryCapacityTo":
      case "batteryCapacityFrom":
        value = Utility.formatNumberWithSpaces(value)+" kWh";
        break;
      case "powerFrom":
      case "powerTo":
        // obj is the saved search. A missing powerUnitIsKw counts as kW, and false switches the
        // unit to horsepower.
        if (obj.optBoolean("powerUnitIsKw", true)) {
          value = Utility.formatNumberWithSpaces(value)+" kW";
        }else {
          value = Utility.formatNumberWithSpaces(value)+" Hv";
        }
        break;
      case "accelerationTo":
      case "accelerationFrom":
        value = Utility.formatNumberWithSpaces(value)+" s";
        break;
      case "engineSizeTo":
      case "engineSizeFrom":
        value = value+" l";
        break;
      case "electricRangeTo":
      case "electricRangeFrom":
      case "towWeightTo":
      case "towWeightFrom":
      case "curbWeightTo":
      case "curbWeightFrom":
        value = Utility.formatNumberWithSpaces(value)+" kg";
        break;
      case "batteryGuaranteeKmTo":
      case "batteryGuaranteeKmFrom":
        value = Utility.formatNumberWithSpaces(value)+" km";
        break;
      case "batteryGuaranteeMonthTo":
      case "batteryGuaranteeMonthFrom":
        value = Utility.formatNumberWithSpaces(value)+" kk";
        break;
      case "torqueFrom":
      case "torqueTo":
        value = Utility.formatNumberWithSpaces(value)+" Nm";
        break;
      case "topSpeedTo":
      case "topSpeedFrom":
        value = Utility.formatNumberWithSpaces(value)+" km/h";
        break;
      case "co2EmissionFrom":
      case "co2EmissionTo":
        value  = Utility.formatNumberWithSpaces(value)+" g/km";
        break;
    }
    return value;
  }

  // Method to validate the user's input for minimum and maximum prices
  public static void validatePriceRange(Search obj, String priceType, String key, EditText edtMin, EditText edtMax, Dialog rangeDialog, com.rey.material.widget.TextView lblError) {
    obj.searchParams.remove(priceType);
    obj.searchParams.remove(key);
    try {
      obj.clearedFilters.put(key, "");
      obj.hiddenFilters.remove(priceType);
      obj.hiddenFilters.remove(key);
      obj.englishParams.remove(priceType);
      obj.englishParams.remove(key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The texts go into the shared fields emptyText and lastMaxValue, which the range dialogs
    // reset to "".
    obj.emptyText = edtMin.getText().toString();
    obj.lastMaxValue = edtMax.getText().toString();
    // Set default values if the text is empty
    if (TextUtils.isEmpty(obj.emptyText)) {
      // An empty field becomes -1, so the comparison below can treat a missing bound as negative.
      obj.emptyText = "-1";
    }

    if (TextUtils.isEmpty(obj.lastMaxValue)) {
      obj.lastMaxValue = "-1";
    }

    // Valid when max ≥ min, or when only min is given. Examples: min 5000 with empty max gives -1,
    // and min ≥ 0 with max < 0 is valid; empty min with max 1000 gives -1 ≤ 1000, which is valid;
    // min 2000 with max 1000 is invalid. Text that is not a number makes parseDouble throw out of
    // this method.
    boolean maxValid = Double.parseDouble(obj.lastMaxValue) >= Double.parseDouble(obj.emptyText) ||
            (Double.parseDouble(obj.emptyText) >= 0 && Double.parseDouble(obj.lastMaxValue) < 0);
    if (maxValid) {
      rangeDialog.dismiss();
    } else {
      lblError.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The second argument is shown as the title and the third as the message; the fourth is the
   * priority compared with "High".
   */
  public static void showUpdateDialog(Search obj, String priceType, String key, String force, String updateUrl ) {
    // Only one update dialog exists at a time: an earlier one is dismissed before the new one is
    // built.
    if (obj.updateDialog!=null) {
      obj.updateDialog.dismiss();
    }
    obj.forcedUpdate = true;
    SimpleDialog.Builder b = new SimpleDialog.Builder(R.style.SimpleDialogLight);
    b.message(key + "");
    b.title(priceType + "");
    b.positiveAction(MyApplication.context.getResources().getString(R.string.lblupdate));
    // The "" + force form turns null into "null", so null counts as not "High". Only a non-"High"
    // update gets the decline button.
    if (!"High".equalsIgnoreCase(""+force)) {
      b.negativeAction(MyApplication.context.getResources().getString(R.string.lblnothanks));
      obj.forcedUpdate = false;
    }
    obj.updateDialog = b.build(obj);
    obj.updateDialog.positiveActionClickListener(v -> {
      // The update button opens the store link, forced or not; declining opens nothing.
      if (updateUrl.length() > 0) {
        Utility.openUrlInBrowser(obj, updateUrl);
      }
      obj.updateDialog.dismiss();
    });
    obj.updateDialog.negativeActionClickListener(v -> {
      obj.updateDialog.dismiss();
    });
    obj.updateDialog.show();
  }

  /**
   * The count is not refreshed while the edit-agent button is visible. The thread-pool executor
   * lets several counts overlap, and latestCountRequest keeps only the newest.
   */
  public final void runSearchCounter() {
    if (findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE) {
      new searchCounter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Returns whether the current filters are the defaults that applyAllFilter sets, and shows the
   * clear link otherwise. searchCounter calls it before each count.
   */
  public final boolean isDefaultFilter() {
    boolean isNo = true;
    clearText.setVisibility(View.INVISIBLE);
    try {
      // applyAllFilter("All") puts exactly 11 keys: status, includeMakeModel, isPriced, vatDeduct,
      // taxFree, powerUnitIsKw, towWeightWithBrakes, accessoriesCondition, ifWarranty, sortOrder
      // and sortBy. Any added filter raises the count above 11. With 11 keys but no status, the
      // JSON getter throws and the catch returns true with the link hidden.
      if (searchParams.length()==11 && searchParams.getJSONArray("status").getString(0).equalsIgnoreCase("forsale") && searchParams.getString("accessoriesCondition").equalsIgnoreCase("AND")) {
        isNo = true;
      } else {
        clearText.setVisibility(View.VISIBLE);
        isNo = false;
      }

      // A second check with the same count can still differ from the defaults. Any flag switched
      // from its default, or a region or excludeCountry filter, shows the link. optBoolean
      // defaults are chosen so that a missing key counts as default.
      if(!searchParams.optBoolean("ifWarranty", false) && searchParams.optBoolean("taxFree", true) && !searchParams.optBoolean("towWeightWithBrakes", false) && searchParams.optBoolean("isPriced", true) && searchParams.optBoolean("powerUnitIsKw", true) && searchParams.optBoolean("vatDeduct", true) && searchParams.optBoolean("includeMakeModel", true) && !searchParams.has("region") && !searchParams.has("excludeCountry")) {
      }else {
        clearText.setVisibility(View.VISIBLE);
        isNo = false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isNo;
  }

  /**
   * Groups allItems by first letter and returns only the selected entries as {id, name}. A group
   * whose items are all selected collapses to its header, whose id is all the group's ids joined
   * with ", ". Names starting with "M", or shaped like z+digit+M or digit+M, all go to group "M".
   * Example: group "3" with ids 10 and 11, both selected, returns one entry {"10, 11", "3 - Sarja
   * (Kaikki)"}; if only 10 is selected, it returns {10, its name}.
   */
  public static JSONArray buildGroupedChoices(JSONArray allItems, JSONArray selectedItems) {
    List<BeanItemChoice> choiceList = new ArrayList<>();
    Map<String, String> selectedMap = new LinkedHashMap<>();

    try {
      // Selected ids become the lookup keys. A duplicate id keeps the later name, and a malformed
      // entry stops the loop at that point.
      for (int i = 0; i < selectedItems.length(); i++) {
        selectedMap.put(selectedItems.getJSONObject(i).getString("id"),
                selectedItems.getJSONObject(i).getString("name"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    HashMap<String, List<BeanItemChoice>> groupedItems = new HashMap<>();

    try {
      // A malformed entry or an empty name (charAt(0) throws) stops grouping there, and later
      // items are left out.
      for (int i = 0; i < allItems.length(); i++) {
        String itemId = allItems.getJSONObject(i).getString("id");
        String itemName = allItems.getJSONObject(i).getString("name");
        BeanItemChoice choice = new BeanItemChoice();
        choice.value = itemId;
        choice.label = itemName;

        if (itemName.startsWith("M")
                || (itemName.length() >= 3 && itemName.toLowerCase().startsWith("z")
                && Character.isDigit(itemName.charAt(1))
                && ("" + itemName.charAt(2)).equalsIgnoreCase("M"))
                || (itemName.length() >= 2 && Character.isDigit(itemName.charAt(0))
                && ("" + itemName.charAt(1)).equalsIgnoreCase("M"))) {

          if (groupedItems.containsKey("M")) {
            List<BeanItemChoice> tempList = groupedItems.get("M");
            tempList.add(choice);
            groupedItems.put("M", tempList);
          } else {
            List<BeanItemChoice> tempList = new ArrayList<>();
            tempList.add(choice);
            groupedItems.put("M", tempList);
          }
        } else {
          String firstChar = itemName.charAt(0) + "";

          if (groupedItems.containsKey(firstChar)) {
            List<BeanItemChoice> tempList = groupedItems.get(firstChar);
            tempList.add(choice);
            groupedItems.put(firstChar, tempList);
          } else {
            List<BeanItemChoice> tempList = new ArrayList<>();
            tempList.add(choice);
            groupedItems.put(firstChar, tempList);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Map<String, List<BeanItemChoice>> sortedGroupedItems = new LinkedHashMap<>();

    List<String> groupKeys = new ArrayList<>();
    for (String firstChar : groupedItems.keySet()) {
      groupKeys.add(firstChar);
    }
    // Group keys are ordered by itemComparator, and the LinkedHashMap keeps that order for
    // building the result.
    Collections.sort(groupKeys, new itemComparator());
    for (int i = 0; i < groupKeys.size(); i++) {
      sortedGroupedItems.put(groupKeys.get(i), groupedItems.get(groupKeys.get(i)));
    }

    // Process each group
    for (String firstChar : sortedGroupedItems.keySet()) {
      List<BeanItemChoice> items = sortedGroupedItems.get(firstChar);
      List<String> selectedNames = new ArrayList<>();

      // Sorts the group's list in place by id with subComparator before the headers are built.
      Collections.sort(items, new subComparator());

      boolean areAllChecked = true;

      // Marks each selected item and records every id in the group, selected or not, for the
      // header value.
      for (int i = 0; i < items.size(); i++) {
        String itemValue = items.get(i).value;

        if (!selectedMap.containsKey(itemValue)) {
          areAllChecked = false;
        } else {
          items.get(i).selected = true;
        }
        selectedNames.add(itemValue);
      }

      BeanItemChoice groupHeader = new BeanItemChoice();

      // When every item is selected, the items are unmarked so that only the header is returned
      // for that group.
      if (areAllChecked) {
        for (int i = 0; i < items.size(); i++) {
          items.get(i).selected = false;
        }
        groupHeader.selected = true;
      } else {
        groupHeader.selected = false;
      }

      groupHeader.label = firstChar + " - Sarja (Kaikki)";
      groupHeader.value = selectedNames.toString().replace("[", "").replace("]", "");
      groupHeader.enabled = true;

      choiceList.add(groupHeader);
      choiceList.addAll(items);
    }

    JSONArray result = new JSONArray();
    for (int i = 0; i < choiceList.size(); i++) {
      if (choiceList.get(i).selected) {
        JSONObject selectedObj = new JSONObject();
        try {
          selectedObj.put("id", choiceList.get(i).value);
          selectedObj.put("name", choiceList.get(i).label);
          result.put(selectedObj);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Collects every model id across all entries as integers. Each entry's getModelsJson text is
   * parsed as a JSON array and each element is trimmed before parsing, e.g. [" 12","13"] gives 12,
   * 13. A bad entry skips only the rest of that entry.
   */
  public static JSONArray modelIdsToJson(ArrayList modelList) {
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < modelList.size(); i++) {
      try {
        JSONArray jsonArray1 = new JSONArray(((BeanMakeModel)modelList.get(i)).getModelsJson());
        for (int j = 0; j < jsonArray1.length(); j++) {
          jsonArray.put(Integer.parseInt(jsonArray1.getString(j).trim()));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    return jsonArray;
  }

  /**
   * One "make:models" label per entry, joined with ", ". An empty or null makeId shows the
   * all-models string, and any other makeId is shown as is, e.g. model "A" with makeId "X, Y"
   * gives "A:X, Y". Bracket characters are stripped from the whole result, including any inside
   * names.
   */
  public static String makeModelLabels(Activity activity, ArrayList list) {
    ArrayList<String> selectedItems = new ArrayList<>();
    String allModels = activity.getResources().getString(R.string.kaikkimallit);
    for (int i = 0; i < list.size(); i++) {
      if (((BeanMakeModel)list.get(i)).makeId!=null && ((BeanMakeModel)list.get(i)).makeId.isEmpty()) {
        selectedItems.add((((BeanMakeModel)list.get(i)).model+":"+allModels));
      }else if (((BeanMakeModel)list.get(i)).makeId!=null && !((BeanMakeModel)list.get(i)).makeId.isEmpty()){
        selectedItems.add((((BeanMakeModel)list.get(i)).model+":"+((BeanMakeModel)list.get(i)).makeId));
      }else {
        selectedItems.add((((BeanMakeModel)list.get(i)).model+":"+allModels));
      }
    }
    return selectedItems.toString().replaceAll("\\[", "").toString().replaceAll("\\]", "");
  }

  /**
   * Joins each entry's display name with ", ", e.g. A and B give "A, B". Brackets inside names are
   * stripped as well.
   */
  public static String joinMakeNames(ArrayList list) {
    ArrayList selectedItems = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      selectedItems.add(((BeanMakeModel) list.get(i)).model);
    }
    return selectedItems.toString().replaceAll("\\[", "").toString().replaceAll("\\]", "");
  }

  /**
   * Each entry's make must be an integer string. Anything else throws NumberFormatException to the
   * caller.
   */
  public static JSONArray makeIdsToJson(ArrayList bManufacturer) {
    JSONArray jArr = new JSONArray();
    for (int i = 0; i < bManufacturer.size(); i++) {
      jArr.put(Integer.parseInt(((BeanMakeModel) bManufacturer.get(i)).make));
    }
    return jArr;
  }

  private static class itemComparator implements java.util.Comparator<String> {
    @Override
    public int compare(String first, String second) {
      // The "&!" evaluates both sides. When the second key is a single letter and the first
      // contains anything but letters, the first sorts earlier, e.g. "1" before "A".
      if (second.length() == 1 &! first.matches("[a-zA-Z]+") && second.matches("[a-zA-Z]+")) {
        return -2;
      }
      // A single-letter first key sorts after a key that contains anything but letters, the mirror
      // of the rule above.
      if (first.length() == 1 && first.matches("[a-zA-Z]+") && !second.matches("[a-zA-Z]+")) {
        return 2;
      }
      if (second.length() == 2 && Character.isDigit((second + "").charAt(0)) && second.substring(1).equalsIgnoreCase("MM")) {
        return -1;
      }
      // Any remaining case uses plain String order, e.g. "A" before "B".
      return first.compareTo(second);
    }
  }

  /**
   * Applies the same rules as itemComparator to the item ids (value), not to their labels.
   */
  private static class subComparator implements java.util.Comparator<BeanItemChoice> {
    @Override
    public int compare(BeanItemChoice a, BeanItemChoice b) {
      String al = a.value;
      String bl = b.value;
      if (bl.length() == 1 &! al.matches("[a-zA-Z]+") && bl.matches("[a-zA-Z]+")) {
        return -2;
      }
      if (al.length() == 1 && al.matches("[a-zA-Z]+") && !bl.matches("[a-zA-Z]+")) {
        return 2;
      }
      if (bl.length() == 2 && Character.isDigit((bl+"").charAt(0)) && bl.substring(1).equalsIgnoreCase("MM")) {
        return -1;
      }
      return al.compareTo(bl);
    }
  }

  /**
   * searchByInput uses this as its VIN-shape check: 8 to 19 characters with at least one letter
   * and one digit, e.g. "ABC12345" passes and "12345678" fails.
   */
  public static boolean isValidPassword(String password) {
    boolean hasLetter = password.matches(".*[a-zA-Z].*"); // Check if password contains at least one letter
    boolean hasNumber = password.matches(".*\\d.*"); // Check if password contains at least one number
    boolean hasMinMaxLength = password.length() >= 8 && password.length() <= 19; // Check if password meets min and max length requirements
    return hasLetter && hasNumber && hasMinMaxLength;
  }

  /**
   * Runs on the count task's background thread and always returns an object: the server reply, or
   * an empty one after an error, a failed token refresh or any status other than 200/401.
   */
  public static JSONObject fetchSearchCount(Search context, JSONObject params) throws JSONException {
    // Works on a string copy, so the additions below never reach the caller's object.
    JSONObject payload = new JSONObject("" + params);
    JSONObject jObj = new JSONObject();

    if (Utility.getAccessToken().length() == 0) {
      // An empty access token is refreshed before the request. The result of that call is not
      // checked here.
      Utility.refreshAccessToken();
    }

    String refreshTkn = Utility.getRefreshToken();

    // Logged-in users (refresh token present and user id not "0") add excludeHidden with their
    // uuid.
    if (refreshTkn.length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
      payload.put("excludeHidden", Utility.getUuid());
    }

    // When a region is set the exclusion is dropped from the request, even though searchParams
    // keeps it.
    if (params.has("region")) {
      payload.remove("excludeCountry");
    }

    String queryString = Utility.buildQueryString(payload);
    RestClient client = new RestClient(Url.carSearchCountUrl);

    try {
      client.url = client.url + queryString;
      client.fetchJsonObject();

      String responseData;
      // A 401 triggers one token refresh and one retry with a fresh client. A second 401 is not
      // retried, and its body is parsed as it stands.
      if (client.responseCode == 401) {
        // If unauthorized, refresh the access token
        boolean isTokenRefreshed = false;
        try {
          isTokenRefreshed = Utility.refreshAccessToken();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (isTokenRefreshed) {
          // If token refresh successful, retry the request
          client = new RestClient(Url.carSearchCountUrl);
          client.url = client.url + queryString;
          client.fetchJsonObject();
          responseData = client.responseBody;
        }else {
          responseData = "{}"; // Empty JSON object
        }
      } else if (client.responseCode == 200) {
        responseData = client.responseBody;
      } else {
        responseData = "{}"; // Empty JSON object
      }
      // A body that is not JSON throws here, and the catch returns the empty object created above.
      jObj = new JSONObject(responseData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.i("SearchCounter Response", "" + jObj);
    return jObj;
  }

  /**
   * Drops the fraction and groups by thousands, then turns commas into spaces, e.g. "1234567"
   * becomes "1,234,567" and then "1 234 567" where the locale groups with commas. Text that is not
   * a number throws.
   */
  public static String formatThousands(Search obj, String numberString) {
    DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
    return decimalFormat.format(Double.parseDouble(numberString)).replaceAll(",", " ");
  }

  /**
   * Logged-in users reach the page through GetSSLToken, which needs a network and otherwise shows
   * the no-internet toast. Logged-out users get the plain URL in the browser.
   */
  public static void fetchSslToken(Search context, String targetUrl) {
    try {
      if (Utility.getRefreshToken().length() > 0) {
        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
          new GetSSLToken(context, targetUrl, Url.webBaseUrl).execute();
        } else {
          Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
      } else {
        Utility.openUrlInBrowser(context, targetUrl);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

	/**
	 * Resets the form to the default search. Only "All" has an effect, and any other type leaves
	 * every field unchanged. Other keys already in searchParams are not removed here.
	 */
	public final void applyAllFilter(String type) throws JSONException {
		if (type.equalsIgnoreCase("All")) {

			tvRoadType.setText(getResources().getString(R.string.kaikki));

			clearedFilters.put("status", getString(R.string.adtype_forsale));
			withBrakesSwitch.setCheckedImmediately(false);

			// Status becomes ["forsale"], the first element that isDefaultFilter checks.
			JSONArray statusJA = new JSONArray();
			statusJA.put("forsale");
			searchParams.put("status", statusJA);
			// These nine defaults plus sortOrder and sortBy make up the 11 keys that
			// isDefaultFilter treats as the untouched state.
			searchParams.put("includeMakeModel", true);
			searchParams.put("isPriced", true);
			searchParams.put("vatDeduct", true);
			searchParams.put("taxFree", true);
			searchParams.put("powerUnitIsKw", true);
			searchParams.put("towWeightWithBrakes", false);
			searchParams.put("accessoriesCondition", "and");
			searchParams.put("ifWarranty", false);
			// Sort option is stored as "order##field"
			String userSort = Utility.getUserSortOption();
			String sortLabl = LocalDataStoredUtil.getSortLabel(this, userSort);
			sortText.setText(sortLabl);

			// The stored option is "order##field", e.g. "DESC##lastModified" gives sortOrder DESC
			// and sortBy lastModified.
			String[] sortValues = userSort.split("##");
			try {
				searchParams.put("sortOrder", sortValues[0]);
				searchParams.put("sortBy", sortValues[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			areaValue.setText(getResources().getString(R.string.kaikki));
			areaValue.setVisibility(View.VISIBLE);
			JSONArray locationJA = new JSONArray();
			locationJA.put("1");
			locationJA.put("2");

			modelLayout.setVisibility(View.GONE);
			makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
			findViewById(R.id.rlKunta).setVisibility(View.GONE);
			regionLabel.setText(getResources().getString(
				R.string.label_sijanti));
			modelLayout.setVisibility(View.GONE);
			// Sets the shared Utility.isNightMode to true. The make/model result and the model
			// picker intents read it to decide how the make/model selection is stored.
			Utility.isNightMode = true;
			// The region-to-towns map is emptied so the location pickers start with no towns.
			comboDomTown = new HashMap();
		}
	}

	/**
	 * Makes the row visible, then plays a 100 ms landing animation on it. The end callback
	 * continues the reveal of the advanced rows.
	 */
	public final void animateShowView(int viewId) {
		findViewById(viewId).setVisibility(View.VISIBLE);
		// rlKunta is shown only after the 100 ms Landing animation of modelLayout ends, so it
		// does not appear before its container has landed.
		YoYo.with(Techniques.Landing).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (viewId == R.id.rlmaliview)
					findViewById(R.id.rlKunta)
						.setVisibility(View.VISIBLE);
				// Reveals the next advanced row in turn.
				new Search$33(Search.this, viewId).onAnimationEnd(animation);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).duration(100).delay(0).playOn(
			findViewById(viewId));
	}

	/**
	 * Builds a short name from label texts, such as clearedFilters, joined with spaces: model,
	 * priceTo, yearTo and fuelType. A failure returns "".
	 */
	public final String buildSearchSummary(JSONObject userSearch) {
		try {
			String model = userSearch.optString("model");
			// With includeMakeModel false, the model label carries a prefix ending in "-", and the
			// text up to and including the first "-" is dropped.
			if (!searchParams.optBoolean("includeMakeModel", true))
				model = model.substring(model.indexOf("-") + 1, model.length());
			String priceTo = userSearch.optString("priceTo");
			// Only the text after the first ":" is kept, e.g. "Title:1000 - 5000 €" gives "1000 -
			// 5000 €". Blank values stay as they are.
			priceTo = priceTo.trim().isEmpty() ? priceTo : priceTo
				.substring(priceTo.indexOf(":") + 1, priceTo.length());
			String yearTo = userSearch.optString("yearTo");
			yearTo = yearTo.trim().isEmpty() ? yearTo : yearTo
				.substring(yearTo.indexOf(":") + 1,
					yearTo.length());
			String fuelType = userSearch.optString("fuelType");
			return model + " " + priceTo + " " + yearTo + " "
				+ fuelType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Acts only when the intent has isFromNotification. The navigate extra picks the target:
	 * favorite, searchagent, question or inboxweb, and anything else restarts this screen unless
	 * it came from the splash screen.
	 */
	public final void handleNotificationIntent() {
		if (getIntent().getBooleanExtra("isFromNotification", false)) {
			Intent intent = null;
			String id = "";
			String navigate = "";
			BeanSaveSearchList agentBean = new BeanSaveSearchList();
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				try {
					if (bundle.containsKey("navigate"))
						navigate = bundle.getString("navigate");
					if (navigate.equalsIgnoreCase("favorite")) {
						if (bundle.containsKey("adId"))
							id = bundle.getString("adId");
					} else if (navigate.equalsIgnoreCase("searchagent")) {
						// A search agent notification is turned into a BeanSaveSearchList sorted
						// by lastModified descending, with the optional date field and value.
						String agentId = "";
						if (bundle.containsKey("id"))
							agentId = bundle.getString("id");
						id = agentId;
						String agentName = "";
						if (bundle.containsKey("agentName"))
							agentName = bundle.getString("agentName");

						agentBean.sortOrder = "DESC";
						agentBean.sortBy = "lastModified";
						agentBean.name = agentName;
						agentBean.id = agentId;
						if (bundle.containsKey("dateField")) {
							agentBean.dateField = bundle.getString("dateField");
							agentBean.dateValue = bundle.getString("dateValue");
						}
					} else if (navigate.equalsIgnoreCase("question"))
						id = bundle.getString("adId");
					else if (navigate.equalsIgnoreCase("inboxweb"))
						if (bundle.containsKey("id"))
							id = bundle.getString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (navigate.equalsIgnoreCase("favorite")) {
					intent = new Intent(Search.this,
						FavMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("fullAdId", id);
					intent.putExtra("isFromNotify", true);
					intent.putExtra("goToScreen", navigate);
				} else if (navigate.equalsIgnoreCase("searchagent")) {
					intent = new Intent(Search.this,
						Savedsearch.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("isFromNotify", true);
					intent.putExtra("goToScreen", navigate);
					intent.putExtra("notifAgent", agentBean);
				} else if (navigate.equalsIgnoreCase("question")) {
					intent = new Intent(Search.this,
						OwnAdActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("fullAdId", id);
					intent.putExtra("isFromNotify", true);
					intent.putExtra("goToScreen", navigate);
					// Besides opening the ad screen, the ad id is sent as a global broadcast with
					// the question action.
					Intent questionIntent = new Intent();
					questionIntent.setAction("com.garvolix.taltanix.question");
					questionIntent.putExtra("adID", id);
					sendBroadcast(questionIntent);
				} else if (navigate.equalsIgnoreCase("inboxweb")) {
					intent = new Intent(Search.this,
						ConversationListActivity.class);
					intent.putExtra("chatId", id);
					// The chat id also goes out as a local broadcast with the chatId action, the
					// one connectionReceiver listens for while this screen is resumed.
					Intent questionIntent = new Intent();
					questionIntent.setAction("com.garvolix.taltanix.chatId");
					questionIntent.putExtra("chatId", id);
					LocalBroadcastManager.getInstance(this)
						.sendBroadcast(questionIntent);
				} else if (getIntent()
					.getBooleanExtra("FromSplashScreen", false)) {
					// A splash-screen launch with an unknown navigate value stays on this screen
					// without starting anything.
					return;
				} else {
					// The restart intent carries no isFromNotification extra, so the new instance
					// does not come back into this method.
					intent = new Intent(Search.this,
						Search.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * A VIN goes in the vin extra and anything else in fullAdId, so the ad screen can tell which
	 * lookup to make.
	 */
	public final void openCarAd(String id, boolean isVIN) {
		Intent carIntent = new Intent(this, CarAdviewSingle.class);
		if (isVIN)
			carIntent.putExtra("vin", id);
		else
			carIntent.putExtra("fullAdId", id);
		carIntent.putExtra("classname", "");
		carIntent.putExtra("imagesFrom", "Search");
		startActivity(carIntent);
	}

    // Each filter's subtext view carries its title and request keys as a JSON tag.
    public final void initViews()
    {
        // Binds every row and gives each value view a JSON tag. Multi-choice rows carry title,
        // apikeyname and jArrayKey; range rows carry keymin and keymax; date rows carry month and
        // year; single-choice rows carry jObjectkey. Must run before applyAllFilter or loadSearch,
        // which use these fields.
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
        clearText.setText(getResources().getString(R.string.tyhhaku));
        clearText.setTypeface(Utility.fontTypeface);
        clearText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        clearText.setOnClickListener(this);
        withBrakesSwitch = (Switch) findViewById(R.id.swtWithbrakes);

        // Tapping the label toggles the switch, which fires the same change listener as tapping
        // the switch itself.
        findViewById(R.id.txtWithbrakes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                withBrakesSwitch.setChecked(!withBrakesSwitch.isChecked());
            }
        });
        // The listener is kept in a field so loadSearch and onNewIntent can detach it and attach
        // it again.
        checkedChangeListener =  new Search$14(this);
        withBrakesSwitch.setOnCheckedChangeListener(checkedChangeListener);

        technicalInfoTagLayout = (LinearLayout) findViewById(R.id.llTechnicalInformationTag);
        firstSectionTagLayout = (LinearLayout) findViewById(R.id.llFirstSectionTag);
        colorTagLayout = (LinearLayout) findViewById(R.id.llvariTag);
        internetView = findViewById(R.id.internet);
        ((LinearLayout) findViewById(R.id.linear)).requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((Button) findViewById(R.id.btncountlbl)).setOnClickListener(this);

        searchId = (TextView) findViewById(R.id.searchid);
        searchId.setTypeface(Utility.fontTypeface);
        searchId.setOnClickListener(this);

        // The model row; the make/model results, loadSearch and applyAllFilter show or hide it.
        modelLayout = (RelativeLayout) findViewById(R.id.rlmaliview);

        vehicleTypeLabel = (TextView) findViewById(R.id.tyyppi);
        vehicleTypeLabel.setTypeface(Utility.fontTypeface);
        vehicleTypeLabel.setOnClickListener(this);

        vehicleTypeSubtext = (TextView) findViewById(R.id.tyysubtxt);
        vehicleTypeSubtext.setTypeface(Utility.fontTypeface);

        filterLayout = (LinearLayout) findViewById(R.id.tekniset_more);
        basicFilters = (LinearLayout) findViewById(R.id.tekniset_nomore);
        basicFilters.setOnClickListener(this);

        // The vehicle-type picker receives this subtext, and vehicleType is both the API key and
        // the array key.
        JSONObject jObjectParams = new JSONObject();
        try {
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

        // The quick-tag row also names a jObjectkey, unlike the other multi-choice rows.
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

        priceSubtext = (TextView) findViewById(R.id.hinsubtxt);

        modelYearLabel = (TextView) findViewById(R.id.vuosimalli);
        modelYearLabel.setTypeface(Utility.fontTypeface);
        modelYearLabel.setOnClickListener(this);


        modelYearSubtext = (TextView) findViewById(R.id.vuosubtxt);
        modelYearSubtext.setTypeface(Utility.fontTypeface);

        // Range rows name their minimum and maximum request keys, here yearFrom and yearTo.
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

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "chargingPowerFrom");
            jObjectParams.put("keymax", "chargingPowerTo");
            // The charging-power tag also names a unit key, as the power and consumption rows do.
            jObjectParams.put("unit", "chargingPower");
            jObjectParams.put("apikeyname", "chargingPower");
            jObjectParams.put("title", this.getResources().getString(R.string.latausteho));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        chargingPowerSubtext.setTag(jObjectParams);

        TextView electricRangeValue = (TextView) findViewById(R.id.electricRange);
        electricRangeValue.setTypeface(Utility.fontTypeface);
        // The click listener sits on the whole row; onClick matches R.id.rlelectricRange rather
        // than the text view.
        electricRangeLayout.setOnClickListener(this);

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

        freeSearchSubtext = (TextView) findViewById(R.id.tvfreeEdtSearchTexttxt);
        engineModelValue = (TextView) findViewById(R.id.engineModel);
        engineModelValue.setTypeface(Utility.fontTypeface);
        engineModelValue.setOnClickListener(this);

        engineModelSubtext = (TextView) findViewById(R.id.engineModeltxt);

        regionLabel = (TextView) findViewById(R.id.maakunta);
        regionLabel.setTypeface(Utility.fontTypeface);
        regionLabel.setOnClickListener(this);

        areaValue = (TextView) findViewById(R.id.maasubtxt);
        areaValue.setTypeface(Utility.fontTypeface);
        // The default-country text is shown at first. On a fresh search, applyAllFilter replaces
        // it with the "all" string.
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
        // The count button takes focus last, after the container asked for it above.
        countButton.requestFocus();

        TextView roadWorthyLabel = (TextView) findViewById(R.id.tiel);
        RelativeLayout tLayout = (RelativeLayout) findViewById(R.id.rlTiel);
        // The road-worthiness row is clickable as a whole and matched in onClick by R.id.rlTiel.
        tLayout.setOnClickListener(this);
        tvRoadType = (TextView) findViewById(R.id.tielsubtxt);

        JSONObject jObjectParams1 = new JSONObject();
        try {
            jObjectParams1.put("title", this.getResources().getString(R.string.tiel));
            jObjectParams1.put("jObjectkey", "roadWorthy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvRoadType.setTag(jObjectParams1);

        ((TextView) findViewById(R.id.myyja)).setOnClickListener(this);
        sellerTypeLayout = (LinearLayout) findViewById(R.id.llMyyja);

        sellerSubtext = (TextView) findViewById(R.id.myyjsubtxt);
        sellerSubtext.setTypeface(Utility.fontTypeface);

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

        JSONObject jObjectParams3 = new JSONObject();
        try {
            jObjectParams3.put("keymin", "powerFrom");
            jObjectParams3.put("keymax", "powerTo");
            // powerUnitIsKw is the key that formatFilterValue reads to choose between kW and
            // horsepower.
            jObjectParams3.put("unit", "powerUnitIsKw");
            jObjectParams3.put("title", this.getResources().getString(R.string.teho));
        } catch (Exception e) {
            e.printStackTrace();
        }
        powerSubtext.setTag(jObjectParams3);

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
            jObjectParams.put("apikeyname", "batteryguaranteekm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        batteryGuaranteeKmSubtext.setTag(jObjectParams);

        ((TextView) findViewById(R.id.henkilom)).setOnClickListener(this);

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
            // Date rows store a month key and a year key, which loadSearch combines into one
            // label.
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
            jObjectParams.put("title", this.getResources().getString(R.string.ohjauslaite));
            jObjectParams.put("apikeyname", "steeringWheelLeft");
            jObjectParams.put("jArrayKey", "steeringWheelLeft");
            // Only the steering row marks reqStrVal.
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

        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("keymin", "consumptionFrom");
            jObjectParams.put("keymax", "consumptionTo");
            // consumptionPlace is the unit key; loadSearch removes its label when consumption no
            // longer applies.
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

        // The variable gets a new object, so the power row keeps the tag it was given earlier.
        jObjectParams3 = new JSONObject();
        try {
            jObjectParams3.put("keymin", "electricConsumptionFrom");
            jObjectParams3.put("keymax", "electricConsumptionTo");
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

        colorSubtext = (TextView) findViewById(R.id.varisubtxt);
        colorSubtext.setTypeface(Utility.fontTypeface);

        advancedOptionsValue = (TextView) findViewById(R.id.tvadvanceopt);
        advancedOptionsValue.setTypeface(Utility.fontTypeface);
        advancedOptionsValue.setOnClickListener(this);

        TextView advancedOptionsText = (TextView) findViewById(R.id.tvadvanceopttxt);
        advancedOptionsText.setTypeface(Utility.fontTypeface);

        TextView sortLabel = (TextView) findViewById(R.id.qsortlbl);
        sortLabel.setOnClickListener(this);

        sortText = (TextView) findViewById(R.id.qsortsubtxt);
        sortText.setTypeface(Utility.fontTypeface);

        // The sort row uses the single-choice dialog keyed by qsortopt.
        jObjectParams = new JSONObject();
        try {
            jObjectParams.put("title", this.getResources().getString(R.string.svagtsorttitle));
            jObjectParams.put("jObjectkey", "qsortopt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sortText.setTag(jObjectParams);
    }

    /**
     * Asks before clearing: OK resets every filter (Search$11), cancel only closes the dialog.
     */
    public final void showSimpleMessageDialog() throws JSONException {
        // Builds a confirm dialog from the simple-message layout with OK and cancel. Only the OK
        // listener changes state.
        Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight) {
        };
        builder.positiveAction(getString(R.string.ok));
        builder.negativeAction(getString(R.string.cancel));
        final Dialog dialog = builder.build(Search.this).contentView(getLayoutInflater().inflate(R.layout.layout_dialog_simplemsgtxt, null));
        dialog.title(getResources().getString(R.string.tyhhaku));
        dialog.positiveActionClickListener(new Search$11(Search.this, dialog));

        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * True only when the fuel filter is exactly one type 4, e.g. ["4"] gives true and ["4","5"]
     * gives false. loadSearch then hides and clears the engine size, consumption and CO2 rows.
     */
    public final boolean isSingleFuelTypeFour() {
        boolean isTorqueItem = false;
        try {
            if (searchParams.has("fuelType")) {

                JSONArray fueltypJson = searchParams.getJSONArray("fuelType");
                if (fueltypJson.length() == 1 && fueltypJson.getString(0).equalsIgnoreCase("4")) {
                    isTorqueItem = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTorqueItem;
    }

    /**
     * True when any chosen fuel type is 4, 5, 8 or 9, e.g. ["1","5"] gives true. A missing key or
     * a value that is not an array gives false.
     */
    public final boolean hasFuelTypeFourFiveEightOrNine() {
        boolean isItem = false;
        try {
            if (searchParams.has("fuelType")) {
                JSONArray fueltypJson = searchParams.getJSONArray("fuelType");
                for (int i = 0; i < fueltypJson.length(); i++) {
                    if (fueltypJson.getString(i).equalsIgnoreCase("4") || fueltypJson.getString(i).equalsIgnoreCase("5") || fueltypJson.getString(i).equalsIgnoreCase("8") || fueltypJson.getString(i).equalsIgnoreCase("9")) {
                        isItem = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isItem;
    }

    /**
     * A price-only version of the range dialog: it needs both bounds and writes priceFrom and
     * priceTo directly, without updating labels or counts.
     */
    public final void showMinMaxDialog(final TextView v, final String title) {
        emptyText = "";
        lastMaxValue = "";
        dialogOpen = false;
        Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight) {
        };
        View view = getLayoutInflater().inflate(R.layout.minmaxdialog, null);
        final EditText edtmin = (EditText) view.findViewById(R.id.edtminval);
        final EditText edtmax = (EditText) view.findViewById(R.id.edtmaxval);
        edtmin.setHint(getString(R.string.lblMinLimit));
        edtmax.setHint(getString(R.string.lblMaxLimit));

        // Each keystroke is checked against 1 to 999999999, so a leading "0" is rejected because 0
        // is below 1.
        edtmin.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999999999")});
        edtmax.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999999999")});
        final com.rey.material.widget.TextView TvAlertMag = (com.rey.material.widget.TextView) view.findViewById(R.id.TvAlertMag);
        try {
            // Existing bounds are prefilled so the dialog edits the current range.
            if (searchParams.has("priceTo")) {
                edtmax.setText(searchParams.getString("priceTo"));
            }
            if (searchParams.has("priceFrom")) {
                edtmin.setText(searchParams.getString("priceFrom"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.positiveAction(getString(R.string.ok));
        builder.negativeAction(getString(R.string.cancel));
        final Dialog dialog = builder.build(Search.this).contentView(view);
        dialog.title(title);

        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                String min = edtmin.getText().toString().trim();
                String max = edtmax.getText().toString().trim();
                if (min.equals("")) {
                    edtmin.setError(getString(R.string.lblMinLimit));
                } else if (max.equals("")) {
                    edtmax.setError(getString(R.string.lblMaxLimit));
                } else if (Integer.parseInt(min) > Integer.parseInt(max)) {
                    TvAlertMag.setVisibility(View.VISIBLE);
                } else {
                    TvAlertMag.setVisibility(View.GONE);
                    try {
                        searchParams.put("priceFrom", min);
                        searchParams.put("priceTo", max);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                // Only the first back-key release dismisses; dialogOpen stops a repeat until the
                // dismiss listener resets it.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK) && !dialogOpen) {
                    dialogOpen = true;
                    dialog.dismiss();
                    return true;
                }

                return false;

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogOpen = false;

            }
        });

        dialog.show();

    }

    /**
     * Collects the model-type ids of every variant across allData as integers, but only when some
     * model id is selected. onNewIntent stores the result as modelType.
     */
    public final JSONArray getSelectedModelTypeIds() {
        JSONArray modelTypeIdJson = new JSONArray();

        if (modelIdsToJson(allData).length() > 0) {
            ArrayList<String> setText = new ArrayList<>();
            for (int maker = 0; maker < allData.size(); maker++) {

                ArrayList<BeanItemModeltype> types = allData.get(maker).variants;
                for (int type = 0; type < types.size(); type++) {

                    ArrayList<String> listJson = types.get(type).modelTypeNames;
                    ArrayList<String> listJsonID = types.get(type).modelTypeIds;
                    ArrayList<String> list2 = new ArrayList<>();
                    // The loop runs over the names and reads the id at the same index, so each
                    // variant's two lists are expected to have the same length.
                    for (int i = 0; i < listJson.size(); i++) {
                        list2.add(listJson.get(i));
                        modelTypeIdJson.put(Integer.parseInt(listJsonID.get(i).trim()));
                    }

                    if (listJson.size() == 0) {
                        setText.add(types.get(type).name + ":" + getResources().getString(R.string.kaikkimodeltype));
                    } else {
                        setText.add(types.get(type).name + ":" + list2.toString().replace("[", "").replace("]", ""));
                    }
                }
            }

        }

        return modelTypeIdJson;
    }

    /**
     * Clears one section's filters by tag: the technical, first or colour/location section.
     * PreviousSearchTask calls it for all three before replacing searchParams and clearedFilters.
     */
    public final void clearSection(String tag, LinearLayout layout) throws JSONException {
        ArrayList<String> tags = new ArrayList<>();

        if (tag.equalsIgnoreCase("llTechnicalInformation")) {
            tags.add("fuelType");
            tags.add("gearType");
            tags.add("yearTo");
            tags.add("engineSizeTo");
            tags.add("kilometersTo");
            tags.add("consumption");
            tags.add("electricConsumption");
            tags.add("co2EmissionTo");
            tags.add("seatsTo");
            tags.add("powerTo");
            tags.add("batteryGuaranteeTo");
            tags.add("maximumChargingPowerTo");
            tags.add("batteryGuaranteeMonthTo");
            tags.add("batteryGuaranteeKmTo");
            tags.add("batteryCapacityTo");
            tags.add("chargingType");
            tags.add("chargingPowerTo");
            tags.add("electricRangeTo");
            tags.add("doorsTo");
            tags.add("torqueTo");
            tags.add("lastInspectionMonth");
            tags.add("curbWeightTo");
            tags.add("towWeightTo");
            tags.add("firstRegistrationMonth");
            tags.add("accelerationTo");
            tags.add("topSpeedTo");
            tags.add("driveType");
            tags.add("roadWorthy");
            tags.add("steeringWheelLeft");
        } else if (tag.equalsIgnoreCase("llFirstSection")) {
            tags.add("status");
            tags.add("postedBy");
            tags.add("tags");
            tags.add("make");
            tags.add("model");
            tags.add("vehicleType");
            tags.add("bodyType");
            tags.add("priceTo");
            tags.add("modelTypeName");

        } else if (tag.equalsIgnoreCase("llvari")) {
            tags.add("town");
            tags.add("region");
            tags.add("accessories");
            tags.add("color");
            tags.add("colorType");
            tags.add("lastModifiedFrom");
            tags.add("searchText");
        }

        // A key is cleared only when a RelativeLayout tagged with it exists inside the given
        // layout. Keys without such a row stay in searchParams and keep their labels.
        for (int id = 0; id < tags.size(); id++) {
            if (layout.findViewWithTag(tags.get(id)) instanceof RelativeLayout) {
                RelativeLayout rl = (RelativeLayout) layout.findViewWithTag(tags.get(id));
                // The row's second child is its value text.
                if (rl != null && rl.getChildAt(1) instanceof TextView) {
                    ((TextView) rl.getChildAt(1)).setText("");
                }
                searchParams.remove(tags.get(id));
                // The key is removed from the active filters and recorded with an empty value in
                // clearedFilters.
                clearedFilters.put(tags.get(id), "");
            }
        }

        // The section tag is passed on, and since it is never "All" the defaults are not
        // reapplied.
        applyAllFilter(tag);
    }

    // Restores the search form and its parameters from a saved search JSON
    public final void loadSearch(String data) {

        // Builds a new parameter object, target, from the saved search and then swaps it into
        // searchParams. Values that are arrays, objects or scalars each take their own path below.
        // The location maps are reset first so old towns cannot mix with the loaded ones.
        JSONObject target = new JSONObject();
        comboDomTown = new HashMap<>();
        domicileBean = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(data);

            // An id marks a saved agent: its name becomes the title, and the presence of
            // includeMakeModel switches on edit mode.
            if (jsonObject.has("id")) {
                editAdName = jsonObject.getString("name");
                editAdId = jsonObject.getString("id");
                if (jsonObject.has("includeMakeModel")) {
                    editSearchAgent = true;
                    if (jsonObject.optBoolean("includeMakeModel", true)) {
                        includeMakeModelFlag = true;
                        searchParams.put("includeMakeModel", true);
                    } else {
                        includeMakeModelFlag = false;
                        searchParams.put("includeMakeModel", false);
                    }
                }
                // id and name are removed before copying so they do not end up in target.
                jsonObject.remove("id");
                jsonObject.remove("name");
                getSupportActionBar().setTitle(editAdName);

            } else {
                editAdName = "";
                editAdId = "";
            }
            // Engine size values are turned into numbers, e.g. "1.6" becomes 1.6. JSON null is
            // left alone, and a non-numeric string throws into the outer catch.
            if ((jsonObject.has("engineSizeTo") && jsonObject.has("engineSizeFrom")) && (jsonObject.get("engineSizeTo") != JSONObject.NULL && jsonObject.get("engineSizeFrom") != JSONObject.NULL)) {
                jsonObject.put("engineSizeFrom", Double.parseDouble(jsonObject.getString("engineSizeFrom")));
                jsonObject.put("engineSizeTo", Double.parseDouble(jsonObject.getString("engineSizeTo")));
            } else if (jsonObject.has("engineSizeFrom") && (jsonObject.get("engineSizeFrom") != JSONObject.NULL)) {
                jsonObject.put("engineSizeFrom", Double.parseDouble(jsonObject.getString("engineSizeFrom")));
            } else if (jsonObject.has("engineSizeTo") && (jsonObject.get("engineSizeTo") != JSONObject.NULL)) {
                jsonObject.put("engineSizeTo", Double.parseDouble(jsonObject.getString("engineSizeTo")));
            }

            if ((jsonObject.has("accelerationTo") && jsonObject.has("accelerationFrom")) && (jsonObject.get("accelerationTo") != JSONObject.NULL && jsonObject.get("accelerationFrom") != JSONObject.NULL)) {
                jsonObject.put("accelerationFrom", Double.parseDouble(jsonObject.getString("accelerationFrom")));
                jsonObject.put("accelerationTo", Double.parseDouble(jsonObject.getString("accelerationTo")));
            } else if (jsonObject.has("accelerationFrom") && (jsonObject.get("accelerationFrom") != JSONObject.NULL)) {
                jsonObject.put("accelerationFrom", Double.parseDouble(jsonObject.getString("accelerationFrom")));
            } else if (jsonObject.has("accelerationTo") && (jsonObject.get("accelerationTo") != JSONObject.NULL)) {
                jsonObject.put("accelerationTo", Double.parseDouble(jsonObject.getString("accelerationTo")));
            }

            // Each key is handled in insertion order. The first exception ends the loop, and
            // target keeps what was copied up to that point.
            Iterator keysToCopyIterator = jsonObject.keys();
            while (keysToCopyIterator.hasNext()) {
                String key = (String) keysToCopyIterator.next();
                if (jsonObject.get(key) instanceof JSONArray) {
                    // Accessories arrive as objects with an id and a fi name. The ids go to target
                    // and the names to the row label.
                    if (key.equalsIgnoreCase("accessories")) {
                        JSONArray accessoryIds = new JSONArray();
                        JSONArray accessories = (JSONArray) jsonObject.get(key);
                        ArrayList<String> accessoryNames = new ArrayList<>();
                        for (int i = 0; i < accessories.length(); i++) {
                            accessoryNames.add(accessories.getJSONObject(i).getString("fi"));
                            accessoryIds.put(accessories.getJSONObject(i).getInt("id"));
                        }
                        extraFilterSubtext.setText(accessoryNames.toString().replace("[", "").replace("]", ""));
                        extraFilterSubtext.setVisibility(View.VISIBLE);
                        clearedFilters.put("accessories", extraFilterSubtext.getText().toString());
                        target.put("accessories", accessoryIds);
                    } else if (key.equalsIgnoreCase("makeModel")) {
                        allData = new ArrayList<>();
                        JSONArray makes = (JSONArray) jsonObject.get(key);
                        ArrayList<String> modelLabels = new ArrayList<>();
                        ArrayList<String> makeNames = new ArrayList<>();
                        JSONArray bmwSeries = new JSONArray();
                        for (int i = 0; i < makes.length(); i++) {
                            BeanMakeModel makeModel = new BeanMakeModel();
                            makeModel.make = makes.getJSONObject(i).getString("id");
                            makeModel.model = makes.getJSONObject(i).getString("name");
                            makeNames.add(makes.getJSONObject(i).getString("name"));
                            // Make id 8 has its models grouped with the series passed in the intent
                            if (makes.getJSONObject(i).getInt("id") == 8
                                    && getIntent().getStringExtra("bmwseariesresponse") != null) {
                                bmwSeries = new JSONArray(getIntent().getStringExtra("bmwseariesresponse"));
                            }
                            // A make without models shows the all-models label, and its makeId
                            // holds the all-models string, which makeModelLabels and
                            // updateModelNames read.
                            if (!makes.getJSONObject(i).has("model")) {
                                modelLabels.add(makes.getJSONObject(i).getString("name") + ":"
                                        + getResources().getString(R.string.kaikkimallit));
                                makeModel.makeId = getResources().getString(R.string.kaikkimallit);
                            } else {
                                JSONArray models = new JSONArray();
                                if (makes.getJSONObject(i).getInt("id") != 8) {
                                    models = makes.getJSONObject(i).getJSONArray("model");
                                } else {
                                    try {
                                        // For make id 8 the saved models are matched against the
                                        // series list, so a fully selected series comes back as
                                        // one entry whose id lists all its ids.
                                        models = buildGroupedChoices(bmwSeries,
                                                makes.getJSONObject(i).getJSONArray("model"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ArrayList<String> modelIds = new ArrayList<>();
                                ArrayList<String> modelNames = new ArrayList<>();
                                // Any make with explicit models puts the screen into edit mode.
                                // More than one model also marks it as not a single agent.
                                editSearchAgent = true;
                                if (models.length() > 1) {
                                    isSingleAgent = false;
                                }
                                ArrayList<BeanItemModeltype> modelTypes = new ArrayList<>();
                                for (int j = 0; j < models.length(); j++) {
                                    modelIds.add(models.getJSONObject(j).getString("id"));
                                    modelNames.add(models.getJSONObject(j).getString("name"));
                                    BeanItemModeltype modeltype = new BeanItemModeltype();
                                    modeltype.id = models.getJSONObject(j).getString("id");
                                    modeltype.name = models.getJSONObject(j).getString("name");
                                    modelTypes.add(modeltype);
                                }
                                makeModel.variants = modelTypes;
                                modelLabels.add(makeModel.model + ":"
                                        + modelNames.toString().replace("[", "").replace("]", ""));
                                // makeId holds the model names joined with ", ", the form
                                // makeModelLabels shows after the colon.
                                makeModel.makeId = modelNames.toString().replace("[", "").replace("]", "");
                                makeModel.models = modelIds;
                            }
                            allData.add(makeModel);
                        }
                        // More than one make also clears isSingleAgent.
                        if (makes.length() > 1) {
                            isSingleAgent = false;
                        }
                        // The make and model rows are shown when at least one make was loaded.
                        if (allData != null && allData.size() > 0) {
                            makeSubtext.setVisibility(View.VISIBLE);
                            makeModelLabel.setText(getResources().getString(R.string.merkkii));
                            modelSubtext.setVisibility(View.VISIBLE);
                            modelLayout.setVisibility(View.VISIBLE);
                        } else {
                            makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
                            modelLayout.setVisibility(View.GONE);
                        }
                        // The make and model ids in target are derived from the rebuilt allData.
                        target.put("make", makeIdsToJson(allData));
                        target.put("model", modelIdsToJson(allData));
                        // Labels and make names are sorted separately, so their order need not
                        // match allData or each other.
                        Collections.sort(modelLabels);
                        Collections.sort(makeNames);
                        modelSubtext.setText(modelLabels.toString().replace("[", "").replace("]", ""));
                        makeSubtext.setText(makeNames.toString().replace("[", "").replace("]", ""));
                        clearedFilters.put("make", makeSubtext.getText());
                        clearedFilters.put("model", modelSubtext.getText());
                    } else if (key.equalsIgnoreCase("regionTown")) {
                        JSONArray regionIds = new JSONArray();
                        ArrayList<String> regionNameList = new ArrayList<>();
                        JSONArray townIds = new JSONArray();
                        ArrayList<String> townNames = new ArrayList<>();
                        JSONArray regions = (JSONArray) jsonObject.get(key);
                        String regionName = "";
                        for (int i = 0; i < regions.length(); i++) {
                            int regionId = regions.getJSONObject(i).getInt("id");
                            regionName = regions.getJSONObject(i).getString(Utility.languageCode);
                            regionIds.put(regionId);
                            regionNameList.add(regionName);
                            if (regions.getJSONObject(i).has("town")) {
                                JSONArray towns = regions.getJSONObject(i).getJSONArray("town");
                                ArrayList<String> regionTownList = new ArrayList<>();
                                for (int j = 0; j < towns.length(); j++) {
                                    int townId = towns.getJSONObject(j).getInt("id");
                                    String townName = towns.getJSONObject(j).getString(Utility.languageCode);
                                    townIds.put(townId);
                                    townNames.add(townName);
                                    // Towns are stored as "id##name", the form the region result
                                    // splits on "##".
                                    regionTownList.add(townId + "##" + townName);
                                }
                                // comboDomTown is keyed by Integer ids and domicileBean by String
                                // ids, so lookups must use the matching type.
                                comboDomTown.put(regionId, regionTownList);
                                domicileBean.put("" + regionId, regionName);
                            } else {
                                comboDomTown.put(regionId, new ArrayList<>());
                                domicileBean.put("" + regionId, regionName);
                            }
                        }
                        regionLabel.setVisibility(View.VISIBLE);
                        areaValue.setVisibility(View.VISIBLE);
                        areaValue.setText(regionName.replace("[", "").replace("]", ""));
                        if (townIds.length() > 0) {
                            municipalityValue.setVisibility(View.VISIBLE);
                            townText.setVisibility(View.VISIBLE);
                            townText.setText(townNames.toString().replace("[", "").replace("]", ""));
                            clearedFilters.put("town", townText.getText());
                            target.put("town", townIds);
                        }
                        // The area text ends as all region names joined, e.g. regions R1 and R2
                        // give "R1, R2".
                        areaValue.setText(regionNameList.toString().replace("[", "").replace("]", ""));
                        target.put("region", regionIds);
                        clearedFilters.put("region", areaValue.getText());
                    } else if (key.equalsIgnoreCase("country")) {
                        JSONArray countryIds = new JSONArray();
                        ArrayList<String> countryNames = new ArrayList<>();
                        JSONArray countries = (JSONArray) jsonObject.get(key);
                        for (int i = 0; i < countries.length(); i++) {
                            int countryId = countries.getJSONObject(i).getInt("id");
                            String countryName = countries.getJSONObject(i).getString(Utility.languageCode);
                            countryIds.put(countryId);
                            countryNames.add(countryName);
                        }
                        regionLabel.setVisibility(View.VISIBLE);
                        areaValue.setVisibility(View.VISIBLE);
                        // Country id 73 alone goes to the region row, other countries to the town row
                        if (countryIds.length() == 1 && countryIds.getInt(0) == 73) {
                            areaValue.setText(countryNames.toString().replace("[", "").replace("]", ""));
                            target.put("country", countryIds);
                            clearedFilters.put("country", countryNames.toString().replace("[", "").replace("]", ""));
                        } else if (countryIds.length() > 0) {
                            municipalityValue.setVisibility(View.VISIBLE);
                            townText.setVisibility(View.VISIBLE);
                            // The country names are appended after any town text already shown.
                            townText.append(countryNames.toString().replace("[", "").replace("]", ""));
                            clearedFilters.put("country", countryNames.toString().replace("[", "").replace("]", ""));
                            target.put("country", countryIds);
                        }
                    } else if (!"status".equalsIgnoreCase(key)) {
                        StringBuilder builder = new StringBuilder();
                        JSONArray options = (JSONArray) jsonObject.get(key);
                        JSONArray optionIds = new JSONArray();
                        for (int i = 0; i < options.length(); i++) {
                            if (i != 0) {
                                builder.append(", ");
                            }
                            String optionName = options.getJSONObject(i).getString("fi");
                            int optionId = options.getJSONObject(i).getInt("id");
                            if ("fuelType".equalsIgnoreCase(key) && optionId == 5) {
                                optionName = "fi".equalsIgnoreCase(Utility.languageCode) ? "Hybridi (kaikki)" : "Hybrid (all)";
                            }
                            builder.append(optionName);
                            optionIds.put(optionId);
                        }
                        if (optionIds.length() > 0) {
                            target.put(key, optionIds);
                            // The label goes to the row tagged with the key. colorType has no such
                            // row, so only its label text is stored.
                            if (filterLayout.findViewWithTag(key) instanceof RelativeLayout) {
                                RelativeLayout parent = (RelativeLayout) filterLayout.findViewWithTag(key);
                                if (parent != null && parent.getChildAt(1) instanceof TextView) {
                                    parent.setVisibility(View.VISIBLE);
                                    TextView valueText = (TextView) parent.getChildAt(1);
                                    valueText.setVisibility(View.VISIBLE);
                                    valueText.setText(builder.toString());
                                    clearedFilters.put(key, valueText.getText());
                                }
                            } else if (key.equalsIgnoreCase("colorType")) {
                                clearedFilters.put(key, "" + builder.toString());
                            }
                        }
                    } else {
                        // The status label is chosen by looking for "forsale" anywhere in the
                        // array's text, and the array itself is copied unchanged.
                        if (jsonObject.getString(key).contains("forsale")) {
                            clearedFilters.put(key, getResources().getString(R.string.adtype_forsale));
                        } else {
                            clearedFilters.put(key, getResources().getString(R.string.adtype_sold));
                        }
                        target.put(key, jsonObject.getJSONArray(key));
                    }
                } else if (jsonObject.get(key) instanceof JSONObject) {
                    // agentInfo is copied whole. Any other object is an {id, fi} choice and is
                    // kept only if a row tagged with its key exists.
                    if (key.equalsIgnoreCase("agentInfo")) {
                        target.put("agentInfo", jsonObject.getJSONObject("agentInfo"));
                    } else {
                        JSONObject option = (JSONObject) jsonObject.get(key);
                        int optionId = option.getInt("id");
                        String optionName = "" + option.getString("fi");
                        // A choice named "0" is shown as an empty label.
                        if (optionName.equalsIgnoreCase("0")) {
                            optionName = "";
                        }
                        if (filterLayout.findViewWithTag(key) instanceof RelativeLayout) {
                            RelativeLayout parent = (RelativeLayout) filterLayout.findViewWithTag(key);
                            if (parent != null && parent.getChildAt(1) instanceof TextView) {
                                TextView valueText = (TextView) parent.getChildAt(1);
                                valueText.setVisibility(View.VISIBLE);
                                valueText.setText(optionName);
                                target.put(key, optionId);
                                clearedFilters.put(key, valueText.getText());
                            }
                        }
                    }
                } else {
                    Object stringToCopy = jsonObject.get(key);
                    // JSON null and the text "null" both become an empty value. It is stored as ""
                    // in both target and clearedFilters and is not shown.
                    if (("" + stringToCopy).equalsIgnoreCase("null"))
                        stringToCopy = "";
                    // Empty values are kept in target and clearedFilters as "" so the key still
                    // exists.
                    if (TextUtils.isEmpty("" + stringToCopy)) {
                        clearedFilters.put(key, "" + stringToCopy);
                        target.put(key, "" + stringToCopy);
                    } else {
                        // target gets the raw value before any formatting below. The formatting
                        // only changes the label text.
                        target.put(key, stringToCopy);

                        // Range keys show as "from - to". replace swaps every "To" in the key, so
                        // the two halves must differ only in the suffix. Example: engineSizeFrom
                        // 1.6 and engineSizeTo 2.0 give "<1.6> - <2.0>" after formatFilterValue;
                        // only To gives " - <to>" and only From gives "<from> - ".
                        if (key.endsWith("To")) {
                            String fromKey = key.replace("To", "From");
                            if (jsonObject.has(fromKey)) {
                                String fromValue = "" + jsonObject.getString(fromKey);
                                if (fromValue.length() > 0) {
                                    fromValue = formatFilterValue(fromKey, fromValue, jsonObject);
                                }
                                stringToCopy = fromValue + " - " + formatFilterValue(key, "" + stringToCopy, jsonObject);
                            } else {
                                stringToCopy = " - " + formatFilterValue(key, "" + stringToCopy, jsonObject);
                            }
                        } else if (key.endsWith("From")) {
                            String toKey = key.replace("From", "To");
                            if (jsonObject.has(toKey)) {
                                String toValue = "" + jsonObject.getString(toKey);
                                if (toValue.length() > 0) {
                                    toValue = formatFilterValue(toKey, toValue, jsonObject);
                                }
                                stringToCopy = formatFilterValue(key, "" + stringToCopy, jsonObject) + " - " + toValue;
                            } else {
                                stringToCopy = formatFilterValue(key, "" + stringToCopy, jsonObject) + " - ";
                            }
                            // Range rows are tagged with their "To" key
                            key = toKey;
                        } else if (key.equalsIgnoreCase("maxDaysSinceModification")) {
                            if (!TextUtils.isEmpty("" + stringToCopy)) {
                                stringToCopy = LocalDataStoredUtil.getModificationDateLabel(this, Integer.parseInt("" + stringToCopy));
                                clearedFilters.put(key, stringToCopy);
                            }
                        } else if (key.equalsIgnoreCase("firstRegistrationMonth") || key.equalsIgnoreCase("firstRegistrationYear")) {
                            // Months are 1-based indexes into the month-name array, e.g. month 3
                            // and year 2019 give monthArray[2] + ", 2019". Only one key present
                            // gives just the month or just the year.
                            String[] monthArray = getResources().getStringArray(R.array.monthname_array);
                            if (!jsonObject.has("firstRegistrationMonth") && jsonObject.has("firstRegistrationYear")) {
                                stringToCopy = jsonObject.getInt("firstRegistrationYear");
                            } else if (jsonObject.has("firstRegistrationMonth") && !jsonObject.has("firstRegistrationYear")) {
                                stringToCopy = monthArray[jsonObject.getInt("firstRegistrationMonth") - 1];
                            } else {
                                stringToCopy = monthArray[jsonObject.getInt("firstRegistrationMonth") - 1] + ", " + jsonObject.getInt("firstRegistrationYear");
                            }
                            clearedFilters.put("firstRegistrationMonth", stringToCopy);
                        } else if (key.equalsIgnoreCase("lastInspectionMonth") || key.equalsIgnoreCase("lastInspectionYear")) {
                            String[] monthArray = getResources().getStringArray(R.array.monthname_array);
                            if (!jsonObject.has("lastInspectionMonth") && jsonObject.has("lastInspectionYear")) {
                                stringToCopy = jsonObject.getInt("lastInspectionYear");
                            } else if (jsonObject.has("lastInspectionMonth") && !jsonObject.has("lastInspectionYear")) {
                                stringToCopy = monthArray[jsonObject.getInt("lastInspectionMonth") - 1];
                            } else {
                                stringToCopy = monthArray[jsonObject.getInt("lastInspectionMonth") - 1] + ", " + jsonObject.getInt("lastInspectionYear");
                            }
                            clearedFilters.put("lastInspectionMonth", stringToCopy);
                        } else if ("roadWorthy".equalsIgnoreCase(key.toString())) {
                            // A JSON boolean true selects the yes label; any other value selects
                            // no. The steering row below works the same way with left and right.
                            if (stringToCopy.equals(true))
                                stringToCopy = getResources().getString(R.string.roadPermYes);
                            else
                                stringToCopy = getResources().getString(R.string.roadPermNo);
                        } else if ("steeringWheelLeft".equalsIgnoreCase(key.toString())) {
                            if (stringToCopy.equals(true))
                                stringToCopy = getResources().getString(R.string.LeftHandDrive);
                            else
                                stringToCopy = getResources().getString(R.string.RightHandDrive);
                        } else if ("searchText".equalsIgnoreCase(key.toString())) {
                            // Decodes the URL-encoded search text, e.g. "a+b%21" becomes "a b!".
                            stringToCopy = URLDecoder.decode(stringToCopy + "", "UTF-8");
                        } else if ("towWeightWithBrakes".equalsIgnoreCase(key.toString())) {
                            if (("" + stringToCopy).equalsIgnoreCase("true")) {
                                // The listener is detached before setChecked so restoring the
                                // state does not trigger it, and it is attached again right
                                // after.
                                withBrakesSwitch.setOnCheckedChangeListener(null);
                                withBrakesSwitch.setChecked(true);
                                withBrakesSwitch.setOnCheckedChangeListener(checkedChangeListener);
                            }
                        }

                        // Urban, road and combined consumption keys all map to one row, with a
                        // unit and place suffix, e.g. consumptionCombinedTo 6 alone gives " - 6
                        // l/100 km, Yhdistetty".
                        if (key.contains("electricConsumption")) {
                            if (key.contains("electricConsumptionUrban")) {
                                stringToCopy = stringToCopy + " kWh/100 km, Kaupunki";
                            } else if (key.contains("electricConsumptionRoad")) {
                                stringToCopy = stringToCopy + " kWh/100 km, Maantie";
                            } else {
                                stringToCopy = stringToCopy + " kWh/100 km, Yhdistetty";
                            }
                            key = "electricConsumption";
                        } else if (key.contains("consumption")) {
                            if (key.contains("consumptionUrban")) {
                                stringToCopy = stringToCopy + " l/100 km, Kaupunki";
                            } else if (key.contains("consumptionRoad")) {
                                stringToCopy = stringToCopy + " l/100 km, Maantie";
                            } else {
                                stringToCopy = stringToCopy + " l/100 km, Yhdistetty";
                            }
                            key = "consumption";
                        }
                        // Scalars whose key has no RelativeLayout row keep only their target
                        // value; their label is written only by the special cases above.
                        View view = filterLayout.findViewWithTag(key);
                        if (view instanceof RelativeLayout) {
                            final RelativeLayout parent = (RelativeLayout) filterLayout.findViewWithTag(key);
                            if (parent == null)
                                continue;
                            View valueView = parent.getChildAt(1);
                            if (!(valueView instanceof TextView))
                                continue;
                            final TextView valueText = (TextView) parent.getChildAt(1);
                            valueText.setVisibility(View.VISIBLE);
                            valueText.setText("" + stringToCopy);

                            // The free-text label gets the search-word title and ":" as a prefix,
                            // which showFilterLabels strips after the first ":".
                            if ("searchText".equalsIgnoreCase(key.toString())) {
                                clearedFilters.put(key, getResources().getString(R.string.hakusana) + ":" + valueText.getText());
                            } else
                                clearedFilters.put(key, valueText.getText());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // postedBy "seller" shows the private-seller label, and any other value shows the
            // other label.
            if (target.has("postedBy") && target.get("postedBy") != JSONObject.NULL) {
                if (target.getString("postedBy").equalsIgnoreCase("seller")) {
                    sellerSubtext.setText(getResources().getString(R.string.ykityinenmyyjä));
                } else {
                    sellerSubtext.setText(getResources().getString(R.string.veneliike));
                }
                clearedFilters.put("postedBy", sellerSubtext.getText());
            }

            // A verified flag replaces the seller label with a fixed text.
            if (target.has("isVerified") && target.getString("isVerified").equalsIgnoreCase("true")) {
                sellerSubtext.setText("Yksityinen, varmennettu ilmoitus");
                clearedFilters.put("postedBy", sellerSubtext.getText());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces searchParams wholesale. Values put into it earlier in this method survive only
        // if their key was also copied into target, as includeMakeModelFlag is through the scalar
        // path.
        searchParams = target;

        // With no road-worthiness filter the row shows the "all" string.
        if (!target.has("roadWorthy")) {
            tvRoadType.setText(getResources().getString(R.string.kaikki));
        }

        // Electric fuel types show all electric rows. Exactly type 4 also hides the engine size,
        // consumption and CO2 rows and removes their keys and labels.
        if (hasFuelTypeFourFiveEightOrNine()) {
            electricRangeLayout.setVisibility(View.VISIBLE);
            electricConsumptionLayout.setVisibility(View.VISIBLE);
            chargingTypeLayout.setVisibility(View.VISIBLE);
            maximumChargingPowerLayout.setVisibility(View.VISIBLE);
            chargingPowerLayout.setVisibility(View.VISIBLE);
            batteryCapacityLayout.setVisibility(View.VISIBLE);
            rlbatteryGuaranteeKmLayout.setVisibility(View.VISIBLE);
            batteryGuaranteeMonthLayout.setVisibility(View.VISIBLE);

            if (isSingleFuelTypeFour()) {
                engineSizeLayout.setVisibility(View.GONE);
                engineSizeSubtext.setText("");
                searchParams.remove("engineSizeFrom");
                searchParams.remove("engineSizeTo");
                clearedFilters.remove("engineSizeTo");
                consumptionLayout.setVisibility(View.GONE);
                consumptionSubtext.setText("");
                searchParams.remove("consumptionUrbanFrom");
                searchParams.remove("consumptionUrbanTo");
                searchParams.remove("consumptionRoadFrom");
                searchParams.remove("consumptionRoadTo");
                searchParams.remove("consumptionCombinedFrom");
                searchParams.remove("consumptionCombinedTo");
                clearedFilters.remove("consumptionPlace");
                emissionLayout.setVisibility(View.GONE);
                searchParams.remove("co2EmissionFrom");
                searchParams.remove("co2EmissionTo");
                clearedFilters.remove("co2EmissionTo");
                co2EmissionSubtext.setText("");
            } else {
                emissionLayout.setVisibility(View.VISIBLE);
                consumptionLayout.setVisibility(View.VISIBLE);
                engineSizeLayout.setVisibility(View.VISIBLE);
            }

        } else {
            emissionLayout.setVisibility(View.VISIBLE);
            consumptionLayout.setVisibility(View.VISIBLE);
            engineSizeLayout.setVisibility(View.VISIBLE);

            electricRangeLayout.setVisibility(View.GONE);
            electricConsumptionLayout.setVisibility(View.GONE);
            chargingTypeLayout.setVisibility(View.GONE);
            maximumChargingPowerLayout.setVisibility(View.GONE);
            chargingPowerLayout.setVisibility(View.GONE);
            batteryCapacityLayout.setVisibility(View.GONE);
            rlbatteryGuaranteeKmLayout.setVisibility(View.GONE);
            batteryGuaranteeMonthLayout.setVisibility(View.GONE);
            chargingTypeSubtext.setText("");
            maximumChargingPowerSubtext.setText("");
            chargingPowerSubtext.setText("");
            batteryCapacitySubtext.setText("");
            batteryGuaranteeKmSubtext.setText("");
            batteryGuaranteeMonthSubtext.setText("");
            searchParams.remove("chargingType");
            searchParams.remove("batteryGuaranteeFrom");
            searchParams.remove("batteryGuaranteeTo");
            searchParams.remove("chargingPowerFrom");
            searchParams.remove("chargingPowerTo");
            searchParams.remove("maximumChargingPowerFrom");
            searchParams.remove("maximumChargingPowerTo");
            searchParams.remove("electricConsumptionUrbanFrom");
            searchParams.remove("electricConsumptionUrbanTo");
            searchParams.remove("electricConsumptionRoadFrom");
            searchParams.remove("electricConsumptionRoadTo");
            searchParams.remove("electricConsumptionCombinedFrom");
            searchParams.remove("electricConsumptionCombinedTo");
            clearedFilters.remove("electricConsumption");
            clearedFilters.remove("maximumChargingPowerTo");
            clearedFilters.remove("batteryGuaranteeMonthTo");
            clearedFilters.remove("batteryGuaranteeKmTo");
            searchParams.remove("batteryGuaranteeMonthFrom");
            searchParams.remove("batteryGuaranteeMonthTo");
            searchParams.remove("batteryGuaranteeKmFrom");
            searchParams.remove("batteryGuaranteeKmTo");
        }
        // The advanced section is expanded if any advanced key survived the load.
        updateAdvancedFilterVisibility();
        searchParams.remove("id");
        searchParams.remove("name");

        runSearchCounter();
    }

    /**
     * The inbox badge shows Utility.unreadMessageCount; zero hides it.
     */
    public final void updateFilterCountBadge() {
        if (Utility.unreadMessageCount > 0) {
            emptyStateView.setVisibility(View.VISIBLE);
            emptyStateView.setText("" + Utility.unreadMessageCount);
        } else {
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the JSON array of model names that goes into hiddenFilters and englishParams. An
     * empty makeId adds "All models" once. A comma list is split on commas with the spaces around
     * them. A value containing "Kaikki mallit" also adds "All models" once. Null is skipped.
     * Example: "X, Y" and "" give ["X","Y","All models"].
     */
    public final void updateModelNames(ArrayList<BeanMakeModel> selectedMakeModel) {
        JSONArray array = new JSONArray();
        try {
            for (int x = 0; x < selectedMakeModel.size(); x++) {
                String model = selectedMakeModel.get(x).makeId;
                if (model != null && model.isEmpty()) {
                    if (!array.toString().contains("All models"))
                        array.put("All models");
                } else if (model != null && !model.isEmpty()) {
                    if (model.contains(",")) {
                        List<String> items = Arrays.asList(model.split("\\s*,\\s*"));
                        for (int y = 0; y < items.size(); y++) {
                            array.put(items.get(y));
                        }
                    } else {
                        if (model.contains("Kaikki mallit")) {
                            if (!array.toString().contains("All models"))
                                array.put("All models");
                        } else
                            array.put(model);
                    }
                }
            }
            // Stored as the array's text, not as a JSON array.
            hiddenFilters.put("model", "" + array);
            englishParams.put("model", "" + array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches every tap on the search screen by view id. Most branches that open a picker show
     * the R.string.no_internet toast and return when there is no connection. The ones without
     * that check (search id, price, make list, year, power, consumption, inspection dates, sort,
     * seller, free text, engine model) open even when offline.
     */
    @Override
    public void onClick(View v) {
        // A tap on a view id that matches no branch does nothing.
        int id = v.getId();

        /*Basic filter*/
        if (id == R.id.searchid) {
            showSearchIdDialog();

        } else if (id == R.id.malli) {

            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            // The chosen vehicle types are joined with commas, e.g. [1, 3] gives "1,3", and passed
            // to the model pickers.
            String vehicleTypeinfo = "";
            if (searchParams.has("vehicleType")) {
                try {
                    JSONArray vehicletypearray = searchParams.getJSONArray("vehicleType");
                    for (int i = 0; i < vehicletypearray.length(); i++) {
                        if (vehicleTypeinfo.length() > 0) {
                            vehicleTypeinfo += ",";
                        }
                        vehicleTypeinfo += vehicletypearray.get(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Editing a single agent uses the single-choice model picker. Editing otherwise, or
            // with the prefSingle preference off, uses the multi-choice list. All three pickers
            // return through makeModelLauncher.
            if ((editSearchAgent && isSingleAgent)) {
                Intent single = new Intent(this, ActivitySingleChoiceforModel.class);
                single.putExtra("alldata", allData);
                single.putExtra("isactiveeditange", includeMakeModelFlag);
                single.putExtra("vehicleTypeinfo", vehicleTypeinfo);

                makeModelLauncher.launch(single);
            } else if (editSearchAgent || (!PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("prefSingle", false))) {
                Intent toMakeModel = new Intent(this, ModelList.class);
                toMakeModel.putExtra("alldata", allData);
                // When editing, the flag comes from includeMakeModelFlag. Otherwise it comes from
                // the shared Utility.isNightMode.
                if (editSearchAgent) {
                    toMakeModel.putExtra("isactiveeditange", includeMakeModelFlag);
                } else {
                    toMakeModel.putExtra("isactiveeditange", Utility.isNightMode);
                }
                toMakeModel.putExtra("vehicleTypeinfo", vehicleTypeinfo);

                makeModelLauncher.launch(toMakeModel);
            } else {
                Intent singleChoiceforModels = new Intent(this, ActivitySingleChoiceforModel.class);
                singleChoiceforModels.putExtra("alldata", allData);
                singleChoiceforModels.putExtra("isactiveeditange", Utility.isNightMode);
                singleChoiceforModels.putExtra("vehicleTypeinfo", vehicleTypeinfo);


                makeModelLauncher.launch(singleChoiceforModels);
            }

        } else if (id == R.id.hinta) {
            // The price row uses the general range dialog with bounds 1 to 999999999 and the euro
            // unit.
            showMinMaxDialog("priceFrom", "priceTo", priceSubtext, getResources().getString(R.string.hinta), 1, 999999999, "€");

        } else if (id == R.id.merkki) {
            launchSearchList();

        } else if (id == R.id.tyyppi) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            // Each multi-choice dialog receives the row's subtext view, whose tag carries the
            // row's title and keys.
            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, vehicleTypeSubtext).show();

        } else if (id == R.id.korimalli) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, bodyTypeSubtext).show();

        } else if (id == R.id.polttoaine) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, fuelSubtext).show();

        } else if (id == R.id.vaihteisto) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, gearSubtext).show();

        } else if (id == R.id.vuosimalli) {

            widthTypeDialog = new WidthTypeAdv(Search.this, modelYearSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.vetomassaa) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // Tow weight is limited to 1 to 3500 kg both by the input filter and in the title.
            showMinMaxDialog("towWeightFrom", "towWeightTo", towWeightSubtext, getResources().getString(R.string.vetomassaatxt) + " (1 - 3 500)", 1, 3500, "kg");

        } else if (id == R.id.henkilom) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            widthTypeDialog = new WidthTypeAdv(Search.this, personCountSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.ohjaus) {

            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, steeringSubtext).show();

        } else if (id == R.id.maakunta) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            // The region picker is prefilled from searchParams: region ids, town ids and country
            // ids, plus 1500 when an exclusion is set.
            ArrayList selRegionIDs, selectedCtryList;
            ArrayList selTownIDs;

            selRegionIDs = new ArrayList();
            selTownIDs = new ArrayList();


            try {
                if (searchParams.has("region")) {
                    for (int k = 0; k < (searchParams.getJSONArray("region")).length(); k++) {
                        selRegionIDs.add((searchParams.getJSONArray("region")).getInt(k));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (searchParams.has("town")) {
                    for (int k = 0; k < (searchParams.getJSONArray("town")).length(); k++) {
                        selTownIDs.add((searchParams.getJSONArray("town")).getInt(k));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // 1500 stands for the "outside the country" choice
            if (searchParams.has("excludeCountry")) {
                selRegionIDs.add(1500);
            }

            selectedCtryList = new ArrayList();
            try {
                if (searchParams.has("country")) {
                    for (int k = 0; k < (searchParams.getJSONArray("country")).length(); k++) {
                        selectedCtryList.add((searchParams.getJSONArray("country")).getInt(k));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, CommonSearchbarWthMultiChk.class);
            intent.putExtra("apiUrl", Url.LOCATION_URL + "region?countryId=73");
            intent.putExtra("title", getResources().getString(R.string.lbl_area));

            intent.putExtra("selectedList", selRegionIDs);
            intent.putExtra("selectedTowns", selTownIDs);
            intent.putExtra("selectedCtryList", selectedCtryList);
            intent.putExtra("comboDomTown", comboDomTown);

            // Back-and-forth is enabled when no region is chosen yet, or when the domicile result
            // set this view's tag to true.
            if (selRegionIDs.size() == 0) {
                intent.putExtra("enableBackForth", true);
            }
            if (v.getTag() != null && "true".equalsIgnoreCase("" + v.getTag())) {
                intent.putExtra("enableBackForth", true);
            }
            regionLauncher.launch(intent);

        } else if (id == R.id.kunta) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // The town picker opens only when a region or an exclusion is set. Otherwise the tap
            // does nothing.
            if (searchParams.has("region")
                    || searchParams.has("excludeCountry")) {
                ArrayList selRegionIDs = new ArrayList();
                ArrayList selTownIDs = new ArrayList();
                if (searchParams.has("region")) {
                    try {
                        if (searchParams.has("town")) {
                            for (int k = 0; k < (searchParams.getJSONArray("town")).length(); k++) {
                                selTownIDs.add((searchParams.getJSONArray("town")).getInt(k));

                            }
                        }
                        for (int k = 0; k < (searchParams.getJSONArray("region")).length(); k++) {
                            selRegionIDs.add((searchParams.getJSONArray("region")).getInt(k));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (searchParams.has("excludeCountry")) {
                    selRegionIDs.add(1500);
                }

                ArrayList selectedCtryList = new ArrayList();
                try {
                    if (searchParams.has("country")) {
                        for (int k = 0; k < (searchParams.getJSONArray("country")).length(); k++) {
                            selectedCtryList.add((searchParams.getJSONArray("country")).getInt(k));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent1 = new Intent(this, CommonSearchbarWthMultiChk.class);
                intent1.putExtra("apiUrl", Url.LOCATION_URL + "town?region=");
                intent1.putExtra("title", getResources().getString(R.string.label_accurlocation));
                intent1.putExtra("selectedDoms", selRegionIDs);
                intent1.putExtra("selectedList", selTownIDs);
                intent1.putExtra("selectedCtryList", selectedCtryList);
                intent1.putExtra("comboDomTown", comboDomTown);
                intent1.putExtra("beanDomicile", domicileBean);


                // The tag is true when the region result asked for the town picker, and the picker
                // is then told it may return to the region step.
                if (v.getTag() != null && "true".equalsIgnoreCase("" + v.getTag())) {
                    intent1.putExtra("backToDomicile", true);
                    intent1.putExtra("enableBackForth", true);
                }

                domicileLauncher.launch(intent1);
            }

        } else if (id == R.id.lissaTwo) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // The accessories screen gets the current ids, or an empty array. Without
            // accessoriesCondition the getter throws and that extra is left out.
            Intent activityAccesssories = new Intent(this, ActivityAccesssories.class);
            try {
                if (searchParams.has("accessories")) {
                    activityAccesssories.putExtra("allAccessdata", "" + searchParams.getJSONArray("accessories"));

                } else {
                    activityAccesssories.putExtra("allAccessdata", "" + new JSONArray());
                }
                activityAccesssories.putExtra("accessoriesCondition", searchParams.getString("accessoriesCondition"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            accessoriesLauncher.launch(activityAccesssories);

        } else if (id == R.id.vari) {

            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // Current colors and color types are passed only when set, so the color screen starts
            // empty otherwise.
            Intent activityColorSection = new Intent(this, ActivityColorSection.class);
            try {
                if (searchParams.has("colorType")) {
                    activityColorSection.putExtra("ColorType", "" + searchParams.getJSONArray("colorType"));
                }
                if (searchParams.has("color")) {
                    activityColorSection.putExtra("Color", "" + searchParams.getJSONArray("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            colorLauncher.launch(activityColorSection);

        } else if (id == R.id.tvadvanceopt) {
            // The advanced screen gets both objects as JSON text and returns them whole to
            // advanceOptionsLauncher.
            Intent toAdvOptions = new Intent(this, ActivityAdvanceoption.class);
            toAdvOptions.putExtra("mainobj", "" + searchParams);
            toAdvOptions.putExtra("mainobjTxtValue", "" + clearedFilters);
            advanceOptionsLauncher.launch(toAdvOptions);

        } else if (id == R.id.vetotapa) {

            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, driveTypeSubtext).show();

        } else if (id == R.id.kiihtyvyys) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            widthTypeDialog = new WidthTypeAdv(Search.this, accelerationSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.huippuno) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, topSpeedSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tekniset_nomore) {
            // Expands the technical section. Each row is made INVISIBLE so animateShowView can
            // reveal them in turn, starting with the first row that applies.
            filterLayout.setVisibility(View.VISIBLE);
            basicFilters.setVisibility(View.GONE);

            // With electric fuel types the combustion rows are hidden completely (GONE), so the
            // animation chain starts from the electric consumption row instead.
            if (hasFuelTypeFourFiveEightOrNine()) {
                consumptionLayout.setVisibility(View.GONE);
                emissionLayout.setVisibility(View.GONE);

            } else {
                emissionLayout.setVisibility(View.INVISIBLE);
                consumptionLayout.setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.rlHenk).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlTeho).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlOvet).setVisibility(View.INVISIBLE);
            // The electric rows are only touched when hasFuelTypeFourFiveEightOrNine() is true. Otherwise
            // their current visibility is left as it is.
            if (hasFuelTypeFourFiveEightOrNine()) {
                batteryCapacityLayout.setVisibility(View.INVISIBLE);
                rlbatteryGuaranteeKmLayout.setVisibility(View.INVISIBLE);
                electricConsumptionLayout.setVisibility(View.INVISIBLE);
                batteryGuaranteeMonthLayout.setVisibility(View.INVISIBLE);
                maximumChargingPowerLayout.setVisibility(View.INVISIBLE);
                chargingTypeLayout.setVisibility(View.INVISIBLE);
                chargingPowerLayout.setVisibility(View.INVISIBLE);
                electricRangeLayout.setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.RltechinfoNuOfBeds).setVisibility(View.INVISIBLE);
            findViewById(R.id.Rlkatsastettu).setVisibility(View.INVISIBLE);
            findViewById(R.id.RlOmamassa).setVisibility(View.INVISIBLE);
            findViewById(R.id.Rlvetomassaa).setVisibility(View.INVISIBLE);
            findViewById(R.id.llWithbrakes).setVisibility(View.INVISIBLE);
            findViewById(R.id.RltechinfoDraught).setVisibility(View.INVISIBLE);
            findViewById(R.id.Rlkiihtyvyys).setVisibility(View.INVISIBLE);
            findViewById(R.id.Rlhuippuno).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlVetot).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlTiel).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlOhjaus).setVisibility(View.INVISIBLE);

            if (hasFuelTypeFourFiveEightOrNine()) {

                animateShowView(R.id.rlElectricConsumption);

            } else {
                animateShowView(R.id.Rlkulutus);

            }

        } else if (id == R.id.rlTiel) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // The road-worthiness list comes from LocalDataStoredUtil. The quick-tag dialog below
            // gets null instead of a list.
            new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, tvRoadType, LocalDataStoredUtil.buildRoadPermissionChoices(Search.this)).show();

        } else if (id == R.id.quicktxt) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, quickTagSubtext, null).show();

        } else if (id == R.id.qsortlbl) {
            new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, sortText, LocalDataStoredUtil.buildSortChoices(this)
            ).show();

        } else if (id == R.id.myyja) {
            new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, sellerSubtext, LocalDataStoredUtil.buildSellerTypeChoices(this)).show();

        } else if (id == R.id.btncount || id == R.id.btncountlbl) {

            // Opens the results and then records the search: a title made from labels, a database
            // row and analytics events.
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            } else {

                Utility.openedFromSearch = true;
                Intent searchResult = new Intent();
                searchResult.setClass(this, SearchResult.class);
                searchResult.putExtra("search_url", "" + searchParams);
                searchResult.putExtra("item_list_name", "Listaussivu");

                // The summary name is built from the labels, not from the request parameters.
                String tempAgntName = buildSearchSummary(clearedFilters);

                searchResult.putExtra("xandrjsonval", "" + hiddenFilters);
                searchResult.putExtra("xandrjsonEnval", "" + englishParams);

                searchResult.putExtra("tempAgntName", tempAgntName);
                searchResult.putExtra("totalcount", filterMode);


                searchResult.putExtra("classname", "Search");
                startActivity(searchResult);
                String key = "";
                StringBuilder txt1 = new StringBuilder();
                // Joins the clearedFilters texts in searchKeys order. A value that is empty,
                // blank or the text "null" is left out, and no separator is added for it, so two
                // real values never end up with ",," between them.
                for (int i = 0; i < searchKeys.length; i++) {

                    try {

                        if (clearedFilters.has(searchKeys[i])) {
                            key = clearedFilters.get(searchKeys[i]) + "";
                            if (!key.equalsIgnoreCase("null") && txt1.toString().length() > 0 && !key.trim().isEmpty()) {
                                txt1.append(",");
                            }
                            if (!key.equalsIgnoreCase("null") && !key.trim().isEmpty()) {
                                txt1.append(key.replaceAll(", ", ","));
                            }
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }

                // The saved copy leaves out the sort fields, so restoring a previous search keeps
                // the current sort.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(searchParams + "");
                    jsonObject.remove("sortOrder");
                    jsonObject.remove("sortBy");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Commas inside labels were squeezed earlier, so every comma can now get one
                // space, e.g. labels "A, B" and "R" give "A,B,R" and then "A, B, R".
                String name = txt1.toString().replaceAll(",", ", ");
                database = new Database(this);
                database.ensureDatabase();
                this.database.saveSearch("" + jsonObject, name, clearedFilters + "");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);

                SharedPreferences.Editor edit = prefs.edit();
                // This flag enables the previous-search button the next time onResume runs.
                edit.putBoolean("boolPrevSrch", true);
                edit.commit();
                String merkki = "Merkki", malli = "Malli";
                try {
                    // Make and model labels replace the default words only when a make label is
                    // set.
                    if (clearedFilters.has("make") && clearedFilters.getString("make").trim().length() > 0) {
                        merkki = clearedFilters.getString("make");
                        malli = clearedFilters.getString("model");
                    }
                    Bundle bundle = new Bundle();
                    if (vehicleTypeSubtext.getText().toString().trim().length() > 0) {
                        bundle.putString("search_item_category", vehicleTypeSubtext.getText().toString());
                    }
                    if (makeSubtext.getText().toString().trim().length() > 0) {
                        bundle.putString("search_item_brand", makeSubtext.getText().toString().replaceAll(" ", ""));
                    }
                    if (modelSubtext.getText().toString().trim().length() > 0) {
                        bundle.putString("search_item_variant", modelSubtext.getText().toString().replaceAll(" ", ""));
                    }
                    if (searchParams.has("priceFrom")) {
                        bundle.putString("min_price", searchParams.getString("priceFrom"));
                    }

                    if (searchParams.has("priceTo")) {
                        bundle.putString("max_price", searchParams.getString("priceTo"));
                    }
                    if (searchParams.has("yearFrom")) {
                        bundle.putString("min_year", searchParams.getString("yearFrom"));
                    }
                    if (searchParams.has("yearTo")) {
                        bundle.putString("max_year", searchParams.getString("yearTo"));
                    }
                    bundle.putString("search_type", "app_default_search");
                    MyApplication.logEvent(bundle, "search");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String eventName;
                try {

                    // More than one make or model logs TarkkaHakuTotal with the labels. Otherwise
                    // PikahakuTotal gets the part of the model label after ":", e.g. "A:B" gives
                    // "B".
                    if (searchParams.has("make")) {
                        if (searchParams.getJSONArray("make").length() > 1 ||
                                (searchParams.has("model") && searchParams.getJSONArray("model").length() > 1)) {
                            MyApplication.trackEvent("TarkkaHakuTotal", "" + merkki, "" + malli);
                        } else {
                            String modelname;
                            if (malli.indexOf(":") > 0) {
                                modelname = malli.split(":")[1];
                            } else {
                                modelname = "";
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("make", "" + merkki);
                            bundle.putString("model", "" + modelname);
                            eventName = "PikahakuTotal";
                            MyApplication.logEvent(bundle, eventName);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("make", "" + merkki);
                        bundle.putString("model", "" + malli);
                        eventName = "PikahakuTotal";
                        MyApplication.logEvent(bundle, eventName);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

        } else if (id == R.id.btnEdtSrchAgts || id == R.id.llGotoSrchAgts) {
            // Logged-in users go to the save-agent screen. Edit mode passes the agent's id, name
            // and labels; otherwise a summary name is generated.
            if (Utility.getRefreshToken().length() > 0) {

                Intent toSaveSearchAgent = new Intent();
                toSaveSearchAgent.setClass(this, ActSaveSearchAgent.class);
                toSaveSearchAgent.putExtra("editadvResponse", "" + searchParams);

                if (id == R.id.btnEdtSrchAgts) {
                    toSaveSearchAgent.putExtra("fullSrchJsonfortxtvalue", "" + clearedFilters);
                    toSaveSearchAgent.putExtra("id", editAdId);
                    toSaveSearchAgent.putExtra("name", editAdName);
                } else {
                    toSaveSearchAgent.putExtra("name", buildSearchSummary(clearedFilters));
                }
                startActivity(toSaveSearchAgent);
            } else {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                } else {
                    return;
                }
                // The welcome dialog opens only when Utility.isTrackingEnabled is false. With an
                // empty token but isTrackingEnabled true, the tap opens nothing. Only this path is
                // throttled.
                if (!Utility.isTrackingEnabled) {
                    WelcomeFragment.newInstance(1, "SVS").show(getSupportFragmentManager(), "dialog");
                }
            }

            /*Advance filter*/
        } else if (id == R.id.c02paastot) {
            // CO2 allows 0 to 999, so here 0 passes the input filter.
            showMinMaxDialog("co2EmissionFrom", "co2EmissionTo", co2EmissionSubtext, getResources().getString(R.string.c02paastottxt) + " (0 - 999)", 0, 999, "g/km");

        } else if (id == R.id.kulutus) {
            powerDialog = new PowerDlg(Search.this, consumptionSubtext);
            powerDialog.show();

        } else if (id == R.id.tvElectricConsumption) {
            powerDialog = new PowerDlg(Search.this, electricConsumptionSubtext);
            powerDialog.show();

        } else if (id == R.id.batterycapacity) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, batteryCapacitySubtext);
            widthTypeDialog.show();

        } else if (id == R.id.moottorin) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, engineSizeSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.mittarilukema) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, mileageSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.vaanto) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, torqueSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tvChargingType) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, chargingTypeSubtext).show();

        } else if (id == R.id.tvChargingPower) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            showMinMaxDialog("chargingPowerFrom", "chargingPowerTo", chargingPowerSubtext, getResources().getString(R.string.latausteho) + " (1 - 1 000)", 1, 1000, "kW");

        } else if (id == R.id.tvMaximumChargingPower) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, maximumChargingPowerSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.rlelectricRange) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, electricRangeSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tvbatteryGuaranteeMonth) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            widthTypeDialog = new WidthTypeAdv(Search.this, batteryGuaranteeMonthSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tvbatteryGuaranteeKm) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, batteryGuaranteeKmSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.teho) {
            powerDialog = new PowerDlg(Search.this, powerSubtext);
            powerDialog.show();

        } else if (id == R.id.ovine) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, doorCountSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tvfreeEdtSearchText) {
            showCustomDialog("searchText", freeSearchSubtext, getResources().getString(R.string.hakusana), getResources().getString(R.string.hakuhint));

        } else if (id == R.id.katsastettu) {
            inspectDialog = new InspectDlg(Search.this, inspectionSubtext);
            inspectDialog.show();

        } else if (id == R.id.kayttoonottopaliva) {
            inspectDialog = new InspectDlg(Search.this, firstRegistrationSubtext);
            inspectDialog.show();

        } else if (id == R.id.Omamassa) {
            if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            widthTypeDialog = new WidthTypeAdv(Search.this, curbWeightSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.engineModel) {
            showCustomDialog("modelTypeName", engineModelSubtext, getResources().getString(R.string.mallitarkenne), getResources().getString(R.string.esimtxt));

        } else if (id == R.id.imgShareYourVehical) {

            Bundle bundle = new Bundle();
            bundle.putString("content_name", "sell_your_vehicle");
            bundle.putString("content_type", "front_page");
            MyApplication.logEvent(bundle, "button_clicks");
            startActivity(new Intent(Search.this, Activity_first_adpost_view.class));

        } else if (id == R.id.txtclr) {
            try {
                if (!(isDefaultFilter()))
                    showSimpleMessageDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.txtPrviSrch) {
            // Previous searches are read from the database on a background thread, and the dialog
            // shows while they load.
            new PreviousSearchTask(v.getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (id == R.id.tvOmatAutot) {
            showOmatAutotDialog(v);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records "Search" in Utility.pendingUuid; onResume does the same.
        Utility.pendingUuid = "Search";
        new Handler(Looper.getMainLooper());

        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.main);

        try {
            SharedPreferences prefCarType = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
            boolean FromLiveServer = prefCarType.getBoolean("FromLiveServer", true);
            // With FromLiveServer false the locale is forced to "fr", otherwise the device default
            // is used.
            if (!FromLiveServer) {
                Locale locale = new Locale("fr");
                MyApplication.setLocale(Search.this, locale);

            } else {
                Locale locale = Locale.getDefault();
                MyApplication.setLocale(Search.this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        conversationListListener = new Search$1(this);

        // The consent message is requested only on a launch from the splash screen. LocalClient
        // receives its callbacks.
        if (getIntent() != null && getIntent().getBooleanExtra("FromSplashScreen", false)) {

            final SpConsentLib consentLib = FactoryKt.makeConsentLib(
                    new SpConfigDataBuilder()
                            .addAccountId(1953)
                            .addPropertyId(Url.spPropertyId)
                            .addPropertyName(Url.spPropertyName)
                            .addCampaignsEnv(CampaignsEnv.PUBLIC)
                            .addMessageTimeout(4000L)
                            .addCampaign(CampaignType.GDPR)
                            .build(),
                    this,
                    new LocalClient()
            );
            // Stored in the field so LocalClient can show and remove the consent view.
            this.consentLib = consentLib;
            if (consentLib != null) {
                consentLib.loadMessage();
            }
        }

        // Defaults for a new search. loadSearch or the preference read below may change them.
        editSearchAgent = false;
        includeMakeModelFlag = true;
        isSingleAgent = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utility.screenDensity = metrics.density;
        Log.i("My Screen Density:-", String.valueOf(metrics.density));

        ImageButton search = (ImageButton) findViewById(R.id.search);
        search.setImageDrawable(getResources().getDrawable(R.drawable.tab1));

        ImageButton savedSearch = (ImageButton) findViewById(R.id.savedsearch);
        savedSearch.setImageDrawable(getResources().getDrawable(R.drawable.tab2));

        ImageButton favorite = (ImageButton) findViewById(R.id.favourite);
        favorite.setImageDrawable(getResources().getDrawable(R.drawable.tab3));

        ImageButton more = (ImageButton) findViewById(R.id.moreopt);
        more.setImageDrawable(getResources().getDrawable(R.drawable.tab5));

        emptyStateView = (TextView) findViewById(R.id.tvmnubadge);
        emptyStateView.setVisibility(View.GONE);
        // Views are bound before any code below reads the row fields.
        initViews();

        // Notification permission is requested on every launch while it is not granted.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }

        XandrAd.init(6931, this, true, new InitListener() {
            @Override
            public void onInitFinished(boolean success) {

            }
        });

        try {

            // Every display key starts with an empty label.
            clearedFilters = new JSONObject(defaultSearchJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An editadvResponse extra opens the screen in edit-agent mode: the clear and quick panels
        // are hidden and the edit button is shown.
        if (this.getIntent().getStringExtra("editadvResponse") != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            findViewById(R.id.rlClearAllSec).setVisibility(View.GONE);
            findViewById(R.id.panelQuickTop).setVisibility(View.GONE);
            findViewById(R.id.llSrchClrBar).setVisibility(View.GONE);
            findViewById(R.id.btnEdtSrchAgts).setVisibility(View.VISIBLE);
            findViewById(R.id.btnEdtSrchAgts).setOnClickListener(this);

            findViewById(R.id.tvOmatAutot).setVisibility(View.GONE);
            // From the agent screen, the extra is already in request format and is used directly,
            // and the labels come from a second extra. Otherwise loadSearch converts the saved
            // format.
            if (this.getIntent().getBooleanExtra("fromActAgent", false)) {
                String sSearchParams = this.getIntent().getStringExtra("editadvResponse");

                try {

                    searchParams = new JSONObject(sSearchParams);
                    editAdId = searchParams.getString("id");
                    editAdName = searchParams.getString("name");
                    getSupportActionBar().setTitle(editAdName);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String fullSearchJson = this.getIntent().getStringExtra("fullSrchJsonfortxtvalue");

                try {
                    clearedFilters = new JSONObject(fullSearchJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (Iterator it = clearedFilters.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    try {
                        Log.i(key, "" + clearedFilters.get(key));

                        // Labels are written straight into the rows tagged with their keys,
                        // without the prefix stripping that showFilterLabels does.
                        if (filterContainer.findViewWithTag(key) instanceof RelativeLayout) {
                            RelativeLayout relativeLayout = (RelativeLayout) filterContainer.findViewWithTag(key);
                            if (relativeLayout != null) {
                                if (relativeLayout.getChildAt(1) instanceof TextView) {
                                    TextView value = (TextView) relativeLayout.getChildAt(1);
                                    value.setVisibility(View.VISIBLE);
                                    value.setText("" + clearedFilters.get(key));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                loadSearch(this.getIntent().getStringExtra("editadvResponse"));
            }

            // The simulated tap on the edit button opens the save-agent screen right away for
            // logged-in users.
            findViewById(R.id.btnEdtSrchAgts).performClick();

        } else {

            try {
                SharedPreferences prefLocalSrchSetting = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                // On a fresh search the single-agent flag comes from the prefSingle preference.
                isSingleAgent = prefLocalSrchSetting.getBoolean("prefSingle", false);
                applyAllFilter("All");

            } catch (Exception e) {
                e.printStackTrace();
            }

            MyApplication.trackScreen("Haku", "Haku");

            GCMClientManager pushClientManager = new GCMClientManager();


            pushClientManager.activity = this;
            pushClientManager.register(new Search$3(this));

            try {
                getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long currentTime = new Date().getTime();

            int currentAppVersion = Utility.appVersionCode;

            SharedPreferences prefLocalSetting = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
            // The first launch stores the install time once.
            long prevInstallDate = prefLocalSetting.getLong("prefInsDt451", 0);
            long currentDate = new Date().getTime();


            if (prevInstallDate == 0) {
                Context context = MyApplication.context;
                SharedPreferences prefLocalSetting2 = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor msgEditor = prefLocalSetting2.edit();
                msgEditor.putLong("prefInsDt451", currentDate);
                msgEditor.commit();
            }

            Context context = MyApplication.context;
            SharedPreferences prefLocalSetting2 = PreferenceManager.getDefaultSharedPreferences(context);
            long prevRateDate = prefLocalSetting2.getLong("prefRateAppTime", 0);

            // The first launch stores a reference time and shows no rating prompt.
            if (prevRateDate == 0) {
                SharedPreferences prefLocalSetting3 = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                SharedPreferences.Editor msgEditor = prefLocalSetting3.edit();
                msgEditor.putLong("prefRateAppTime", currentTime);
                msgEditor.commit();
                Log.i("AppUpdate", "Fresh install so avoid it rateAlert");
            } else {

                // Whole days since the stored time, e.g. 45.5 days gives 45.
                int rateAlertDays = (int) ((currentTime - prevRateDate) / (1000 * 60 * 60 * 24));

                if (rateAlertDays < 30) {
                    Log.i("AppUpdate", "past version Already show rate alert within 30 days so avoid it rateAlertDays");
                } else {
                    // Leaving this block skips the rate alert but goes on with the rest of onCreate
                    rateAlert:
                    {
                        // Check rate pref
                        Context mycontext = MyApplication.context;
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mycontext);

                        String rateAlertAction = pref.getString("prefRateAlertAction", "");

                        if (rateAlertAction.contains("Cancel-LikeApp")) {
                            if (rateAlertDays < 30) {
                                Log.i("AppUpdate", " Already show rate alert in this version within 30 days rateAlertDays: Last Rate Alert Canceled");
                                break rateAlert;
                            }
                        } else if (rateAlertAction.length() > 0 && rateAlertDays < 270) {
                            Log.i("AppUpdate", "Wait for 270 days");
                            break rateAlert;
                        } else {

                            Log.i("AppUpdate", "Lets show again rateAlert");

                        }

                        // Next time the days are counted from now
                        SharedPreferences prefLocalSetting3 = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                        SharedPreferences.Editor msgEditor = prefLocalSetting3.edit();
                        msgEditor.putLong("prefRateAppTime", currentTime);
                        msgEditor.commit();

                        // Calls Utility.showDuplicateAppDialog after the reference time is reset.
                        Utility.showDuplicateAppDialog(this);
                    }
                }
            }
            try {

                database = new Database(Search.this);
                database.ensureDatabase();

                SharedPreferences prefLocalSrch = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                boolean isprevsrchclr = prefLocalSrch.getBoolean("isprevsrchclr", false);

                // The previous-search table is emptied once per install, and boolPrevSrch is set
                // false so onResume disables the button.
                if (!isprevsrchclr) {

                    database.db.execSQL("DELETE FROM previoussearch");

                    SharedPreferences prefLocalSrchTr = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                    SharedPreferences.Editor msgEditorsrchtr = prefLocalSrchTr.edit();
                    msgEditorsrchtr.putBoolean("isprevsrchclr", true);
                    msgEditorsrchtr.commit();


                    Context context2 = MyApplication.context;
                    SharedPreferences prefLocalSetting22 = PreferenceManager.getDefaultSharedPreferences(context2);
                    SharedPreferences.Editor msgEditor2 = prefLocalSetting22.edit();
                    msgEditor2.putBoolean("boolPrevSrch", false);
                    msgEditor2.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utility.searchScreenReady = true;

            TextView tvOmatAutot = (TextView) findViewById(R.id.tvOmatAutot);
            tvOmatAutot.setOnClickListener(this);


        }

        // Accessory data is fetched on every creation, in both modes.
        new BaseFragmentActivity.GetaccessoriesAndStore().execute();

        Context mycontext = MyApplication.context;
        SharedPreferences prefLocalSetting = PreferenceManager.getDefaultSharedPreferences(mycontext);
        boolean forceSingleCallFetch = prefLocalSetting.getBoolean("forceUserDatafetch", true);

        // The user info fetch runs while forceUserDatafetch is true and the user is logged in. On
        // a 200 reply, GetUserInfoTask sets the flag false. The else branch also stores false, so
        // later launches skip the fetch while it stays false.
        if (forceSingleCallFetch && Utility.getRefreshToken().length() > 0) {
            GetUserInfoTask getUserInfobac = new GetUserInfoTask();
            getUserInfobac.execute();
        } else {
            SharedPreferences prefLocalSetting2 = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
            SharedPreferences.Editor msgEditor2 = prefLocalSetting2.edit();

            msgEditor2.putBoolean("forceUserDatafetch", false);
            msgEditor2.commit();
        }


        try {
            // A link intent with any action opens the ad named by the URL's last path segment.
            if (getIntent().getAction() != null) {

                Uri uri = getIntent().getData();

                if (uri != null) {
                    String DeepLink = uri.getLastPathSegment();
                    if (DeepLink != null) {
                        Intent adviewDeepLink = new Intent(Search.this, CarAdviewSingle.class);
                        adviewDeepLink.putExtra("fullAdId", DeepLink);
                        startActivity(adviewDeepLink);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Get Advertisement ID Thread
        try {
            Context mycontext2 = MyApplication.context;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mycontext2);
            String advertisingId = pref.getString("advertisingId", "");

            // The advertising id is fetched once, on a separate thread, because
            // getAdvertisingIdInfo must not run on the main thread.
            if (advertisingId.trim().length() == 0) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {

                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.context);
                            final String advertisingId = adInfo.getId();
                            Context mycontext2 = MyApplication.context;
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mycontext2);
                            SharedPreferences.Editor msgEditor2 = pref.edit();
                            msgEditor2.putString("advertisingId", advertisingId);
                            msgEditor2.commit();

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Notification routing runs last, after the form is set up.
            handleNotificationIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Back always closes this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

    }

    @Override
    public final void onDestroy() {
        // Records "Search" in Utility.pendingToken before the banner is torn down.
        Utility.pendingToken = "Search";
        if (bannerAd != null) {
            bannerAd.activityOnDestroy();
        }
        super.onDestroy();
    }

    /**
     * Shows the clearedFilters texts in the filter rows: each key names a row by its tag, and the
     * row's second child shows the text without the label prefix the key carries.
     */
    public final void showFilterLabels() {
        // Each key's text is shown in the row tagged with it inside filterContainer. A failing key
        // is skipped and does not stop the others.
        for (Iterator it = clearedFilters.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            try {
                Log.i(key, "" + clearedFilters.get(key));

                if (filterContainer.findViewWithTag(key) instanceof RelativeLayout) {
                    RelativeLayout relativeLayout = (RelativeLayout) filterContainer.findViewWithTag(key);
                    if (relativeLayout != null) {
                        if (relativeLayout.getChildAt(1) instanceof TextView) {
                            TextView value = (TextView) relativeLayout.getChildAt(1);
                            value.setVisibility(View.VISIBLE);
                            String valueString = "" + clearedFilters.get(key);

                            // Only the part after the first ":" is kept, e.g. "Title:1 - 5 kg"
                            // gives "1 - 5 kg". A text without ":" is unchanged, since indexOf
                            // returns -1.
                            if ("priceTo".equalsIgnoreCase(key) && !valueString.trim().isEmpty()) {
                                valueString = valueString.substring(valueString.indexOf(":") + 1, valueString.length());
                            }

                            if ("searchText".equalsIgnoreCase(key)
                                    || key.endsWith("To")
                                    || key.contains("inspection")
                                    || key.contains("firstRegistration")
                                    || key.contains("consumption")
                                    || key.contains("electricConsumption")) {
                                valueString = valueString.substring(valueString.indexOf(":") + 1, valueString.length());
                            }

                            if ("searchText".equalsIgnoreCase(key)) {
                                valueString = URLDecoder.decode(valueString, "UTF-8");
                            }

                            // For excluded makes and models the prefix up to the first "-" is
                            // dropped, leaving its leading space. Without includeMakeModel in
                            // searchParams, getString throws and this key's text is not set.
                            if ("make".equalsIgnoreCase(key) && searchParams.getString("includeMakeModel").equalsIgnoreCase("false") && valueString.startsWith("Poissuljetut")) {
                                valueString = valueString.substring(valueString.indexOf("-") + 1, valueString.length());
                            }

                            if ("model".equalsIgnoreCase(key) && searchParams.getString("includeMakeModel").equalsIgnoreCase("false") && valueString.startsWith("Poissuljetut")) {
                                valueString = valueString.substring(valueString.indexOf("-") + 1, valueString.length());
                            }

                            value.setText(valueString);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Repeats the edit-mode setup of onCreate for an intent delivered to the existing
        // instance, and also hides the sort row.
        super.onNewIntent(intent);

        if (intent.getStringExtra("editadvResponse") != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            findViewById(R.id.rlClearAllSec).setVisibility(View.GONE);
            findViewById(R.id.panelQuickTop).setVisibility(View.GONE);
            findViewById(R.id.llSrchClrBar).setVisibility(View.GONE);
            findViewById(R.id.btnEdtSrchAgts).setVisibility(View.VISIBLE);
            findViewById(R.id.btnEdtSrchAgts).setOnClickListener(this);

            findViewById(R.id.rlqsort).setVisibility(View.GONE);
            if (intent.getBooleanExtra("fromActAgent", false)) {
                String sSearchParams = intent.getStringExtra("editadvResponse");

                try {

                    searchParams = new JSONObject(sSearchParams);
                    editAdId = searchParams.getString("id");
                    editAdName = searchParams.getString("name");
                    getSupportActionBar().setTitle(editAdName);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String fullSearchJson = intent.getStringExtra("fullSrchJsonfortxtvalue");

                try {
                    // The label extra may be missing here, and then the current labels are kept.
                    if (fullSearchJson != null) {
                        clearedFilters = new JSONObject(fullSearchJson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                showFilterLabels();
            }

            try {
                // The town row is visible only when at least one region is selected.
                if (searchParams.has("region") && searchParams.getJSONArray("region").length() > 0) {
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                    regionLabel.setText(getResources().getString(R.string.label_sijanti));
                } else {

                    findViewById(R.id.rlKunta).setVisibility(View.GONE);
                }

                // Each of these keys must exist in clearedFilters. A missing one throws and skips
                // the rest of the location and model-type update.
                String countryName = clearedFilters.getString("country");
                String townName = clearedFilters.getString("town");
                String regionName = clearedFilters.getString("region");

                if (searchParams.has("country") && searchParams.getJSONArray("country").length() > 0) {
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                    regionLabel.setText(getResources().getString(R.string.label_sijanti));

                    // With countries but no region: exactly [73] shows the default-country text,
                    // hides the town row and leaves the country out of the town text; other
                    // countries show the outside label.
                    if (!searchParams.has("region")) {
                        if (searchParams.getJSONArray("country").length() == 1 && searchParams.getJSONArray("country").getInt(0) == 73) {
                            countryName = "";
                            areaValue.setText(getResources().getString(R.string.def_country));
                            areaValue.setVisibility(View.VISIBLE);
                            findViewById(R.id.rlKunta).setVisibility(View.GONE);

                        } else {
                            areaValue.setText(getResources().getString(R.string.lbl_outoffinland));
                            areaValue.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With both regions and countries, the area shows "regions, outside" and
                        // excludeCountry 73 is put into searchParams.
                        areaValue.setText(regionName);

                        if (!regionName.isEmpty()) {
                            areaValue.append(", ");
                        }

                        areaValue.append(getResources().getString(R.string.lbl_outoffinland));
                        searchParams.put("excludeCountry", 73);
                    }
                }

                if (searchParams.has("excludeCountry") && !searchParams.has("region") && !searchParams.has("country")) {
                    regionLabel.setText(getResources().getString(R.string.label_sijanti));
                    areaValue.append(getResources().getString(R.string.lbl_outoffinland));
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);

                    townText.setText("");
                    townText.setVisibility(View.VISIBLE);
                } else {

                    // Town and country are joined with ", " only when both are non-empty. With
                    // neither a country nor a region label, the area shows "all".
                    townText.setText(townName);

                    if (!townName.isEmpty() && !countryName.isEmpty()) {
                        townText.append(", ");
                    } else if ((!clearedFilters.has("country") || (clearedFilters.has("country") && clearedFilters.getString("country").trim().length() == 0))
                            && (!clearedFilters.has("region") || (clearedFilters.has("region") && clearedFilters.getString("region").trim().length() == 0))
                    ) {
                        areaValue.setText(getString(R.string.kaikki));
                    }

                    townText.append(countryName);
                    townText.setVisibility(View.VISIBLE);
                }

                // modelType follows the model selection: removed with none, otherwise all selected
                // variant ids.
                if (modelIdsToJson(allData).length() <= 0) {
                    searchParams.remove("modelType");
                    clearedFilters.put("modelType", "");

                } else {
                    try {
                        searchParams.put("modelType", this.getSelectedModelTypeIds());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }


                // The switch listener is attached again.
                withBrakesSwitch.setOnCheckedChangeListener(checkedChangeListener);

                //Updating "roadworthy" title
                if (!searchParams.has("roadWorthy")) {
                    tvRoadType.setText(getResources().getString(R.string.kaikki));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (intent.getStringExtra("action") != null) {


            // Non-dealers open the first ad post view. Dealers either start the web post, which
            // needs a connection, or load the local sketch named "sketch-" plus the user's uuid.
            if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
                startActivity(new Intent(Search.this, Activity_first_adpost_view.class));
            } else {
                try {
                    // Dealers who still need mobile verification or details get the web post flow
                    // through GetSSLToken. Others load their local sketch.
                    if (Utility.isMobileVerificationRequired() || Utility.isMissingDetails()) {
                        Utility.isAdsEnabled = true;

                        try {
                            if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                                new GetSSLToken(this, Url.adPostUrl, Url.adPostUrl).execute();

                            } else {
                                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Get saved post data
                        SketchOperation sketchOperation = new SketchOperation(Search.this);

                        Context context = MyApplication.context;
                        String sketchAdName = "sketch-" + Utility.getUuid();
                        sketchOperation.fetchSketch(sketchAdName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Accepts only input whose resulting number lies between the two limits.
     */
    public class InputFilterMinMax implements InputFilter {
        /**
         * The lower limit, parsed in the constructor. Text that is not a number makes construction
         * throw.
         */
        public final int min;
        public final int max;

        public InputFilterMinMax(String minValue, String maxValue) {
            min = Integer.parseInt(minValue);
            max = Integer.parseInt(maxValue);
        }

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate is the old text with the new text appended, not inserted at the
                // cursor. Example for 1 to 3500: "35" plus "0" gives 350 and is kept, "3500" plus
                // "0" gives 35000 and is dropped. A deletion has empty source text, so returning
                // "" still lets it through.
                int input = Integer.parseInt(dest.toString() + source.toString());
                // Works whichever way round the limits are given.
                if (max > min ? input >= min && input <= max : input >= max && input <= min) {
                    return null;
                }
            } catch (NumberFormatException e) {}
            return "";
        }
    }

    /**
     * Consent-library callbacks. Most are ignored, and the view callbacks hand the consent view to
     * the library.
     */
    public class LocalClient implements SpClient {
        public final FragmentActivity activity = Search.this;

        @Override public void onConsentReady(@NonNull SPConsents consent) {}

        @Override public void onNoIntentActivitiesFound(@NonNull String url) {}

        @Override
        public void onUIReady(@NonNull View view) {
            // consentLib is the outer Search field set in onCreate.
            consentLib.showView(view);
        }

        @Override
        public void onError(@NonNull Throwable error) {
            error.printStackTrace();
        }

        @Override
        public void onUIFinished(@NonNull View view) {
            consentLib.removeView(view);
        }

        @Override
        public void onMessageReady(JSONObject message) {}

        @NonNull
        @Override
        public ConsentAction onAction(@NonNull View view, @NonNull ConsentAction consentAction) {
            Log.d("Consent Info", "" + consentAction);
            // The action is logged and returned unchanged.
            return consentAction;
        }

        @Override
        public void onNativeMessageReady(
                @NonNull MessageStructure message,
                @NonNull NativeMessageController controller) {}

        /**
         * Stores the consents for every user. Only when no refresh token is stored and tracking is
         * not enabled is the first_open event logged and the welcome dialog shown.
         */
        @Override
        public void onSpFinished(SPConsents sPConsents) {
            final Context context = MyApplication.c;
            String refreshToken = Utility.getRefreshToken();
            // Logged-in users, or users with tracking enabled, only have their consents applied on
            // the main thread.
            if (refreshToken.length() != 0 || Utility.isTrackingEnabled) {
                new Handler(Looper.getMainLooper()).post(() -> CMPconfig.handleConsents(activity, sPConsents));
                return;
            }

            MyApplication.k = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                Bundle firstOpenVal = new Bundle();
                firstOpenVal.putString("first_open", "true");
                MyApplication.logEvent(firstOpenVal, "first_open");
            });
            // Stores the consents and opens the welcome dialog, also on the main thread.
            new Handler(Looper.getMainLooper()).post(new ShowWelcomeDialogRunnable(this, sPConsents));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both the home button and the add-post item act as back, which finishes this screen.
        if(menuItem.getItemId() == android.R.id.home || menuItem.getItemId() == R.id.action_addpost) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onPause() {
        // Clearing adReady makes the next onResume build and load a new banner.
        adReady = false;
        if (bannerAd != null) bannerAd.activityOnPause();
        adContainer.removeAllViews();
        adLayout.setVisibility(View.INVISIBLE);

        // Matches the registration in onResume, so broadcasts arrive only while the screen is in
        // front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        if (Utility.dsaDialog != null) Utility.dsaDialog.dismiss();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Chat id broadcasts reload the conversation list while this screen is resumed.
        final IntentFilter intentFilter = new IntentFilter("com.garvolix.taltanix.chatId");
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, intentFilter);
        Utility.pendingUuid = "Search";
        String sortedValue, label;
        // The banner is rebuilt only when none is showing. The old one is destroyed first.
        if (!adReady) {
            adContainer.removeAllViews();
            adLayout.setVisibility(View.INVISIBLE);
            try {
                if (bannerAd != null) bannerAd.activityOnDestroy();
                bannerAd = new BannerAdView(this);
                ArrayList<AdSize> sizes = new ArrayList<>();
                sizes.add(new AdSize(300, 100));
                sizes.add(new AdSize(300, 300));
                bannerAd.setAdSizes(sizes);
                bannerAd.setPlacementID("31308915");
                bannerAd.setAllowVideoDemand(false);
                bannerAd.setShouldServePSAs(false);
                // An interval of 0 keeps the banner from reloading by itself.
                bannerAd.setAutoRefreshInterval(0);
                adContainer.addView(bannerAd);

                bannerAd.loadAd();

                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded(AdView adView) {
                        // The layout becomes visible only after a successful load, and adReady
                        // then stops rebuilding.
                        adLayout.setVisibility(View.VISIBLE);
                        bannerAd.setVisibility(View.VISIBLE);
                        adReady = true;
                    }

                    @Override
                    public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                    }

                    @Override
                    public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                    }

                    @Override
                    public void onAdExpanded(AdView adView) {
                    }

                    @Override
                    public void onAdCollapsed(AdView adView) {
                    }

                    @Override
                    public void onAdClicked(AdView adView) {
                    }

                    @Override
                    public void onAdClicked(AdView adView, String clickUrl) {
                    }

                    @Override
                    public void onLazyAdLoaded(AdView adView) {
                    }

                    @Override
                    public void onAdImpression(AdView adView) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // In edit mode with Utility.isLoaded set, returning to this screen closes it and clears
        // the flag.
        if (Utility.isLoaded && findViewById(R.id.btnEdtSrchAgts).getVisibility() == View.VISIBLE) {
            Utility.isLoaded = false;
            finish();
        } else {
            // The user's sort option ("order##field") is applied on every resume, overriding the
            // sort in searchParams.
            sortedValue = Utility.getUserSortOption();
            label = LocalDataStoredUtil.getSortLabel(this, sortedValue);
            sortText.setText(label);

            String[] key = sortedValue.split("##");
            try {
                searchParams.put("sortOrder", key[0]);
                searchParams.put("sortBy", key[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runSearchCounter();
            updateAdvancedFilterVisibility();
            // The previous-search button stays visible but is dimmed and disabled until a search
            // has been saved.
            if(PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getBoolean("boolPrevSrch", false)){
                previousSearchButton.setVisibility(View.VISIBLE);
                previousSearchButton.setAlpha(1.0f);
                previousSearchButton.setEnabled(true);
                previousSearchButton.setClickable(true);
            }else {
                previousSearchButton.setVisibility(View.VISIBLE);
                previousSearchButton.setAlpha(0.5f);
                previousSearchButton.setEnabled(false);
                previousSearchButton.setClickable(false);
            }
            // A pending location is stored only when a latitude is set.
            String lat = Utility.pendingFavLat;
            if (lat != null) {
                String lng = Utility.pendingFavLng;
                try {
                    AlmaLocationInfo.setGeoAlmaLocationPref(lat, lng);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        updateSellerLayoutVisibility();
    }

    /**
     * Offers four links to the account site. Three go through fetchSslToken, so logged-in users
     * get a token first; the image opens the read-more URL directly. Every action closes the
     * dialog first.
     */
    public void showOmatAutotDialog(View view) {
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ViewGroup dialogViewLayout = (ViewGroup) this.findViewById(android.R.id.content);
        View dialogview = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_omat_autot, dialogViewLayout, false);
        ImageView omatImage = dialogview.findViewById(R.id.imgomat);

        builder.setView(dialogview);
        dialog = builder.create();

        View.OnClickListener vehicleListener = view12 -> {
            dialog.dismiss();
            fetchSslToken(this, Url.accountUrl + "?utm_source=taltanix-android&utm_medium=app&utm_campaign=my-vehicles");
        };

        omatImage.setOnClickListener(view1 -> {
            dialog.dismiss();
            String targetUrl = Url.accountUrl + "?utm_source=taltanix-android&utm_medium=app&utm_campaign=read-more";
            Utility.openUrlInBrowser(this, targetUrl);
        });

        ((Button) dialogview.findViewById(R.id.btn_omat_vehicle)).setOnClickListener(vehicleListener);

        ((Button) dialogview.findViewById(R.id.btn_omat_add)).setOnClickListener(view13 -> {
            dialog.dismiss();
            fetchSslToken(this, Url.addVehicleUrl);
        });
        ((Button) dialogview.findViewById(R.id.btn_omat_certificate)).setOnClickListener(view14 -> {
            dialog.dismiss();
            fetchSslToken(this, Url.vehicleEventsUrl);
        });

        ImageView dialogCancelImage = dialogview.findViewById(R.id.img_omat_cancel);
        dialogCancelImage.setOnClickListener(view131 -> dialog.dismiss());

        dialog.show();
    }

    /**
     * General range dialog. OK, back and cancel all close it, and the dismiss listener then writes
     * the label, the targeting values and the count. OK and back save the bounds; cancel keeps
     * whatever searchParams already had.
     */
    public final void showMinMaxDialog(final String key, final String key2, final TextView tv,
                          String txtH,
                          final int minRange,
                          final int maxRange,
                          String unit) {
        emptyText = "";
        lastMaxValue = "";
        dialogOpen = false;

        Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                Search.this.onBackPressed();
            }
        };

        View view = getLayoutInflater().inflate(R.layout.minmaxdialog, null);
        final EditText edtMin = (EditText) view.findViewById(R.id.edtminval);
        final EditText edtMax = (EditText) view.findViewById(R.id.edtmaxval);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvmmunit);
        tvMessage.setText(unit);
        edtMin.setHint(getString(R.string.lblMinLimit));
        edtMax.setHint(getString(R.string.lblMaxLimit));
        // Both fields use the same range filter, e.g. 1 to 3500 for tow weight.
        edtMin.setFilters(new InputFilter[]{new InputFilterMinMax(minRange + "", maxRange + "")});
        edtMax.setFilters(new InputFilter[]{new InputFilterMinMax(minRange + "", maxRange + "")});

        final TextView tvAlertMessage = (TextView) view.findViewById(R.id.TvAlertMag);
        try {

            // Existing bounds are prefilled, with the cursor at the end of the minimum.
            if (searchParams.has(key2)) {
                edtMax.setText(searchParams.getString(key2));
            }
            if (searchParams.has(key)) {
                edtMin.setText(searchParams.getString(key));

                if (edtMin.getText().toString().trim().length() > 0)
                    edtMin.setSelection(edtMin.getText().toString().length());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.positiveAction(getString(R.string.ok));
        builder.negativeAction(getString(R.string.cancel));
        final Dialog dialog = builder.build(this).contentView(view);
        dialog.title(txtH);
        dialog.positiveActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String minval = edtMin.getText().toString().trim();
                String maxval = edtMax.getText().toString().trim();
                try {
                    // the lower limit may not exceed the upper one
                    if (minval.length() > 0 && maxval.length() > 0
                            && Integer.parseInt(minval) > Integer.parseInt(maxval)) {
                        tvAlertMessage.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A filled field is stored as a string, and an empty one removes its key.
                    if (minval.length() > 0)
                        searchParams.put(key, minval);
                    else
                        searchParams.remove(key);
                    if (maxval.length() > 0)
                        searchParams.put(key2, maxval);
                    else
                        searchParams.remove(key2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back saves the fields just like OK instead of discarding them.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    String minval = edtMin.getText().toString().trim();
                    String maxval = edtMax.getText().toString().trim();
                    try {
                        if (minval.length() > 0 && maxval.length() > 0
                                && Integer.parseInt(minval) > Integer.parseInt(maxval)) {
                            tvAlertMessage.setVisibility(View.VISIBLE);
                            return true;
                        }
                        if (minval.length() > 0)
                            searchParams.put(key, minval);
                        else
                            searchParams.remove(key);
                        if (maxval.length() > 0)
                            searchParams.put(key2, maxval);
                        else
                            searchParams.remove(key2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The label follows the stored values: "5-10 kg", "5+ kg", "-10 kg", or the title
                // when both are empty.
                String minValue = searchParams.optString(key, "");
                String maxValue = searchParams.optString(key2, "");
                if (!minValue.isEmpty() && !maxValue.isEmpty()) {
                    tv.setText(minValue + "-" + maxValue + " " + unit);
                } else if (!minValue.isEmpty()) {
                    tv.setText(minValue + "+ " + unit);
                } else if (!maxValue.isEmpty()) {
                    tv.setText("-" + maxValue + " " + unit);
                } else {
                    tv.setText(txtH);
                }
                // As the other range dialogs do, the range also goes to the banner targeting
                // (put with null removes a key) and the label "txtH:text" to the saved search.
                try {
                    for (String rangeKey : new String[]{key, key2}) {
                        String value = searchParams.optString(rangeKey, "");
                        hiddenFilters.put(rangeKey, value.isEmpty() ? null : value);
                        englishParams.put(rangeKey, value.isEmpty() ? null : value);
                    }
                    // The label is "title:text" under the upper key, and showFilterLabels strips
                    // it after the first ":". With no bounds the label is "".
                    clearedFilters.put(key2, minValue.isEmpty() && maxValue.isEmpty() ? "" : txtH + ":" + tv.getText());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateAdvancedFilterVisibility();
                runSearchCounter();
            }
        });
        dialog.show();
    }

    /**
     * Single-field text filter. The text is applied on every dismiss, so cancel keeps the typed
     * text too.
     */
    public final void showCustomDialog(String key, TextView tv, String title, String dialogMsg) {
        dialogOpen = false;

        Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                Search.this.onBackPressed();
            }
        };
        final View view = getLayoutInflater().inflate(R.layout.layout_dialog_custom, null);
        final EditText edtAdIDToEdt = (EditText) view.findViewById(R.id.etAdIDtoEdt);
        edtAdIDToEdt.setHint(dialogMsg);
        // The current value is prefilled with the cursor at its end.
        if (searchParams.has(key)) {
            try {
                edtAdIDToEdt.setText(searchParams.getString(key));
                edtAdIDToEdt.setSelection(edtAdIDToEdt.getText().length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.positiveAction(getString(R.string.ok));
        builder.negativeAction(getString(R.string.cancel));

        final Dialog dialog = builder.build(this).contentView(view);
        dialog.title(title);
        dialog.positiveActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                String msg = edtAdIDToEdt.getText().toString().trim();
                try {
                    // Empty text removes the filter and shows the title; other text is stored and
                    // labelled "title: text".
                    if (msg.isEmpty()) {
                        searchParams.remove(key);
                        clearedFilters.put(key, "");
                        tv.setText(title);
                    } else {
                        searchParams.put(key, msg);
                        clearedFilters.put(key, title + ": " + msg);
                        tv.setText(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateAdvancedFilterVisibility();
                runSearchCounter();
            }
        });
        dialog.show();
    }

    /**
     * The technical section stays expanded while any advanced key is set, e.g. only priceTo
     * collapses it and seatsFrom expands it. towWeightWithBrakes counts only when true.
     */
    public final void updateAdvancedFilterVisibility() {
        try {
            if (!(searchParams.has("consumptionUrbanFrom") || searchParams.has("consumptionUrbanTo"))
                    && !(searchParams.has("consumptionRoadFrom") || searchParams.has("consumptionRoadTo"))
                    && !(searchParams.has("consumptionCombinedFrom") || searchParams.has("consumptionCombinedTo"))
                    && !(searchParams.has("electricConsumptionUrbanFrom") || searchParams.has("electricConsumptionUrbanTo"))
                    && !(searchParams.has("electricConsumptionRoadFrom") || searchParams.has("electricConsumptionRoadTo"))
                    && !(searchParams.has("electricConsumptionCombinedFrom") || searchParams.has("electricConsumptionCombinedTo"))
                    && !(searchParams.has("seatsFrom") || searchParams.has("seatsTo"))
                    && !(searchParams.has("powerFrom") || searchParams.has("powerTo") || searchParams.has("maximumChargingPowerTo")
                    || searchParams.has("maximumChargingPowerFrom"))
                    && !(searchParams.has("batteryGuaranteeMonthTo") || searchParams.has("batteryGuaranteeMonthFrom")) && !(searchParams.has("batteryGuaranteeKmTo") || searchParams.has("batteryGuaranteeKmFrom")) && !(searchParams.has("co2EmissionFrom") || searchParams.has("co2EmissionTo"))
                    && !(searchParams.has("doorsFrom") || searchParams.has("doorsTo"))
                    && !(searchParams.has("torqueFrom") || searchParams.has("torqueTo"))
                    && !(searchParams.has("lastInspectionMonth") || searchParams.has("lastInspectionYear"))
                    && !(searchParams.has("curbWeightFrom") || searchParams.has("curbWeightTo"))
                    && !(searchParams.has("towWeightFrom") || searchParams.has("towWeightTo"))
                    && !(searchParams.has("firstRegistrationMonth") || searchParams.has("firstRegistrationYear"))
                    && !(searchParams.has("accelerationFrom") || searchParams.has("accelerationTo"))
                    && !(searchParams.has("topSpeedFrom") || searchParams.has("topSpeedTo")) && !searchParams.has("driveType") && !(searchParams.has("towWeightWithBrakes") && searchParams.optBoolean("towWeightWithBrakes")) && !searchParams.has("roadWorthy")
                    && !searchParams.has("steeringWheelLeft")
                    && !(searchParams.has("chargingPowerFrom") || searchParams.has("chargingPowerTo") || searchParams.has("chargingType")) && !(searchParams.has("batteryCapacityFrom") || searchParams.has("batteryCapacityTo")) && !(searchParams.has("electricRangeFrom") || searchParams.has("electricRangeTo")) && !(searchParams.optBoolean("towWeightWithBrakes", false) && searchParams.optBoolean("towWeightWithBrakes"))) {
                filterLayout.setVisibility(View.GONE);
                basicFilters.setVisibility(View.VISIBLE);
            } else {
                filterLayout.setVisibility(View.VISIBLE);
                basicFilters.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the make list filtered by the chosen vehicle types, e.g. [1,3] gives
     * "make?vehicleTypeId=1,3", and passes the current selection and flags. The result returns
     * through makeModelLauncher.
     */
    public final void launchSearchList() {
        if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        String url;
        String allFlagIds = "";
        if (searchParams.has("vehicleType")) {
            try {
                JSONArray flagIds = searchParams.getJSONArray("vehicleType");
                for (int j = 0; j < flagIds.length(); j++) {
                    if (allFlagIds.length() > 0)
                        allFlagIds += ",";
                    allFlagIds += flagIds.get(j);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        url = Url.optionsUrl + "make";
        if (allFlagIds.length() > 0) {
            url += "?vehicleTypeId=" + allFlagIds;
        }
        Intent i = new Intent(this, Searchlist.class);
        i.putExtra("apiUrl", url);
        i.putExtra("alldata", allData);
        i.putExtra("iseditsearchagent", editSearchAgent);
        i.putExtra("isactiveeditange", includeMakeModelFlag);
        i.putExtra("issingelditagent", isSingleAgent);
        i.putExtra("vehicleTypeinfo", allFlagIds);
        makeModelLauncher.launch(i);
    }

    /**
     * Picks the lookup from the input's shape. Digits only opens the ad directly; a VIN shape
     * (isValidPassword) searches by vin; other matches search by registration number. Anything
     * else shows the wrong-id toast.
     */
    public final void searchByInput(String searchId) {
        if (searchId.isEmpty()) {
            Toast.makeText(this, getString(R.string.emptysrchIdMsg), Toast.LENGTH_LONG).show();
            return;
        }

        if (Utility.licensePlatePattern.matcher(searchId).matches() || isValidPassword(searchId) || Utility.isValidPlateNumber(searchId)) {
            if (Utility.digitsPattern.matcher(searchId).matches()) {
                openCarAd(searchId, false);

                Bundle bundle = new Bundle();
                bundle.putString("search_type", "item_id");
                bundle.putString("item_id", searchId);
                MyApplication.logEvent(bundle, "search");
            } else {
                if (isValidPassword(searchId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("search_type", "vin");
                    MyApplication.logEvent(bundle, "search");

                    // The count task in query mode opens the single match, lists several, or shows
                    // the no-data toast.
                    new searchCounter(searchId, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("search_type", "reg_no");
                    MyApplication.logEvent(bundle, "search");

                    new searchCounter(searchId, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else
            Toast.makeText(Search.this, getString(R.string.wrongID), Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the user profile in the background and stores email and image limit. onPostExecute
     * does nothing with the result.
     */
    public class GetUserInfoTask extends AsyncTask<Void, Void, FullUser> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public FullUser doInBackground(Void... voids) {
            JSONObject response = new JSONObject();
            FullUser user = null;
            try {
                RestClient client = new RestClient(Url.userUrl + "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid=" + Utility.getUuid());
                try {
                    client.fetchJsonObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("Response", "" + response);

                // A 404 is retried once with the same URL.
                if (client.responseCode == 404) {
                    client = new RestClient(Url.userUrl + "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid=" + Utility.getUuid());
                    try {
                        client.fetchJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only a 200 reply is parsed, and then forceUserDatafetch is cleared so later
                // launches skip the fetch.
                if (client.responseCode == 200) {
                    response = new JSONObject(client.responseBody);
                    user = new FullUser(response);
                    Utility.saveEmail(user.email);
                    Utility.saveMaxImageLimit(user.maxImageLimit);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("forceUserDatafetch", false);
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }

        @Override
        public void onPostExecute(FullUser user) {
            super.onPostExecute(user);
        }
    }

	/**
	 * Checks for an app update. forceUpdate decides whether a non-zero duration still shows the
	 * dialog.
	 */
	public class AppUpdateCheck extends AsyncTask<String, Void, JSONObject>
	{

		public final boolean forceUpdate;

		public AppUpdateCheck(boolean forceUpdate)
		{
			this.forceUpdate = forceUpdate;
		}

		@Override
		public final void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		public final JSONObject doInBackground(String... arg0)
		{
			JSONObject data = null;
			String osversion = "" + Build.VERSION.SDK_INT;
			try
			{
				// The current version code and OS level go in the query.
				String url = Url.carApiUrl + "app-versions?os=android&version=" + Utility.appVersionCode + "&systemVersion=" + osversion;

				RestClient client = new RestClient(url);
				client.fetchGeneral(url);
				String response = client.responseBody;
				// Only a JSON object body is read. The notice must sit under "android" and then
				// under this version code, or no dialog appears.
				if (response.startsWith("{"))
				{
					JSONObject jobj = new JSONObject(response);
					if (jobj.has("android"))
					{
						jobj = jobj.getJSONObject("android");
						// The notice for this app stands under its version, as sent in the URL.
						String key = "" + Utility.appVersionCode;

						if (jobj.has(key))
						{
							try
							{
								jobj = jobj.getJSONObject(key);
								data = jobj;
							} catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return data;
		}

		@Override
		public final void onPostExecute(JSONObject result)
		{
			super.onPostExecute(result);

			if (result != null)
			{
				try
				{
					// Defaults used when the server leaves a field out.
					String title = "Uusi versio saatavilla";
					String message = "Ole hyv\u00e4 ja p\u00e4ivit\u00e4 applikaatio paremman suorituskyvyn saamiseksi";
					String priority = "low";
					String androidDeviceId = "1";
					int minOsVersion = 15;

					title = result.optString("title", title);
					message = result.optString("message", message);
					priority = result.optString("priority", priority);
					// The duration field is read into androidDeviceId.
					androidDeviceId = result.optString("duration", androidDeviceId);
					minOsVersion = result.optInt("minimumOsVersion", minOsVersion);

					// Parsed as (not forced AND duration not "0") OR OS too old; in that case the
					// check is postponed one day. Example: forced false, duration "0", minimum 21,
					// device 33 gives the dialog.
					if (!forceUpdate && !"0".equalsIgnoreCase(androidDeviceId)
							|| minOsVersion > Build.VERSION.SDK_INT)
					{
						Log.i("AppUpdate", "Dont show update dialog wait for it");

						long valuenextcheck = new Date().getTime();
						// Next check time is now plus 24 hours.
						valuenextcheck += (1000 * 60 * 60 * 24);
						SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(MyApplication.appContext);
						SharedPreferences.Editor editor = pref.edit();
						editor.putLong("prefCheckAppUpdtTime", valuenextcheck);
						editor.commit();

						Log.i("Next Update time", "" + new Date(valuenextcheck));
					} else
					{
						// The priority goes in as the force argument, so only "High" hides the
						// decline button.
						Search.showUpdateDialog(Search.this, title, message, priority, "market://details?id=" + getPackageName());
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows up to four previous searches in a dialog. Choosing one replaces the filters and labels
	 * and recounts.
	 */
	public class PreviousSearchTask extends AsyncTask<Void, Void, ArrayList>
	{
		public final Context	context;
		public ListView			listView;
		public final Database	database;
		public Dialog			dialog;

		public PreviousSearchTask(Context context)
		{
			this.context = context;
			// The database is opened in the constructor, on the calling thread.
			this.database = new Database(context);
			this.database.ensureDatabase();
		}

		@Override
		public final void onPreExecute()
		{
			super.onPreExecute();
			// The dialog shows at once with its progress bar, and the list is filled in
			// onPostExecute.
			dialog = new Dialog(context, R.style.SimpleDialogLight);
			dialog.contentView(R.layout.layout_previous);
			dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			listView = (ListView) dialog.findViewById(R.id.lvPrvSrch);
			dialog.findViewById(R.id.ivCancelps).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The row's holder carries the saved search, set in the adapter's getView.
					PrvSechAdapter.Viewholder viewholder = (PrvSechAdapter.Viewholder) view.getTag();
					try
					{
						// If the saved JSON fails to parse, the previous searchParams and rows stay
						// in place and are still counted. Otherwise the rows are emptied and show
						// the chosen search's stored labels.
						JSONObject chosen = new JSONObject(viewholder.search.queryString);
						JSONObject labels = new JSONObject(viewholder.search.dateLabel);
						// All three sections are cleared first, so rows without a stored label in
						// the chosen search end up empty.
						clearSection("llTechnicalInformation", technicalInfoTagLayout);
						clearSection("llFirstSection", firstSectionTagLayout);
						clearSection("llvari", colorTagLayout);
						searchParams = chosen;
						clearedFilters = labels;
						showFilterLabels();
					} catch (JSONException exception)
					{
						exception.printStackTrace();
					}
					dialog.dismiss();
					// Uses execute rather than the thread pool and does not check edit mode,
					// unlike runSearchCounter.
					new searchCounter().execute();
				}
			});
			dialog.show();
		}

		@Override
		public final ArrayList doInBackground(Void... voids)
		{
			ArrayList searches = new ArrayList();
			// latest four saved searches, newest first
			Cursor cursor = database.db.query("previoussearch", null, null, null, null, null, "_id DESC", "4");
			// Each row gives the saved JSON, the stored label JSON and the title.
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0)
			{
				do
				{
					BeanPreviousSearch search = new BeanPreviousSearch();
					search.queryString = cursor.getString(cursor.getColumnIndex("fullSrchjson"));
					search.dateLabel = cursor.getString(cursor.getColumnIndex("totSrchAds"));
					search.title = cursor.getString(cursor.getColumnIndex("fulljsoncaption"));
					searches.add(search);
				} while (cursor.moveToNext());
			}
			if (cursor != null) cursor.close();
			return searches;
		}

		@Override
		public final void onPostExecute(ArrayList searches)
		{
			super.onPostExecute(searches);
			if (searches != null && searches.size() > 0)
			{
				// Height is at least 230 dp and 150 dp per row, e.g. 3 rows give 450 dp and 1 row
				// gives 230 dp.
				float defaultHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230,
						getResources().getDisplayMetrics());

				float h2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150,
						getResources().getDisplayMetrics());

				if (defaultHeight < (searches.size() * h2))
				{
					defaultHeight = (searches.size() * h2);
				}

				PrvSechAdapter adapter = new Search.PrvSechAdapter();
				adapter.inflater = LayoutInflater.from(context);
				adapter.searches = searches;
				listView.setAdapter(adapter);
				dialog.findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				layoutParams.height = (int) defaultHeight;
				dialog.getWindow().setAttributes(layoutParams);
			} else
			{
				// With nothing saved, the dialog closes and a toast says so.
				dialog.dismiss();
				Toast.makeText(context, "No Previous Search Data", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Two modes: the no-argument form counts the current filters for the button; the query form
	 * looks up a VIN or registration number and navigates.
	 */
	public class searchCounter extends AsyncTask<String, String, String> {
		public android.app.Dialog progressDialog;
		public final boolean isVinSearch;
		public final boolean showDialog;

		/**
		 * Holds the lookup parameters in query mode: vin for a VIN, otherwise identificationList.
		 */
		public final JSONObject distanceParams = new JSONObject();
		public JSONObject requestParams;
		public int requestId;
		public boolean hasCount;
		public int resultCount;

		public String errorMessage = "", query = "";

		public searchCounter(String query, boolean isVinSearch)
		{
			this.query = query;
			showDialog = true;
			this.isVinSearch = isVinSearch;
			try
			{
				if (isVinSearch)
				{
					distanceParams.put("vin", query);
				} else
				{
					distanceParams.put("identificationList", query);
				}
			} catch (JSONException exception)
			{
				exception.printStackTrace();
			}
		}

		public searchCounter()
		{
			isVinSearch = false;
			showDialog = false;
		}

		@Override
		public final void onPreExecute()
		{
			super.onPreExecute();
			// Only query mode shows the loading dialog, which can be cancelled.
			if (showDialog)
			{
				progressDialog = new android.app.Dialog(Search.this, com.rey.material.R.style.Material_App);
				progressDialog.setContentView(R.layout.transloading);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
			// Count mode copies searchParams on the main thread, so later edits cannot change this
			// request, and takes the next request number.
			if (query.trim().length() == 0)
			{
				isDefaultFilter();
				requestId = ++latestCountRequest;
				try
				{
					requestParams = new JSONObject(searchParams.toString());
				} catch (JSONException exception)
				{
					// If copying fails, the live object is used instead.
					requestParams = searchParams;
				}
			}
		}

		@Override
		public final String doInBackground(String... params)
		{
			JSONObject data;
			try
			{
				int queryLength = query.trim().length();

				if (queryLength == 0)
				{
                    data = Search.fetchSearchCount(Search.this, requestParams);
				} else
				{
                    data = Search.fetchSearchCount(Search.this, distanceParams);
				}
				// A reply with total sets the count. error_messages may be an object, and then its
				// error_description or first value is used, or it may be a plain string.
				if (data.has("total"))
				{
					int count = data.getInt("total");
					resultCount = count;
					hasCount = true;
					errorMessage = "";
				} else if (data.has("result"))
				{
					if (data.getJSONObject("result").get("error_messages") instanceof JSONObject)
					{
						if (data.getJSONObject("result").getJSONObject("error_messages")
								.has("error_description"))
						{
							errorMessage = data.getJSONObject("result").getJSONObject("error_messages")
									.getString("error_description");
						} else
						{
							errorMessage = data.getJSONObject("result").getJSONObject("error_messages")
									.toString();

							JSONObject jsonObject = data.getJSONObject("result")
									.getJSONObject("error_messages");
							Iterator<String> regs = jsonObject.keys();

							// the first readable error message wins
							while (regs.hasNext())
							{
								String curReg = regs.next();
								try
								{
									errorMessage = "" + jsonObject.get(curReg);
									break;
								} catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						}
					} else
					{
						errorMessage = data.getJSONObject("result").getString("error_messages");
					}
				} else if (data.has("error"))
				{
					String error = data.getString("error");
					// An invalid token clears the stored access token, so the next
					// fetchSearchCount refreshes it first.
					if (error.equalsIgnoreCase("invalid_token"))
					{
						Utility.saveAccessToken("");
						errorMessage = data.optString("error_description", "");
					}
				}
			} catch (Exception exception)
			{
				exception.printStackTrace();
			}
			// Always returns null. Results reach onPostExecute through errorMessage and
			// resultCount.
			return null;
		}

		@Override
		public final void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Any error text shows a message dialog instead of updating the count.
			if (errorMessage.trim().length() > 0)
			{
				Utility.showMessageDialog(Search.this, "" + errorMessage);
			} else
			{
				String query = this.query;
				if (query.trim().length() == 0)
				{
					// Only the latest count request updates the button; older replies are dropped.
					if (requestId == latestCountRequest)
					{
						if (hasCount)
						{
							filterMode = resultCount;
						}
						// The button shows the newest total in brackets, e.g. " (1234)". A reply
						// without a total shows the previous count again.
						countButton.setText( " (" + filterMode + ")");
					}
				} else
				{
					// A missing total counts as 0. Exactly one match opens the ad, and more than
					// one opens the result list with the lookup parameters.
					int count = hasCount ? resultCount : 0;

					if (count == 0)
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.nodatafound),
								Toast.LENGTH_LONG).show();
					} else if (count == 1)
					{
						openCarAd(query, isVinSearch);
					}

					if (count > 1)
					{
						Intent intent = new Intent();
						intent.setClass(Search.this, SearchResult.class);
						intent.putExtra("search_url", "" + distanceParams);
						intent.putExtra("item_list_name", "Listaussivu");
						intent.putExtra("tempAgntName", "");
						intent.putExtra("classname", "Search");
						startActivity(intent);
					}
				}
			}
			// A non-empty countryText is sent once with AsyncRegIdToServer and then cleared.
			if (countryText != null && countryText.length() > 0)
			{
				new AsyncRegIdToServer().execute(countryText);
				countryText = "";
			}

			// Outside edit mode, with Utility.isPremium set, the update check may run once; the
			// flag is cleared first.
			if (findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE && Utility.isPremium)
			{
				Utility.isPremium = false;
				long curTime = new Date().getTime();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
				long prvcheckTime = pref.getLong("prefCheckAppUpdtTime", 0);
				// Positive once the stored next-check time has passed.
				prvcheckTime = curTime - prvcheckTime;

				long valuetimeOut = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
						.getLong("prefAppTimeOut", 0);

				boolean valuecanTimeOut = curTime - valuetimeOut > 0;
				if (prvcheckTime > 0 || valuetimeOut == 0 || valuecanTimeOut)
				{
					// The check is forced when no time-out is stored or the stored one has passed;
					// otherwise a non-zero duration postpones the dialog.
					new AppUpdateCheck(valuecanTimeOut || valuetimeOut == 0)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

			// A pending action reloads the conversation list for logged-in users and hides the
			// badge otherwise.
			if (Utility.hasPendingAction)
			{
				if (Utility.getRefreshToken().length() > 0)
				{
					Utility.loadConversationList(Search.this, conversationListListener);
				} else
				{
					emptyStateView.setVisibility(View.GONE);
				}
				Utility.hasPendingAction = false;
			}
			// The loading dialog closes after all the steps above.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Row adapter for the previous-search list. It reuses rows through a Viewholder tag.
	 */
	public class PrvSechAdapter extends BaseAdapter
	{
		public Viewholder		holder;
		public LayoutInflater	inflater;
		public ArrayList		searches;

		@Override
		public final int getCount()
		{
			return searches.size();
		}

		@Override
		public final Object getItem(int position)
		{
			return searches.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final View getView(int position, View row, ViewGroup parent)
		{
			if (row == null)
			{
				row = inflater.inflate(R.layout.prvsearch_row, null);

				holder = new Viewholder();

				holder.searchText = (TextView) row.findViewById(R.id.savedsearch_selection);

				row.setTag(holder);
			} else
			{
				holder = (Viewholder) row.getTag();
			}
			holder.searchText.setText(((BeanPreviousSearch) searches.get(position)).title);
			// The bean is stored on the holder so the item click handler can read it from
			// view.getTag().
			holder.search = (BeanPreviousSearch) searches.get(position);
			return row;
		}

		public class Viewholder
		{
			public TextView				searchText;
			public BeanPreviousSearch	search;
		}
	}

}
