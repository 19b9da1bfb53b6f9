/*
 * Narrows a list of model names to those containing the typed text, ignoring case.
 * performFiltering returns the matching names and their ids from modelIds as a two-element array.
 * publishResults refills the owner's modelSuggestions and modelBuffer and refreshes modelAdapter.
 * Unlike the make filter, it keeps the ids in the adapter's own items list and builds no joined id
 * string.
 */
package com.taltanix.main;

import android.widget.Filter;

import java.util.ArrayList;

class CarAdViewMail$CustomModleNameAdapter$1 extends Filter {

    public final CarAdViewMail.CustomModleNameAdapter adapter;

    public CarAdViewMail$CustomModleNameAdapter$1(CarAdViewMail.CustomModleNameAdapter adapter1) {
        super();
        adapter = adapter1;
    }

    @Override
    public final FilterResults performFiltering(CharSequence charsequence) {
        ArrayList arraylist = new ArrayList();
        ArrayList arraylist1 = new ArrayList();
        // Model ids are collected on every run. modelIds must stay index-aligned with modelNames.
        if (charsequence != null) {
            for (int i = 0; i < adapter.owner.modelNames.size(); i++) {
                String s = (String)adapter.owner.modelNames.get(i);
                if (s.toLowerCase().contains(charsequence.toString().toLowerCase())) {
                    arraylist.add(s);
                    arraylist1.add((String)adapter.owner.modelIds.get(i));
                }
            }
            FilterResults filterresults = new FilterResults();
            filterresults.values = new Object[] {arraylist, arraylist1};
            filterresults.count = arraylist.size();
            return filterresults;
        }
        // A null constraint gives values null and count 0, so the published lists end up empty.
        return new FilterResults();
    }

    @Override
    public final void publishResults(CharSequence charsequence, FilterResults filterresults) {
        // A null values field is replaced by {null, empty list}; the null name list is used only
        // when count > 0.
        Object[] pair = filterresults.values != null ? (Object[]) filterresults.values : new Object[] {null, new ArrayList()};
        ArrayList arraylist = (ArrayList) pair[0];
        // The adapter's items are replaced by the matched model ids.
        adapter.items = (ArrayList) pair[1];
        adapter.owner.modelSuggestions.clear();
        adapter.owner.modelBuffer.clear();
        if (filterresults.count > 0) {
            adapter.owner.modelSuggestions.addAll(arraylist);
            adapter.owner.modelBuffer.addAll((ArrayList)adapter.items);
        }
        adapter.owner.modelAdapter.notifyDataSetChanged();
    }
}
