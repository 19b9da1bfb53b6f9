package com.taltanix.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.taltanix.models.BeanItemChoice;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.GetSSLToken;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class Search extends BaseFragmentActivity implements View.OnClickListener {

  public RelativeLayout filterLayout2;
  public LinearLayout filterLayout, clearBarLayout, sellerTypeLayout;
  public TextView ageLabel, fuelLabel, clearText, freeSearchValue, freeSearchSubtext;
  public TextView makeModelLabel, gearValue, fuelValue, makeModelValue, headerTextL;
  public TextView labelTextJ, chargingPowerValue, advancedOptionsValue, batteryGuaranteeKmSubtext;
  public TextView engineSizeValue, accelerationLabel, engineModelSubtext, labelTextK;
  public TextView powerValue, headerTextF, batteryGuaranteeMonthSubtext, headerTextC;
  public TextView fuelSubtext, gearSubtext, fuelConsumptionValue, headerTextS;
  public JSONObject searchParams = new JSONObject(), clearedFilters = new JSONObject(), hiddenFilters, englishParams;
  public String emptyText = "", lastMaxValue = "";
  public boolean forcedUpdate, adReady, editSearchAgent;
  public Switch advancedSwitch;
  public Dialog updateDialog;
  public int filterMode;

  public final BroadcastReceiver connectionReceiver;

  public final void showSearchIdDialog() {
    View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_searchid, null);
    TextInputEditText edtAdsId = view.findViewById(R.id.edtSearchId);

    androidx.appcompat.app.AlertDialog dialog = new MaterialAlertDialogBuilder(this)
            .setView(view)
            .setCancelable(false)
            .setTitle(R.string.rekisterinumero_id_tai_vin_numero)
            .setMessage(R.string.anna_rekisterinumero_muodossa)
            .setPositiveButton(R.string.hae, (dialog1, which) ->  {
              String adsId = edtAdsId.getText().toString();
              // The button path rejects only empty text.
              if (TextUtils.isEmpty(adsId)){
                Toast.makeText(Search.this, getString(R.string.pakollinen_valitaTiedo), Toast.LENGTH_SHORT).show();
                return;
              }
              savedSearches(adsId);
            })
            .setNegativeButton(R.string.cancel, (dialog1, which) -> {
              dialog1.dismiss();
            })
            .create();
    dialog.show();
    edtAdsId.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
        String adsId =edtAdsId.getText().toString();
        // The keyboard action also requires letters and digits only. On rejection the dialog stays
        // open.
        if (TextUtils.isEmpty(adsId) || (!TextUtils.isEmpty(adsId) && (!adsId.matches("[a-zA-Z0-9]+")))){
          Toast.makeText(this, getString(R.string.pakollinen_valitaTiedo), Toast.LENGTH_SHORT).show();
          return true;
        }
        savedSearches(adsId);
        dialog.dismiss();
        // Consuming the action keeps the keyboard from handling it further.
        return true; // Return true to consume the event
      }
      return false; // Return false if not handled
    });
    // Set soft input mode to show the keyboard when the dialog is shown
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  //function to hide seller type layout based on user type
  public final void updateSellerLayoutVisibility() {
    // Shown only to non-dealer users who are not editing a search agent.
    if (!Utility.getUserType().equalsIgnoreCase("dealer") && !editSearchAgent) {
      sellerTypeLayout.setVisibility(View.VISIBLE);
    } else {
      sellerTypeLayout.setVisibility(View.GONE);
    }
  }

  public final String formatFilterValue(String key, String value, JSONObject obj) {
    switch (key) {
      case "priceFrom":
      case "priceTo":
        value = Utility.formatNumberWithSpaces(value)+" €";
        break;
      case "kilometersTo":
      case "kilometersFrom":
        // Zero kilometres is shown as the undriven label instead of "0 km".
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
        // A missing powerUnitIsKw counts as kW. Only an explicit false gives "Hv".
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
        // Engine size gets no digit grouping. Keys not listed below are returned unchanged.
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
    // The filter entries are removed before the range is checked, so an invalid range still leaves
    // them cleared.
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
    obj.emptyText = edtMin.getText().toString();
    obj.lastMaxValue = edtMax.getText().toString();
    // Set default values if the text is empty
    if (TextUtils.isEmpty(obj.emptyText)) {
      obj.emptyText = "-1";
    }

    if (TextUtils.isEmpty(obj.lastMaxValue)) {
      obj.lastMaxValue = "-1";
    }

    // Valid when max >= min, or min is set and max is unset. Min 5000 with max empty gives
    // 5000/-1, which is valid. Min 5000 with max 3000 is invalid and shows the error. Both empty
    // gives -1/-1, which is valid.
    boolean maxValid = Double.parseDouble(obj.lastMaxValue) >= Double.parseDouble(obj.emptyText) ||
            (Double.parseDouble(obj.emptyText) >= 0 && Double.parseDouble(obj.lastMaxValue) < 0);
    if (maxValid) {
      rangeDialog.dismiss();
    } else {
      lblError.setVisibility(View.VISIBLE);
    }
  }

  public static void showUpdateDialog(Search obj, String priceType, String key, String force, String updateUrl ) {
    if (obj.updateDialog!=null) {
      // The old dialog's listener is detached first so dismissing it cannot open its update URL.
      obj.updateDialog.setOnDismissListener(null);
      obj.updateDialog.dismiss();
    }
    obj.forcedUpdate = true;
    SimpleDialog.Builder b = new SimpleDialog.Builder(R.style.SimpleDialogLight);
    b.i = 1;
    b.j = key + "";
    b.d = priceType + "";
    b.e = MyApplication.context.getResources().getString(R.string.lblupdate);
    // The "" + force form turns null into "null", so null counts as not "High". Only a non-"High"
    // update gets the decline button and a non-forced dismiss.
    if (!"High".equalsIgnoreCase(""+force)) {
      b.f = MyApplication.context.getResources().getString(R.string.lblnothanks);
      obj.forcedUpdate = false;
    }
    obj.updateDialog = b.build(obj);
    obj.updateDialog.n(v -> {
      obj.updateDialog.dismiss();
    });
    obj.updateDialog.k(v -> {
      obj.updateDialog.dismiss();
    });
    obj.updateDialog.setOnDismissListener(dialogInterface -> {
      // The browser opens only on dismissal of a non-forced dialog with a non-empty URL.
      if (!obj.forcedUpdate) {
        if (updateUrl.length() > 0) {
          Utility.openUrlInBrowser(obj, updateUrl);
        }
      }
    });
    obj.updateDialog.show();
  }

  public final void runSearchCounter() {
    // The count is skipped while the edit-search-agent button is visible. The thread pool lets it
    // run alongside other tasks.
    if (findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE) {
      new searchCounter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  public final boolean isDefaultFilter() {
    boolean isNo = true;
    // Starts hidden and is shown as soon as any check finds a non-default value. If reading status
    // or accessoriesCondition throws, the method returns true with the link hidden.
    clearText.setVisibility(View.INVISIBLE);
    try {
      // Default means exactly 11 keys, a first status of "forsale" and condition "AND".
      if (searchParams.length()==11 && searchParams.getJSONArray("status").getString(0).equalsIgnoreCase("forsale") && searchParams.getString("accessoriesCondition").equalsIgnoreCase("AND")) {
        isNo = true;
      } else {
        clearText.setVisibility(View.VISIBLE);
        isNo = false;
      }

      // The optBoolean defaults mirror the default state, so an absent flag counts as default.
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

  public static JSONArray buildGroupedChoices(JSONArray allItems, JSONArray selectedItems) {
    List<BeanItemChoice> choiceList = new ArrayList<>();
    Map<String, String> selectedMap = new LinkedHashMap<>();

    try {
      for (int i = 0; i < selectedItems.length(); i++) {
        selectedMap.put(selectedItems.getJSONObject(i).getString("id"),
                selectedItems.getJSONObject(i).getString("name"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    HashMap<String, List<BeanItemChoice>> groupedItems = new HashMap<>();

    try {
      for (int i = 0; i < allItems.length(); i++) {
        String itemId = allItems.getJSONObject(i).getString("id");
        String itemName = allItems.getJSONObject(i).getString("name");
        BeanItemChoice choice = new BeanItemChoice();
        choice.value = itemId;
        choice.label = itemName;

        // Names go into the "M" group when they start with an uppercase "M", are a "z"/"Z" plus a
        // digit plus "M" (e.g. "Z4M"), or are a digit followed by "M" (e.g. "3M"). Only
        // JSONException is caught here, so an empty name reaches charAt(0) and throws.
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
    Collections.sort(groupKeys, new itemComparator());
    for (int i = 0; i < groupKeys.size(); i++) {
      sortedGroupedItems.put(groupKeys.get(i), groupedItems.get(groupKeys.get(i)));
    }

    // Process each group
    for (String firstChar : sortedGroupedItems.keySet()) {
      List<BeanItemChoice> items = sortedGroupedItems.get(firstChar);
      List<String> selectedNames = new ArrayList<>();

      Collections.sort(items, new subComparator());

      boolean areAllChecked = true;

      for (int i = 0; i < items.size(); i++) {
        String itemValue = items.get(i).value;

        if (!selectedMap.containsKey(itemValue)) {
          areAllChecked = false;
        } else {
          items.get(i).checked = true;
        }
        selectedNames.add(itemValue);
      }

      BeanItemChoice groupHeader = new BeanItemChoice();

      // When every item in a group is selected, the items are unchecked and only the header is
      // checked, so the result carries one header entry in place of all its members.
      if (areAllChecked) {
        for (int i = 0; i < items.size(); i++) {
          items.get(i).checked = false;
        }
        groupHeader.checked = true;
      } else {
        groupHeader.checked = false;
      }

      groupHeader.label = firstChar + " - Sarja (Kaikki)";
      // Header value joins every item id in the group, e.g. ids 10 and 11 give "10, 11".
      groupHeader.value = selectedNames.toString().replace("[", "").replace("]", "");
      groupHeader.enabled = true;

      choiceList.add(groupHeader);
      choiceList.addAll(items);
    }

    // Only checked entries are returned, in sorted group order. Selected ids that are missing from
    // allItems are dropped.
    JSONArray result = new JSONArray();
    for (int i = 0; i < choiceList.size(); i++) {
      if (choiceList.get(i).checked) {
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

  public static JSONArray modelIdsToJson(ArrayList modelList) {
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < modelList.size(); i++) {
      try {
        JSONArray jsonArray1 = new JSONArray(((BeanMakeModel)modelList.get(i)).getModelsJson());
        for (int j = 0; j < jsonArray1.length(); j++) {
          // Ids must be integer text. One bad id stops the rest of that entry's ids, but later
          // entries are still read.
          jsonArray.put(Integer.parseInt(jsonArray1.getString(j).trim()));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    return jsonArray;
  }

  public static String makeModelLabels(Activity activity, ArrayList list) {
    ArrayList<String> selectedItems = new ArrayList<>();
    String allModels = activity.getResources().getString(R.string.kaikkimallit);
    for (int i = 0; i < list.size(); i++) {
      // A null or empty makeId yields "model:<all-models label>", otherwise "model:makeId".
      // Entries are joined with ", ".
      if (((BeanMakeModel)list.get(i)).makeId!=null && ((BeanMakeModel)list.get(i)).makeId.isEmpty()) {
        selectedItems.add((((BeanMakeModel)list.get(i)).model+":"+allModels));
      }else if (((BeanMakeModel)list.get(i)).makeId!=null && !((BeanMakeModel)list.get(i)).makeId.isEmpty()){
        selectedItems.add((((BeanMakeModel)list.get(i)).model+":"+((BeanMakeModel)list.get(i)).makeId));
      }else {
        selectedItems.add((((BeanMakeModel)list.get(i)).model+":"+allModels));
      }
    }
    // Stripping brackets also removes any brackets inside the names.
    return selectedItems.toString().replaceAll("\\[", "").toString().replaceAll("\\]", "");
  }

  public static String joinMakeNames(ArrayList list) {
    ArrayList selectedItems = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      selectedItems.add(((BeanMakeModel) list.get(i)).model);
    }
    return selectedItems.toString().replaceAll("\\[", "").toString().replaceAll("\\]", "");
  }

  public static JSONArray makeIdsToJson(ArrayList bManufacturer) {
    JSONArray jArr = new JSONArray();
    for (int i = 0; i < bManufacturer.size(); i++) {
      // make must be integer text. NumberFormatException is not caught here.
      jArr.put(Integer.parseInt(((BeanMakeModel) bManufacturer.get(i)).make));
    }
    return jArr;
  }

  private static class itemComparator implements java.util.Comparator<String> {
    @Override
    public int compare(String krsto_are, String krsto_fare) {
      // The "&!" evaluates both sides. When the second key is a single character and the first
      // contains anything but letters, the first sorts earlier, e.g. "1" before "A".
      if (krsto_fare.length() == 1 &! krsto_are.matches("[a-zA-Z]+")) {
        return -2;
      }
      // A second key made of a digit followed by "MM" sorts after the first. Otherwise plain
      // String order applies, with uppercase before lowercase.
      if (krsto_fare.length() == 2 && Character.isDigit((krsto_fare + "").charAt(0)) && krsto_fare.substring(1).equalsIgnoreCase("MM")) {
        return -1;
      }
      return krsto_are.compareTo(krsto_fare);
    }
  }

  private static class subComparator implements java.util.Comparator<BeanItemChoice> {
    @Override
    public int compare(BeanItemChoice a, BeanItemChoice b) {
      String al = a.value;
      String bl = b.value;
      // Same ordering rules as itemComparator, applied to item values instead of group keys.
      if (bl.length() == 1 &! al.matches("[a-zA-Z]+")) {
        return -2;
      }
      if (bl.length() == 2 && Character.isDigit((bl+"").charAt(0)) && bl.substring(1).equalsIgnoreCase("MM")) {
        return -1;
      }
      return al.compareTo(bl);
    }
  }

  public static boolean isValidPassword(String password) {
    boolean hasLetter = password.matches(".*[a-zA-Z].*"); // Check if password contains at least one letter
    boolean hasNumber = password.matches(".*\\d.*"); // Check if password contains at least one number
    // Valid means 8 to 19 characters with at least one ASCII letter and one digit.
    boolean hasMinMaxLength = password.length() >= 8 && password.length() <= 19; // Check if password meets min and max length requirements
    return hasLetter && hasNumber && hasMinMaxLength;
  }

  public static JSONObject fetchSearchCount(Search context, JSONObject params) throws JSONException {
    // Parsing the string gives a separate object, so the keys added or removed below never touch
    // params.
    JSONObject payload = new JSONObject("" + params);
    JSONObject jObj = new JSONObject();

    if (Utility.getAccessToken().length() == 0) {
      Utility.refreshAccessToken();
    }

    String refreshTkn = Utility.getRefreshToken();

    // excludeHidden is sent only when a refresh token exists and the user id is not "0".
    if (refreshTkn.length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
      payload.put("excludeHidden", Utility.getUuid());
    }

    // With a region present, excludeCountry is left out of the query.
    if (params.has("region")) {
      payload.remove("excludeCountry");
    }

    String queryString = Utility.buildQueryString(payload);
    RestClient client = new RestClient(Url.carSearchCountUrl);

    try {
      client.url = client.url + queryString;
      client.fetchJsonObject();

      String responseData;
      if (client.responseCode == 401) {
        // If unauthorized, refresh the access token
        boolean isTokenRefreshed = false;
        try {
          isTokenRefreshed = Utility.refreshAccessToken();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Only one retry is made after a successful refresh, and its body is used whatever its
        // status code.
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
        // Any status other than 200 or 401 yields an empty object. Failures also leave jObj empty,
        // so callers never get null.
        responseData = "{}"; // Empty JSON object
      }
      jObj = new JSONObject(responseData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.i("SearchCounter Response", "" + jObj);
    return jObj;
  }

  public static String formatThousands(Search obj, String numberString) {
    DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
    // "1234567" becomes "1 234 567". Fractions are rounded away, so "1234.6" gives "1 235".
    // Replacing commas only changes output where the default locale groups with commas.
    return decimalFormat.format(Double.parseDouble(numberString)).replaceAll(",", " ");
  }

  public static void fetchSslToken(Search context, String targetUrl) {
    try {
      // With no refresh token, the URL opens directly. With one, a token is fetched first, but
      // only when the network is available.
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
}
