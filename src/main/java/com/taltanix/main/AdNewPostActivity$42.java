/*
 * Checks one section of the post form when its confirm control is clicked, then either marks the
 * section done and opens the next visible one, or flags the first failing field and scrolls to it.
 * The handler walks the section's children: RelativeLayout rows with a JSONObject spec are checked
 * against activity.formData, tagged LinearLayout text rows against their EditText text, and an
 * ExpandableHeightGridView against imageAdapter items and priceEditText. Each failure paints the
 * row with the highlight colour and adds its sketchTag to the shared fieldErrors map. Unless the
 * video check returns early, the submit button is enabled at the end only when
 * activity.isFormValid() holds.
 */
package com.taltanix.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvoto.widgets.ExpandableHeightGridView;
import com.taltanix.util.MyEntry;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.util.Objects;

import org.json.JSONObject;

class AdNewPostActivity$42 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    /**
     * Section header: its tag is the section index as text, child 0 is the tick ImageView and
     * child 1 the title TextView.
     */
    public final LinearLayout headerLayout;
    /**
     * When true, the step number logged for analytics is the header index plus one; otherwise that
     * happens only for the title matching R.string.pattlbscinfo.
     */
    public final boolean useNextStepNumber;
    /**
     * Content layout whose children are checked; on success its view id goes to animateSection.
     */
    public final LinearLayout sectionLayout;

    /**
     * Argument order is activity, content layout, header, flag, which differs from the field
     * order.
     */
    public AdNewPostActivity$42(AdNewPostActivity activity, LinearLayout layout, LinearLayout headerLayout, boolean useNextStepNumber) {
        this.activity = activity;
        this.sectionLayout = layout;
        this.headerLayout = headerLayout;
        this.useNextStepNumber = useNextStepNumber;
    }

    @Override
    public final void onClick(View v) {
        AdNewPostActivity activity = this.activity;
        boolean isFormValid = true;
        View invalidView = null;

        activity.hideKeyboard();
        // Clearing drops errors from any earlier pass, including passes over other sections, so
        // afterwards the map holds only this pass's failures.
        activity.fieldErrors.clear();
        RelativeLayout fieldRowLayout;
        // A tag that is not a number throws NumberFormatException before any check runs; a null
        // tag becomes the string "null" and throws as well.
        int sectionIndex = Integer.parseInt((headerLayout.getTag() + ""));
        for (int index = 0; index < (sectionLayout.getChildCount()); ++index) {
            // Only visible row layouts are checked; linear layouts and the video grid are checked regardless of visibility
            if (sectionLayout.getChildAt(index).getVisibility() == View.VISIBLE && sectionLayout.getChildAt(index) instanceof RelativeLayout) {
                // The tag casts below sit outside any try, so a visible row whose tag is not a
                // JSONObject stops the whole handler.
                fieldRowLayout = (RelativeLayout) sectionLayout.getChildAt(index);

                Objects.toString(fieldRowLayout.getTag());
                // Rows tagged availability are never checked, so they are neither highlighted nor
                // listed in fieldErrors.
                if (((JSONObject) fieldRowLayout.getTag()).optString("sketchTag").equalsIgnoreCase("availability")) {
                    try {
                        ((JSONObject) fieldRowLayout.getTag()).getString("sketchTag");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Stays null unless formData holds a usable value for this row; null means
                    // unfilled.
                    MyEntry<String, String> fieldData = null;
                    try {
                        String sketchTag;
                        try {
                            sketchTag = ((JSONObject) fieldRowLayout.getTag()).optString("sketchTag");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            sketchTag = "";
                        }
                        switch (sketchTag) {
                            case "region":
                                // region and town count as filled only when country is 73 and the
                                // key exists; for any other country, or with no country key,
                                // fieldData stays null and a mandatory row fails.
                                if (activity.formData.has("country")) {
                                    if (activity.formData.getInt("country") == 73 && activity.formData.has("region")) {
                                        // getString throws when region_name is absent; the outer
                                        // catch then leaves fieldData null, so the row counts as
                                        // unfilled.
                                        fieldData = new MyEntry(activity.formData.getString("region"), activity.formData.getString("region_name"));
                                    } else {
                                        fieldData = null;
                                    }
                                }
                                break;
                            case "town":
                                if (activity.formData.has("country")) {
                                    if ((activity.formData.getInt("country") == 73 && activity.formData.has("town"))) {
                                        fieldData = new MyEntry(activity.formData.getString("town"), activity.formData.getString("town_name"));
                                    } else {
                                        fieldData = null;
                                    }
                                }
                                break;
                            default:

                                // YearFromTo first gets the fixed key "111"; the general check
                                // below replaces that entry when a matching _name key exists or
                                // the value is not JSON null.
                                if (sketchTag.equalsIgnoreCase("YearFromTo")) {
                                    if (activity.formData.has(sketchTag)) {
                                        String valueStr = activity.formData.getString(sketchTag);
                                        fieldData = new MyEntry("111", valueStr);
                                    }
                                }

                                // A sketchTag_name key supplies the display text, e.g.
                                // {"fuel":"2","fuel_name":"Diesel"} gives the entry ("2",
                                // "Diesel"); without it the raw value serves as both, and a JSON
                                // null value leaves the row unfilled.
                                if (activity.formData.has(sketchTag)) {
                                    if (activity.formData.has(sketchTag + "_name")) {
                                        fieldData = new MyEntry(activity.formData.getString(sketchTag), activity.formData.getString(sketchTag + "_name"));
                                    } else {
                                        if (activity.formData.has(sketchTag) && !JSONObject.NULL.equals(activity.formData.get(sketchTag))) {
                                            fieldData = new MyEntry(activity.formData.getString(sketchTag), activity.formData.getString(sketchTag));
                                        }
                                    }
                                }
                        }

                    } catch (Exception ex) {
                        // An exception here leaves fieldData as it was before the failing step,
                        // usually null.
                        ex.printStackTrace();
                    }
                    // A missing "isMandatory" flag counts as an unfilled mandatory field
                    boolean isValidField;
                    try {
                        // For example isMandatory true with no formData entry gives false, while
                        // isMandatory false passes even when empty.
                        isValidField = !((JSONObject) fieldRowLayout.getTag()).getBoolean("isMandatory") || fieldData != null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        isValidField = false;
                    }
                    try {
                        if (!isValidField) {
                            fieldRowLayout.setBackgroundColor(activity.getResources().getColor(R.color.mdtryhighlight));
                            activity.fieldErrors.put(((JSONObject) fieldRowLayout.getTag()).optString("sketchTag"), "");
                            // Only the first failing field of the pass records openSection and
                            // becomes the scroll target; later failures are just highlighted and
                            // listed.
                            if (isFormValid) {
                                try {
                                    activity.formData.put("openSection", sectionIndex + "");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                invalidView = fieldRowLayout;
                            }
                            isFormValid = false;
                        } else {
                            // Valid rows are painted white, so a row fixed since the last click
                            // loses its highlight.
                            fieldRowLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (sectionLayout.getChildAt(index) instanceof LinearLayout) {
                // Untagged linear layouts are skipped; tagged ones must carry a JSONObject giving
                // "type", or "fieldtype" when "type" is absent.
                if (((LinearLayout) sectionLayout.getChildAt(index)).getTag() != null) {
                    LinearLayout parent = (LinearLayout) sectionLayout.getChildAt(index);
                    try {
                        String fieldType = "";
                        if (((JSONObject) parent.getTag()).has("type")) {
                            fieldType = ((JSONObject) parent.getTag()).getString("type");
                        } else {
                            fieldType = ((JSONObject) parent.getTag()).getString("fieldtype");
                        }
                        String fieldValue;
                        फ़िल्ड: {
                            // Only the four listed types are checked; any other type breaks out of
                            // the labeled block, so its row is neither highlighted nor reset.
                            switch (fieldType) {
                                case "TextFieldWithSwitch":
                                    fieldValue = "";
                                    // The switch variant reads the EditText tagged edtntesval; the
                                    // other types read the one tagged etntevale just below, and a
                                    // missing EditText counts as empty text.
                                    EditText editText = (EditText) parent.findViewWithTag("edtntesval");
                                    if (editText != null) {
                                        fieldValue = editText.getText() + "";
                                    }
                                    break;
                                case "NormalTextFieldWithValueCell":
                                case "NormalTextViewCell":
                                case "NormalTextFieldCell":
                                    fieldValue = "";
                                    break;
                                default:
                                    break फ़िल्ड;
                            }
                            if (!fieldType.equalsIgnoreCase("TextFieldWithSwitch")) {
                                EditText editText = (EditText) parent.findViewWithTag("etntevale");
                                if (editText != null) {
                                    fieldValue = editText.getText() + "";
                                } else {
                                    fieldValue = "";
                                }
                            }

                            String sketchTag = ((JSONObject) parent.getTag()).getString("sketchTag");
                            // Unlike the row branch above, a missing sketchTag or isMandatory
                            // throws into the catch below, so the row is neither flagged nor
                            // reset.
                            if (((JSONObject) parent.getTag()).getBoolean("isMandatory")) {
                                if (fieldType.equalsIgnoreCase("TextFieldWithSwitch")) {
                                    // If no view has this id the cast value is null and the call
                                    // below throws into the outer catch.
                                    Switch aSwitch = (Switch) parent.findViewById(R.id.swtedtbased);
                                    // When the switch is on, the row passes whatever its text.
                                    if (aSwitch.isChecked()) {
                                        parent.setBackgroundColor(activity.getResources().getColor(R.color.white));
                                    } else {
                                        // trim makes whitespace-only text count as empty, e.g. "
                                        // " has length 0 after trimming.
                                        if (fieldValue.trim().length() == 0) {
                                            parent.setBackgroundColor(activity.getResources().getColor(R.color.mdtryhighlight));
                                            activity.fieldErrors.put(sketchTag, "");
                                            if (isFormValid) {
                                                try {
                                                    activity.formData.put("openSection", sectionIndex + "");
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                invalidView = parent;
                                            }
                                            isFormValid = false;
                                        } else {
                                            parent.setBackgroundColor(activity.getResources().getColor(R.color.white));
                                        }
                                    }
                                } else {
                                    if (fieldValue.trim().length() == 0) {
                                        // Either a VIN or a register number is enough
                                        if (((JSONObject) parent.getTag()).optString("sketchTag").equalsIgnoreCase("vin") && (activity.formData.has("registerNumber") && !JSONObject.NULL.equals(activity.formData.get("registerNumber")))) {
                                            // The partner value is read from formData, not from
                                            // its row's EditText, and a JSON null value there does
                                            // not count.
                                            parent.setBackgroundColor(activity.getResources().getColor(R.color.white));
                                        } else if (((JSONObject) parent.getTag()).optString("sketchTag").equalsIgnoreCase("registerNumber") && (activity.formData.has("vin") && !JSONObject.NULL.equals(activity.formData.get("vin")))) {
                                            parent.setBackgroundColor(activity.getResources().getColor(R.color.white));
                                        } else {
                                            parent.setBackgroundColor(activity.getResources().getColor(R.color.mdtryhighlight));
                                            activity.fieldErrors.put(sketchTag, "");
                                            if (isFormValid) {
                                                try {
                                                    activity.formData.put("openSection", sectionIndex + "");
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                invalidView = parent;
                                            }
                                            isFormValid = false;
                                        }
                                    } else {
                                        parent.setBackgroundColor(activity.getResources().getColor(R.color.white));
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure reading the spec or the views skips this row without marking
                        // it either way.
                        ex.printStackTrace();
                    }
                }
            } else if (sectionLayout.getChildAt(index) instanceof ExpandableHeightGridView) {
                //for video validation
                if (activity.imageAdapter.items.size() == 0) {
                    ((ImageView) activity.container2.getChildAt(2)).setImageResource(R.drawable.up_arrow);
                    // With no items the details panel is opened and highlighted and the handler
                    // returns at once: later children go unchecked, and the header icon and submit
                    // button keep their state.
                    activity.detailsLayout2.setVisibility(View.VISIBLE);
                    activity.detailsLayout2.setBackgroundColor(activity.getResources().getColor(R.color.mdtryhighlight));
                    activity.detailsLayout2.findViewById(R.id.llonlyvideosection).setBackgroundColor(activity.getResources().getColor(R.color.white));
                    return;
                } else {
                    // priceEditText holds a video URL here; non-empty text that fails
                    // Utility.isVideoUrl shows a toast, highlights only the video row and returns
                    // early in the same way.
                    if (activity.priceEditText.getText().length() > 0) {
                        if (!Utility.isVideoUrl(activity.priceEditText.getText().toString().trim())) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_invalid_videourl),
                                    Toast.LENGTH_SHORT).show();
                            activity.detailsLayout2.findViewById(R.id.llonlyvideosection).setBackgroundColor(activity.getResources().getColor(R.color.mdtryhighlight));
                            activity.detailsLayout2.setBackgroundColor(activity.getResources().getColor(R.color.white));
                            return;
                        }

                    } else {
                        ((ImageView) activity.container2.getChildAt(2)).setImageResource(R.drawable.down_arrow);
                        // Items present and no URL: the panel collapses, both highlights clear and
                        // container2 gets the content description "true".
                        activity.detailsLayout2.setVisibility(View.GONE);
                        activity.detailsLayout2.setBackgroundColor(activity.getResources().getColor(R.color.white));
                        activity.detailsLayout2.findViewById(R.id.llonlyvideosection).setBackgroundColor(activity.getResources().getColor(R.color.white));
                        activity.container2.setContentDescription("true");
                    }
                }
            }
        }
        // invalidView is set whenever isFormValid turned false, so the failure branch below always
        // has a scroll target.
        if (isFormValid) {
            headerLayout.requestFocus();
            ImageView imageView;
            TextView textWithValue;
            try {
                int sectionIndex1 = sectionIndex;
                String sectionName;
                textWithValue = (TextView) headerLayout.getChildAt(1);
                Bundle bundle = new Bundle();
                // Example: header tag "2" and title "Equipment" log "2. Equipment", or "3.
                // Equipment" when the flag is set or the title matches R.string.pattlbscinfo.
                if (this.useNextStepNumber) {
                    sectionIndex1++;
                } else if (textWithValue.getText().toString().equalsIgnoreCase(this.activity.getResources().getString(R.string.pattlbscinfo))) {
                    sectionIndex1++;
                }
                sectionName = sectionIndex1 + ". " + textWithValue.getText().toString();
                bundle.putString("post_ad_step", sectionName);
                // The try means a failing cast or logging call only skips the event; the section
                // is still marked done below.
                MyApplication.logAnalyticsEvent(bundle, this.activity.postAdEndpoint);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            this.activity.animateSection(this.sectionLayout.getId(), 35, this.headerLayout);
            imageView = (ImageView) this.headerLayout.getChildAt(0);
            // Marks the section done: tick icon, black title, and "true" as the content
            // description of the icon and the header.
            imageView.setImageResource(R.drawable.selectedtick);
            imageView.setContentDescription("true");
            textWithValue = (TextView) this.headerLayout.getChildAt(1);
            textWithValue.setTextColor(this.activity.getResources().getColor(R.color.black));
            this.headerLayout.setContentDescription("true");
            // Open the next visible section
            for (int _childIterator = Integer.parseInt((this.headerLayout.getTag() + "")) + 1; _childIterator < this.activity.container.getChildCount(); _childIterator++) {
                View nextLayout = this.activity.container.getChildAt(_childIterator);
                if (nextLayout instanceof RelativeLayout) {
                    RelativeLayout nextChildLayout = (RelativeLayout) nextLayout;
                    // The first RelativeLayout whose child 1 is visible is taken;
                    // non-RelativeLayout children and hidden ones are passed over.
                    if (nextChildLayout.getChildAt(1).getVisibility() == View.VISIBLE) {
                        LinearLayout nextContentLayout = (LinearLayout) nextChildLayout.getChildAt(1);
                        nextContentLayout.setContentDescription("true");
                        // fieldCache is keyed by the container index of the section being opened.
                        activity.fieldCache.put(_childIterator, true);
                        // child 1 is clicked only while child 0 is hidden, and only then does
                        // openSection take the new index.
                        if (((LinearLayout) nextChildLayout.getChildAt(0)).getVisibility() != View.VISIBLE) {
                            nextContentLayout.performClick();
                            try {
                                activity.formData.put("openSection", _childIterator + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        nextContentLayout.requestFocus();
                        activity.scrollToViewIfHidden(nextContentLayout);
                        // Stops at the first match; if none is found no section is opened.
                        break;
                    }
                }
            }
        } else {
            ImageView imageView = (ImageView) headerLayout.getChildAt(0);
            imageView.setImageResource(R.drawable.deselectedtick);
            imageView.setContentDescription("false");
            // Scrolls to the first failing row found in this pass.
            activity.scrollToViewIfHidden(invalidView);
        }

        // Whole-form validity, not just this section, decides whether submit is enabled.
        if (activity.isFormValid()) {
            activity.submitButton.setEnabled(true);
        } else {
            activity.submitButton.setEnabled(false);
        }
    }
}
