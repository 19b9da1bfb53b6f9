package com.taltanix.main;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.taltanix.models.FullUser;
import com.taltanix.util.AlmaLocationInfo;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.LocalDataStoredUtil;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseFragmentActivity implements View.OnClickListener {
    public Switch advancedSwitch;

    public LinearLayout adLayout;

    public boolean includeMakeModelFlag;
    public boolean isSingleAgent;

    public boolean editSearchAgent;

    public JSONObject searchParams = new JSONObject();
    public JSONObject clearedFilters = new JSONObject();

    public boolean dialogOpen;
    public String emptyText = "";
    public String lastMaxValue = "";

    public SpConsentLib consentLib;

    public final BroadcastReceiver connectionReceiver;

    public boolean adReady;

    /**
     * Accepts only input whose resulting number lies between the two limits.
     */
    public class InputFilterMinMax implements InputFilter {
        public final int min;
        public final int max;

        public InputFilterMinMax(String minValue, String maxValue) {
            min = Integer.parseInt(minValue);
            max = Integer.parseInt(maxValue);
        }

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The new characters are appended to the end of the current text, whatever the
                // cursor position. Example with limits 0 and 300: current text "25" plus typed "0"
                // gives 250, which is accepted; typed "00" gives 2500, which is rejected.
                int input = Integer.parseInt(dest.toString() + source.toString());
                // When max is below min the range is swapped. Limits of 1000 and 100 accept 100 to
                // 1000 inclusive.
                if (max > min ? input >= min && input <= max : input >= max && input <= min) {
                    return null;
                }
            } catch (NumberFormatException e) {}
            // An empty result rejects the change, so the field keeps its previous text.
            return "";
        }
    }

    public class LocalClient implements SpClient {
        @Override public void onConsentReady(@NonNull SPConsents consent) {}

        @Override public void onNoIntentActivitiesFound(@NonNull String url) {}

        @Override
        public void onUIReady(@NonNull View view) {
            // The consent view is attached and detached through consentLib, so consentLib must be
            // assigned before the library raises UI callbacks.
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
            return consentAction;
        }

        @Override
        public void onNativeMessageReady(
                @NonNull MessageStructure message,
                @NonNull NativeMessageController controller) {}

        /**
         * Returns early when a refresh token is stored or tracking is enabled. Only otherwise is
         * the first_open event logged.
         */
        @Override
        public void onSpFinished(SPConsents sPConsents) {
            final Context context = MyApplication.c;
            String refreshToken = Utility.getRefreshToken();
            if (refreshToken.length() != 0 || Utility.isTrackingEnabled)
                return;

            MyApplication.k = false;
            // The event is posted to the main looper, so it is logged on the main thread whatever
            // thread delivered this callback.
            new Handler(Looper.getMainLooper()).post(() -> {
                Bundle firstOpenVal = new Bundle();
                firstOpenVal.putString("first_open", "true");
                MyApplication.e(firstOpenVal, "first_open");
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow and action_addpost both go through the back dispatcher. Either one leaves
        // the screen the same way as the back key.
        if(menuItem.getItemId() == android.R.id.home || menuItem.getItemId() == R.id.action_addpost) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);

    }

    public BannerAdView bannerAd;

    @Override
    public void onPause() {
        // Clearing adReady makes the next onResume build a fresh banner. The old banner is removed
        // from the container here.
        adReady = false;
        if (bannerAd != null) bannerAd.activityOnPause();
        adContainer.removeAllViews();
        adLayout.setVisibility(View.INVISIBLE);

        // Pairs with the registration in onResume, so the receiver is only active while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        // The dialog is closed so it does not stay over the paused screen.
        if (Utility.dsaDialog != null) Utility.dsaDialog.dismiss();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume. The matching unregister in onPause keeps the registrations
        // balanced.
        final IntentFilter intentFilter = new IntentFilter("com.garvolix.taltanix.chatId");
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, intentFilter);
        Utility.pendingUuid = "Search";
        String sortedValue, label;
        // onPause always clears adReady, so every resume after a pause builds a new banner.
        if (!adReady) {
            adContainer.removeAllViews();
            adLayout.setVisibility(View.INVISIBLE);
            try {
                bannerAd = new BannerAdView(this);
                ArrayList<AdSize> sizes = new ArrayList<>();
                sizes.add(new AdSize(300, 100));
                sizes.add(new AdSize(300, 300));
                bannerAd.setAdSizes(sizes);
                bannerAd.setPlacementID("31308915");
                bannerAd.setAllowVideoDemand(false);
                bannerAd.setShouldServePSAs(false);
                // An interval of 0 turns off automatic refresh. A new ad is requested only when
                // the banner is rebuilt on resume.
                bannerAd.setAutoRefreshInterval(0);
                adContainer.addView(bannerAd);

                bannerAd.loadAd();

                bannerAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded(AdView adView) {
                        // Only a successful load reveals the ad area and sets adReady. After a
                        // failed request the area stays invisible, and the banner is rebuilt on
                        // the next resume.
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
        // Utility.isLoaded is consumed here: the flag is cleared and the activity closes. The
        // sort, counter and button refresh below is skipped, but the seller layout is still
        // updated.
        if (Utility.isLoaded && findViewById(R.id.btnEdtSrchAgts).getVisibility() == View.VISIBLE) {
            Utility.isLoaded = false;
            finish();
        } else {
            sortedValue = Utility.getUserSortOption();
            label = LocalDataStoredUtil.getSortLabel(this, sortedValue);
            sortLabel.setText(label);

            // The stored sort option must contain "##". The part before it becomes sortOrder and
            // the part after it becomes sortBy; for example "A##B" gives sortOrder "A" and sortBy
            // "B".
            String[] key = sortedValue.split("##");
            try {
                searchParams.put("sortOrder", key[0]);
                searchParams.put("sortBy", key[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            runSearchCounter();
            updateAdvancedFilterVisibility();
            // The button is always visible. The preference only decides whether it is enabled or
            // shown dimmed at half opacity.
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
            String lat = Utility.pendingFavLat;
            // The location is applied only when a pending latitude exists. A failure while saving
            // is logged and the resume continues.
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

    public void showOmatAutotDialog(View view) {
        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflated against the content view so its layout parameters resolve, without attaching.
        // The dialog builder takes the view.
        ViewGroup dialogViewLayout = (ViewGroup) this.findViewById(android.R.id.content);
        View dialogview = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_omat_autot, dialogViewLayout, false);
        ImageView omatImage = dialogview.findViewById(R.id.imgomat);

        builder.setView(dialogview);
        dialog = builder.create();

        // Every button closes the dialog before opening its target page.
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

    public int filterMode;

    public final void showMinMaxDialog(final String key, final String key2, final TextView tv,
                          String txtH,
                          final int minRange,
                          final int maxRange,
                          String unit) {
        // Clears the state left by any earlier dialog before this one is built.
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
                // The builder's negative action goes through the activity's back handling.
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
        // Both fields share the same range filter, so each value on its own must lie within
        // minRange and maxRange.
        edtMin.setFilters(new InputFilter[]{new InputFilterMinMax(minRange + "", maxRange + "")});
        edtMax.setFilters(new InputFilter[]{new InputFilterMinMax(minRange + "", maxRange + "")});

        final TextView tvAlertMessage = (TextView) view.findViewById(R.id.TvAlertMag);
        try {

            // Pre-fills both fields from the current filters. The cursor is placed at the end of a
            // pre-filled min value.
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
        builder.c = view;
        builder.e = getString(R.string.ok);
        builder.f = getString(R.string.cancel);
        final Dialog dialog = builder.build(this);
        dialog.o(txtH);
        dialog.n(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field removes its key from searchParams. When the minimum is greater
                // than the maximum, the alert is shown, the dialog stays open and nothing is
                // stored.
                String minval = edtMin.getText().toString().trim();
                String maxval = edtMax.getText().toString().trim();
                try {
                    // the lower limit may not exceed the upper one
                    if (minval.length() > 0 && maxval.length() > 0
                            && Integer.parseInt(minval) > Integer.parseInt(maxval)) {
                        tvAlertMessage.setVisibility(View.VISIBLE);
                        return;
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
            }
        });
        dialog.k(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Releasing the back key applies the same validation and storing as the OK button.
        // Returning true consumes the event, so back closes only the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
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
                // Other keys, and the key-down half of back, fall through to default handling.
                return false;
            }
        });
        // Runs on every dismissal, including cancel, and rebuilds the label from whatever
        // searchParams now holds. Examples with unit "km": min 1000 and max 5000 give "1000-5000
        // km"; min only gives "1000+ km"; max only gives "-5000 km"; neither gives txtH.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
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
                // Refreshes the filter section and the result count after any change to the range.
                updateAdvancedFilterVisibility();
                runSearchCounter();
            }
        });
        dialog.show();
    }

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
        if (searchParams.has(key)) {
            try {
                edtAdIDToEdt.setText(searchParams.getString(key));
                edtAdIDToEdt.setSelection(edtAdIDToEdt.getText().length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.c = view;
        builder.e = getString(R.string.ok);
        builder.f = getString(R.string.cancel);

        final Dialog dialog = builder.build(this);
        dialog.o(title);
        dialog.n(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.k(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Both buttons only dismiss, so the text is committed on any dismissal, cancel included.
        // Empty text removes the key and restores the title as the label.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                String msg = edtAdIDToEdt.getText().toString().trim();
                try {
                    if (msg.isEmpty()) {
                        searchParams.remove(key);
                        tv.setText(title);
                    } else {
                        searchParams.put(key, msg);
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
     * Shows the advanced filter section when any advanced key is present in searchParams, whatever
     * its value. Otherwise the basic filters are shown. towWeightWithBrakes counts only when it is
     * true.
     */
    public final void updateAdvancedFilterVisibility() {
        try {
            if (!(searchParams.has("consumptionUrbanFrom") || searchParams.has("consumptionUrbanTo"))
                    && !(searchParams.has("consumptionRoadFrom") || searchParams.has("consumptionUrbanTo"))
                    && !(searchParams.has("consumptionCombinedFrom") || searchParams.has("consumptionCombinedTo"))
                    && !(searchParams.has("electricConsumptionUrbanFrom") || searchParams.has("electricConsumptionUrbanTo"))
                    && !(searchParams.has("electricConsumptionRoadFrom") || searchParams.has("electricConsumptionUrbanTo"))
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
                    && !(searchParams.has("chargingPowerFrom") || searchParams.has("chargingPowerTo") || searchParams.has("chargingType")) && !(searchParams.has("batteryCapacityFrom") || searchParams.has("batteryCapacityTo")) && !(searchParams.has("electricRangeFrom") || searchParams.has("electricRangeTo")) && !(searchParams.optBoolean("towWeightWithBrakes", false) && searchParams.optBoolean("towWeightWithBrake"))) {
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

    public ArrayList allData = new ArrayList<>();

    public final ActivityResultLauncher<Intent> makeModelLauncher;

    public final void launchSearchList() {
        // Without a network connection a toast is shown and the list is not opened.
        if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        String url;
        String allFlagIds = "";
        // The vehicleType array is joined with commas. For example, [1, 3] gives "1,3" and the URL
        // "...make?vehicleTypeId=1,3". If reading the array fails, the ids joined so far are kept.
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
        // With no vehicle types the make list is requested unfiltered.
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

    public final void searchByInput(String searchId) {
        // Empty input only shows a message.
        if (searchId.isEmpty()) {
            Toast.makeText(this, getString(R.string.emptysrchIdMsg), Toast.LENGTH_LONG).show();
            return;
        }

        // Input is accepted if it matches the plate pattern, isValidPassword or
        // isValidPlateNumber. The digits-only check comes first, so all-digit input is always
        // treated as an item id, even if it would also pass isValidPassword.
        if (Utility.licensePlatePattern.matcher(searchId).matches() || isValidPassword(searchId) || Utility.isValidPlateNumber(searchId)) {
            if (Utility.digitsPattern.matcher(searchId).matches()) {
                openCarAd(searchId, false);

                Bundle bundle = new Bundle();
                bundle.putString("search_type", "item_id");
                bundle.putString("item_id", searchId);
                MyApplication.e(bundle, "search");
            } else {
                // Input that is not all digits and passes isValidPassword is looked up as a VIN.
                // Any other accepted input is looked up as a registration number.
                if (isValidPassword(searchId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("search_type", "vin");
                    MyApplication.e(bundle, "search");

                    new searchCounter(searchId, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("search_type", "reg_no");
                    MyApplication.e(bundle, "search");

                    new searchCounter(searchId, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else
            Toast.makeText(Search.this, getString(R.string.wrongID), Toast.LENGTH_SHORT).show();
    }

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

                // A 404 triggers exactly one more request with the same URL. Any other status
                // skips it.
                if (client.responseCode == 404) {
                    client = new RestClient(Url.userUrl + "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid=" + Utility.getUuid());
                    try {
                        client.fetchJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only a 200 response is parsed. Any other outcome, or an exception while parsing,
                // makes the task return null.
                if (client.responseCode == 200) {
                    response = new JSONObject(client.responseBody);
                    user = new FullUser(response);
                    Utility.saveEmail(user.email);
                    Utility.saveMaxImageLimit(user.maxImageLimit);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // forceUserDatafetch is cleared only after a successful fetch, so a failure
                    // leaves the stored flag unchanged. commit writes synchronously, which runs
                    // here on the background thread.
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

    public TextView sortLabel;
    public LinearLayout filterLayout;
    public LinearLayout basicFilters;
    public TextView fuelLabel;
    public LinearLayout adContainer;
    public TextView ageLabel;
    public TextView previousSearchButton;
    public TextView colorLabel;
    public TextView advancedOptionsValue;
    public TextView headerText;
    public TextView headerText2;
    public TextView headerText3;
    public TextView headerText4;
    public TextView headerText5;
    public TextView batteryGuaranteeKmValue;
    public TextView batteryCapacityValue;
    public TextView chargingTypeValue;
    public TextView batteryCapacitySubtext;
    public TextView gearValue;
    public TextView freeSearchSubtext;
}
