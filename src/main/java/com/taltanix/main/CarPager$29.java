/*
 * Click handler for a tag chip that opens a search for every ad with that tag. It reads the tag id
 * and display name from the clicked view's ctagid and ctagname tags, builds a JSON search holding
 * the id in a "tags" array, and starts SearchResult with it plus header and list-name extras.
 * Without a network it shows a short no-internet toast instead.
 */
package com.taltanix.main;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import com.taltanix.util.InternetConnectionChangeReceiver;
import com.garvolix.taltanix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CarPager$29 implements View.OnClickListener {
    public final CarPager pager;

    public CarPager$29(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onClick(View view) {
        Object tagIdValue = view.getTag(R.id.ctagid);
        StringBuilder idBuilder = new StringBuilder();
        idBuilder.append("");
        idBuilder.append(tagIdValue);
        // ctagid must hold an integer-formatted value; a missing tag becomes "null" and parseInt
        // throws NumberFormatException before the network check.
        int tagId = Integer.parseInt(idBuilder.toString());
        Object tagNameValue = view.getTag(R.id.ctagname);
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("");
        nameBuilder.append(tagNameValue);
        String tagName = nameBuilder.toString();
        CarPager carPager = this.pager;
        carPager.getActivity();
        if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
            JSONObject search = new JSONObject();
            JSONArray tags = new JSONArray();
            tags.put(tagId);

            try {
                search.put("tags", tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            intent.setClass(this.pager.activity, SearchResult.class);
            StringBuilder searchBuilder = new StringBuilder();
            searchBuilder.append("");
            searchBuilder.append(search);
            // Appending the JSONObject uses its toString(), e.g. tag id 42 becomes the extra
            // {"tags":[42]}.
            intent.putExtra("search_url", searchBuilder.toString());
            intent.putExtra("classname", "ResultsForTags");
            intent.putExtra("hdrtagname", tagName);
            intent.putExtra("item_list_name", "Listaussivu");
            intent.putExtra("removeFastLane", true);
            this.pager.activity.startActivity(intent);
        } else {
            Resources resources = this.pager.activity.getResources();
            CarPager current = this.pager;
            Toast.makeText(current.getActivity(), resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }
}
