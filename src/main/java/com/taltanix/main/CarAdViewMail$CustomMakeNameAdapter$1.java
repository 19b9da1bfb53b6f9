/*
 * Narrows a list of car make names to those containing the typed text, ignoring case, and hands
 * the matches to the owning screen. performFiltering walks owner.makeNames, keeps each match
 * together with the id at the same index in owner.makeIds, and returns both lists as a two-element
 * array in FilterResults.values. publishResults unpacks that pair, refills makeSuggestions and
 * makeBuffer, rebuilds selectedMakeId from the matched ids, and then notifies makeAdapter.
 */
package com.taltanix.main;

import android.widget.Filter;

import java.util.ArrayList;

class CarAdViewMail$CustomMakeNameAdapter$1 extends Filter {

    public final CarAdViewMail.CustomMakeNameAdapter adapter;

    public CarAdViewMail$CustomMakeNameAdapter$1(CarAdViewMail.CustomMakeNameAdapter adapter1) {
        super();
        adapter = adapter1;
    }

    @Override
    public final FilterResults performFiltering(CharSequence charsequence) {
        Object obj = new ArrayList();
        FilterResults filterresults;
        // Make ids are collected on every run, parallel to the matched names, so
        // makeIds must stay index-aligned with makeNames.
        ArrayList ids = new ArrayList();
        // A null constraint returns an empty FilterResults (values null, count 0), so
        // publishResults clears every list.
        if (charsequence != null) {
            int j = 0;
            do {
                if (j >= adapter.owner.makeNames.size()) {
                    break;
                }
                // Appending "" gives a String; a null entry becomes the text "null".
                String s = (new StringBuilder()).append((String)adapter.owner.makeNames.get(j)).append("").toString();
                // Matching is a case-insensitive substring test, so "to" matches "Toyota".
                if (s.toLowerCase().contains(charsequence.toString().toLowerCase())) {
                    ((ArrayList) (obj)).add(s);
                    ids.add((String)adapter.owner.makeIds.get(j));
                }
                j++;
            } while (true);
            filterresults = new FilterResults();
            filterresults.values = new Object[] {obj, ids};
            filterresults.count = ((ArrayList) (obj)).size();
            return filterresults;
        } else
        {
            return new FilterResults();
        }
    }

    @Override
    public final void publishResults(CharSequence charsequence, FilterResults filterresults) {
        // When values is null, a {null, empty list} pair stands in. pair[0] is read only when
        // count > 0, so the null name list is never added.
        Object[] pair = filterresults.values != null ? (Object[]) filterresults.values : new Object[] {null, new ArrayList()};
        ArrayList arraylist = (ArrayList) pair[0];
        // pendingAds now holds the matched make ids, in the same order as the matched names.
        adapter.owner.pendingAds = (ArrayList) pair[1];
        adapter.owner.makeSuggestions.clear();
        adapter.owner.makeBuffer.clear();
        // Reset first so that with no matches selectedMakeId ends up empty.
        adapter.owner.selectedMakeId = "";
        if (filterresults.count > 0) {
            adapter.owner.makeSuggestions.addAll(arraylist);
            adapter.owner.makeBuffer.addAll((ArrayList)adapter.owner.pendingAds);
            // Matching make ids are joined with a URL-encoded '|'
            for (int i = 0; i < adapter.owner.pendingAds.size(); i++) {
                // The separator goes before every id except the first, so ids "3" and "7" give
                // "3%7C7".
                if (i != 0) {
                    CarAdViewMail caradviewmail = adapter.owner;
                    caradviewmail.selectedMakeId = (new StringBuilder()).append(((CarAdViewMail) (caradviewmail)).selectedMakeId).append("%7C").toString();
                }
                CarAdViewMail caradviewmail = adapter.owner;
                caradviewmail.selectedMakeId = (new StringBuilder()).append(((CarAdViewMail) (caradviewmail)).selectedMakeId).append((String)adapter.owner.pendingAds.get(i)).toString();
            }

        }
        // Called even when nothing matched, so the list view also shows the cleared state.
        adapter.owner.makeAdapter.notifyDataSetChanged();
    }
}
