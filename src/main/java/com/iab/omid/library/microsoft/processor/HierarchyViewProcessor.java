/*
 * Reports a view's screen rectangle as JSON and passes each child of a view group to a visitor,
 * either in child order or grouped by ascending z.
 */
package com.iab.omid.library.microsoft.processor;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.iab.omid.library.microsoft.utils.JsonUtils;

/**
 * Processor for the children of a view group, optionally visited in order of their z value.
 */
public class HierarchyViewProcessor implements BiConsumerAdapter {

    /**
     * A single buffer shared by all getViewState calls on this instance.
     */
    public final int[] screenLocation = new int[2];

    @Override
    public final JSONObject getViewState(View view) {
        if (view == null) {
            // A null view yields an all-zero rectangle.
            return JsonUtils.createRect(0, 0, 0, 0);
        }

        int width = view.getWidth();
        int height = view.getHeight();

        view.getLocationOnScreen(screenLocation);

        return JsonUtils.createRect(screenLocation[0], screenLocation[1], width, height);
    }

    @Override
    public final void iterateChildren(View view, JSONObject info, Visitor visitor, boolean orderByZ,boolean isImportant) {
        // Views that are not ViewGroups produce no visits.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            if (orderByZ) {
                // Children are grouped by exact z value; within a group they keep child order.
                Map<Float, List<View>> layers = new HashMap<>();

                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    List<View> views = layers.get(child.getZ());

                    if (views == null) {
                        views = new ArrayList<>();
                        layers.put(child.getZ(), views);
                    }

                    views.add(child);
                }

                // Sorting the keys in ascending order puts the lowest z first.
                List<Float> sortedZ = new ArrayList<>(layers.keySet());

                Collections.sort(sortedZ);

                // Example: children with z values 2, 0 and 2 are visited as child 1, then child 0,
                // then child 2.
                for (Float z : sortedZ) {
                    for (View child : layers.get(z)) {
                        visitor.visit(child, this, info, isImportant);
                    }
                }
            } else {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    visitor.visit(viewGroup.getChildAt(i), this, info, isImportant);
                }
            }
        }
    }

}
