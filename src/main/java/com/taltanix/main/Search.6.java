package com.taltanix.main;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taltanix.models.BeanItemModeltype;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.BaseFragmentActivity;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseFragmentActivity implements View.OnClickListener {

    public TextView lblSearchCount;
    public TextView clearText;
    public TextView accelerationLabel;
    public TextView chargingPowerSubtext;
    public TextView bodyTypeText;
    public TextView electricConsumptionValue;
    public TextView accelerationValue2;
    public Switch advancedSwitch;
    public LinearLayout filterLayout;
    public TextView firstRegistrationValue;
    public RelativeLayout filterLayout2;
    public boolean dialogOpen;
    public JSONObject searchParams = new JSONObject();
    public JSONObject clearFliterJson = new JSONObject();
    public ArrayList<BeanMakeModel> allData = new ArrayList<>();
    public String ec = "";
    public String lms = "";

    public class InputFilterMinMax implements InputFilter {

        public final int min;
        public final int max;

        /**
         * Both bounds must be integer strings, or this throws NumberFormatException. When min
         * equals max, only that single value passes.
         */
        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The candidate value is the existing text with the new characters appended.
                // Returning null accepts the edit and returning "" rejects it. With bounds
                // 1..999999999, typing "3" after "12" tests 123 and is accepted. A first "0" tests
                // 0 and is rejected.
                int input = Integer.parseInt(dest.toString() + source.toString());
                // The bounds may be given in either order.
                if (max > min) {
                    if (input >= min && input <= max) {
                        return null;
                    }
                } else {
                    if (input >= max && input <= min) {
                        return null;
                    }
                }
            } catch (NumberFormatException nfe) {
            }
            return "";
        }
    }


    /**
     * Both buttons only close the dialog, so no state changes here.
     */
    public final void showSimpleMessageDialog() {
        Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight) {
        };
        builder.c = getLayoutInflater().inflate(R.layout.layout_dialog_simplemsgtxt, null);
        builder.e = getString(R.string.ok);
        builder.f = getString(R.string.cancel);
        final Dialog dialog = builder.build(Search.this);
        dialog.o(getResources().getString(R.string.tyhhaku));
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
        dialog.show();
    }

    /**
     * True only when fuelType holds exactly one entry equal to "4". A missing key or a non-array
     * value gives false.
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
     * True if any fuelType entry is "4", "5", "8" or "9". A missing key or a non-array value gives
     * false.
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
     * Edits priceFrom and priceTo in searchParams. Nothing is written unless OK passes validation.
     */
    public final void showMinMaxDialog(final TextView v, final String title) {
        // Clears shared state left over from an earlier dialog.
        ec = "";
        lms = "";
        dialogOpen = false;
        Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight) {
        };
        View view = getLayoutInflater().inflate(R.layout.minmaxdialog, null);
        final EditText edtmin = (EditText) view.findViewById(R.id.edtminval);
        final EditText edtmax = (EditText) view.findViewById(R.id.edtmaxval);
        edtmin.setHint(getString(R.string.lblMinLimit));
        edtmax.setHint(getString(R.string.lblMaxLimit));

        edtmin.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999999999")});
        edtmax.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999999999")});
        final com.rey.material.widget.TextView TvAlertMag = (com.rey.material.widget.TextView) view.findViewById(R.id.TvAlertMag);
        try {
            // Prefills the fields with the range chosen earlier, if there is one.
            if (searchParams.has("priceTo")) {
                edtmax.setText(searchParams.getString("priceTo"));
            }
            if (searchParams.has("priceFrom")) {
                edtmin.setText(searchParams.getString("priceFrom"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.c = view;
        builder.e = getString(R.string.ok);
        builder.f = getString(R.string.cancel);
        final Dialog dialog = builder.build(Search.this);
        dialog.o(title);

        dialog.n(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                String min = edtmin.getText().toString().trim();
                String max = edtmax.getText().toString().trim();
                // The checks run in order and stop at the first failure. A failed check keeps the
                // dialog open.
                if (min.equals("")) {
                    edtmin.setError(getString(R.string.lblMinLimit));
                } else if (max.equals("")) {
                    edtmax.setError(getString(R.string.lblMaxLimit));
                } else if (Integer.parseInt(min) > Integer.parseInt(max)) {
                    TvAlertMag.setVisibility(View.VISIBLE);
                } else {
                    TvAlertMag.setVisibility(View.GONE);
                    try {
                        // Both bounds are stored as strings, exactly as typed after trimming.
                        searchParams.put("priceFrom", min);
                        searchParams.put("priceTo", max);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.k(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                // dialogOpen lets a back key release dismiss the dialog only once. Returning true
                // consumes that event.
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
                // Resetting here lets the back key work again the next time a dialog is shown.
                dialogOpen = false;

            }
        });

        dialog.show();

    }


    public final JSONArray getSelectedModelTypeIds() {
        JSONArray modelTypeIdJson = new JSONArray();

        // If this gate fails, the method returns an empty array.
        if (modelIdsToJson(allData).length() > 0) {
            ArrayList<String> setText = new ArrayList<>();
            for (int maker = 0; maker < allData.size(); maker++) {

                ArrayList<BeanItemModeltype> types = allData.get(maker).variants;
                for (int type = 0; type < types.size(); type++) {

                    ArrayList<String> listJson = types.get(type).modelTypeNames;
                    ArrayList<String> listJsonID = types.get(type).modelTypeIds;
                    ArrayList<String> list2 = new ArrayList<>();
                    for (int i = 0; i < listJson.size(); i++) {
                        list2.add(listJson.get(i));
                        // The id list is read with the same index as the names list, so it must be
                        // at least as long. An id that is not an integer throws
                        // NumberFormatException.
                        modelTypeIdJson.put(Integer.parseInt(listJsonID.get(i).trim()));
                    }

                    // A type with no model type names gets the "all" label.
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
     * An unrecognised tag clears nothing, but applyAllFilter still runs with that tag.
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

        for (int id = 0; id < tags.size(); id++) {
            // Only keys whose view with that tag is a RelativeLayout inside this layout are
            // cleared. Other keys stay in searchParams.
            if (layout.findViewWithTag(tags.get(id)) instanceof RelativeLayout) {
                RelativeLayout rl = (RelativeLayout) layout.findViewWithTag(tags.get(id));
                // The second child holds the shown value, so blanking it resets the displayed
                // choice.
                if (rl != null && rl.getChildAt(1) instanceof TextView) {
                    ((TextView) rl.getChildAt(1)).setText("");
                }
                searchParams.remove(tags.get(id));
                // The key is removed from the active filters and recorded with an empty value in
                // clearFliterJson.
                clearFliterJson.put(tags.get(id), "");
            }
        }

        applyAllFilter(tag);
    }
}
