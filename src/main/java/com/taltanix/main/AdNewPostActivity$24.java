/*
 * Background job that fetches make options from Url.optionsUrl, filtered by formData's vehicleType
 * in the "make" section. It turns them into the parallel static lists makeIds, makeNames and
 * makeSeparators. Popular makes come first under one header; then every make follows, sorted by
 * name, with a header wherever the first character changes. The entries become ListData.MyData
 * rows in makeItems. It then posts AdNewPostActivity$24$1 to the UI thread to bind the list.
 */
package com.taltanix.main;

import com.taltanix.util.ListData;
import com.taltanix.util.RestClient;
import com.taltanix.util.Seprator;
import com.taltanix.util.Url;
import com.garvolix.taltanix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AdNewPostActivity$24 implements Runnable {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$24(AdNewPostActivity activity) {
        this.activity = activity;
    }

    // Loads the make options and builds the sectioned choice list
    public void run() {
        // An interrupted worker skips all loading but still posts the UI task, which checks the
        // interrupt again.
        if (!activity.workerThread.isInterrupted()) {
            try {
                // Outside the "make" section no query is added, so the URL ends in "make".
                String value = "make".equalsIgnoreCase(activity.currentSectionName)
                        ? "?vehicleTypeId=" + activity.formData.getString("vehicleType") : "";
                String url = Url.optionsUrl + "make" + value.trim();
                RestClient restclient = new RestClient(url);
                String response = restclient.fetchJsonArrayString(url);
                // Prefixing "" turns a null response into the text "null", which JSONArray
                // rejects, sending control to the catch block.
                JSONArray jvalue = new JSONArray("" + response);

                // These three static lists stay parallel. makeIds holds ids, with -1
                // for header rows, and makeNames holds labels. makeSeparators holds
                // separators whose position is an index into both.
                AdNewPostActivity.makeIds.clear();
                AdNewPostActivity.makeNames.clear();
                AdNewPostActivity.makeSeparators.clear();
                // -1 means no saved make; the later match requires an id above 0.
                int makeSelectedId = -1;

                if ("make".equalsIgnoreCase(activity.currentSectionName) && activity.formData.has("make") && activity.formData.get("make") != JSONObject.NULL) {
                    makeSelectedId = activity.formData.getInt("make");
                }

                // The "#" header is added whenever the response has at least one make, even if
                // none is marked popular.
                if (jvalue.length() > 0) {
                    AdNewPostActivity.makeSeparators.add(new Seprator(AdNewPostActivity.makeIds.size(), "#"));
                    AdNewPostActivity.makeIds.add(-1);
                    AdNewPostActivity.makeNames.add(activity.getResources().getString(R.string.most_popular));
                }
                List<Integer> nosort = new ArrayList<Integer>();
                List<String> ssort = new ArrayList<String>();
                for (int i = 0; i < jvalue.length(); i++) {
                    JSONObject obj = jvalue.getJSONObject(i);
                    String type = obj.optString("name");
                    int codeId = obj.getInt("id");

                    // optString turns a boolean true into "true", so both a boolean and the text
                    // count as popular.
                    if ((obj.optString("mostPopular")).equalsIgnoreCase("true")) {
                        AdNewPostActivity.makeIds.add(codeId);
                        AdNewPostActivity.makeNames.add(type);
                    }
                    // Every make, popular or not, also enters the sorted part, so a popular make
                    // appears twice in the lists.
                    nosort.add(codeId);
                    ssort.add(type);
                }
                String x[] = new String[ssort.size()];
                ssort.toArray(x);
                Integer nos[] = new Integer[nosort.size()];
                nosort.toArray(nos);

                // Sort names alphabetically, keeping the ids in step
                for (int pass = 0; pass < x.length - 1; pass++) {
                    // Each swap moves an id together with its name; names [Volvo, Audi] with ids
                    // [7, 3] end as [Audi, Volvo] and [3, 7].
                    for (int i = 0; i < x.length - 1; i++) {
                        if (x[i].compareToIgnoreCase(x[i + 1]) > 0) {
                            String name = x[i];
                            x[i] = x[i + 1];
                            x[i + 1] = name;
                            Integer id = nos[i];
                            nos[i] = nos[i + 1];
                            nos[i + 1] = id;
                        }
                    }
                }

                // A header row with id -1 is added whenever a name's first character differs from
                // the one before it. Its separator position is the current size of makeIds, so
                // [Audi, BMW, Buick] yields A, Audi, B, BMW, Buick.
                char sc = 'Z';
                for (int i = 0; i < x.length; i++) {

                    // An empty name makes charAt throw, and the catch then empties all the lists.
                    if (sc != x[i].charAt(0)) {
                        sc = x[i].charAt(0);
                        AdNewPostActivity.makeSeparators.add(new Seprator(AdNewPostActivity.makeIds.size(), "" + x[i].charAt(0)));
                        AdNewPostActivity.makeIds.add(-1);
                        AdNewPostActivity.makeNames.add("" + x[i].charAt(0));
                    }
                    AdNewPostActivity.makeIds.add((nos[i]));
                    AdNewPostActivity.makeNames.add(x[i]);
                }

                // The interrupt is checked again because the network call may take a while before
                // the rows are built.
                if (!activity.workerThread.isInterrupted()) {
                    activity.makeItems.clear();

                    // With a saved make, its rows get false and all others true; header rows have
                    // id -1 and never match, and a popular saved make matches in both places.
                    if (makeSelectedId > 0) {
                        int index = 0;
                        for (; index < AdNewPostActivity.makeIds.size(); index++) {
                            if (makeSelectedId == AdNewPostActivity.makeIds.get(index)) {
                                activity.makeItems.add(new ListData.MyData(AdNewPostActivity.makeNames.get(index), false));
                            } else {
                                activity.makeItems.add(new ListData.MyData(AdNewPostActivity.makeNames.get(index), true));
                            }
                        }
                    } else {
                        int index = 0;
                        for (; index < AdNewPostActivity.makeIds.size(); index++) {
                            activity.makeItems.add(new ListData.MyData(AdNewPostActivity.makeNames.get(index), true));
                        }
                    }

                } else {
                    // When interrupted meanwhile, an eivalia placeholder with id 0 goes to the
                    // head of makeIds and makeNames and is added to makeItems.
                    AdNewPostActivity.makeIds.add(0, 0);
                    AdNewPostActivity.makeNames.add(0, activity.getResources().getString(R.string.eivalia));
                    activity.makeItems.add(new ListData.MyData(AdNewPostActivity.makeNames.get(0), true));
                }
            } catch (Exception e) {
                // On failure the lists are emptied so they stay in step.
                e.printStackTrace();
                AdNewPostActivity.makeIds.clear();
                AdNewPostActivity.makeNames.clear();
                AdNewPostActivity.makeSeparators.clear();
                activity.makeItems.clear();
            }
        }

        // Posted on every path, failure included, so the UI step still runs and then binds an
        // empty list.
        activity.runOnUiThread(new AdNewPostActivity$24$1(this));
    }
}
