/*
 * Runs on the UI thread after the make options have loaded and binds them to the activity's
 * listView. It builds a SingleMakeChoiceListAdapter over makeItems and, in the "make" section,
 * picks the row to select. It then attaches separator positions from makeSeparators, scrolls to
 * the chosen row and hides progressView and dialogContent. If workerThread was interrupted it does
 * nothing at all.
 */
package com.taltanix.main;

import android.view.LayoutInflater;
import android.view.View;

import com.taltanix.util.ClickableListAdapter;
import com.taltanix.util.ListData;
import com.taltanix.util.Seprator;
import com.garvolix.taltanix.R;

import java.util.ArrayList;

class AdNewPostActivity$24$1 implements Runnable {
    public final AdNewPostActivity$24 task;

    public AdNewPostActivity$24$1(AdNewPostActivity$24 task) {
        this.task = task;
    }

    public void run() {
        if (!task.activity.workerThread.isInterrupted()) {
            int layoutList = R.layout.type_row;
            ArrayList makeItems = task.activity.makeItems;
            AdNewPostActivity.SingleMakeChoiceListAdapter adapter = new AdNewPostActivity.SingleMakeChoiceListAdapter();
            adapter.separatorPositions = new ArrayList<>();
            adapter.separators = new ArrayList<>();
            adapter.inflater = LayoutInflater.from(task.activity);
            adapter.items = makeItems;
            adapter.layoutResId = layoutList;
            // A null makeItems falls back to an empty list, so the row loop below still works.
            if (makeItems == null) {
                adapter.items = new ArrayList<>();
            }
            adapter.position = 0;
            task.activity.makeChoiceAdapter = adapter;
            // Outside the "make" section the selected position stays 0.
            if (task.activity.currentSectionName.equalsIgnoreCase("make")) {
                // Without a stored make_name, the R.string.eivalia text is searched for instead,
                // which matches the placeholder row added when loading was interrupted.
                if (task.activity.formData.has("make_name")) {
                    try {
                        task.activity.minPriceText = task.activity.formData.getString("make_name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    task.activity.minPriceText = task.activity.getResources().getString(R.string.eivalia);
                AdNewPostActivity.SingleMakeChoiceListAdapter madapter = task.activity.makeChoiceAdapter;
                // The lookup text is kept in minPriceText and matched against row names ignoring
                // case; make_name "audi" against rows [a header row, "Audi"] gives position 1.
                String areaId = task.activity.minPriceText;

                // Select the saved make's row, or the first row when it is not listed
                madapter.position = 0;
                int counter = 0;
                for (Object obj : madapter.items) {
                    // Every item is cast to ListData.MyData, so makeItems must hold only those.
                    if (((ListData.MyData) obj).name.equalsIgnoreCase(areaId)) {
                        madapter.position = counter;
                        break;
                    }
                    counter++;
                }
            }
            task.activity.listView.setAdapter(task.activity.makeChoiceAdapter);
            ClickableListAdapter separatorAdapter = task.activity.makeChoiceAdapter;
            ArrayList separatorPositions = separatorAdapter.separatorPositions;
            separatorPositions.clear();
            // Separators share the static makeSeparators list; only their positions are copied into
            // separatorPositions.
            separatorAdapter.separators = AdNewPostActivity.makeSeparators;
            for (Object seprator : AdNewPostActivity.makeSeparators) {
                separatorPositions.add(((Seprator) seprator).position);
            }
            task.activity.makeChoiceAdapter.altLayoutResId = R.layout.seprator;
            task.activity.listView.setFastScrollEnabled(true);

            // Selection is applied before and after notifyDataSetChanged, with a smooth scroll
            // between, so the chosen row is set again once the adapter refreshes.
            task.activity.listView.setSelection(task.activity.makeChoiceAdapter.position);
            task.activity.listView.smoothScrollToPosition(task.activity.makeChoiceAdapter.position);
            task.activity.makeChoiceAdapter.notifyDataSetChanged();
            task.activity.listView.setSelection(task.activity.makeChoiceAdapter.position);

            // Both views are hidden only on this path; an interrupted worker leaves them
            // unchanged.
            task.activity.progressView.setVisibility(View.GONE);
            task.activity.dialogContent.setVisibility(View.GONE);
        }
    }
}
