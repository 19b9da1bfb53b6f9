/*
 * Describes the device rather than a view: getViewState returns a zero rectangle with a
 * noOutputDevice flag, and iterateChildren supplies the starting views of a walk. It collects the
 * root views of the tracked sessions' visible ad views and drops ad views that sit under a fully
 * transparent view. Each root is kept once, and roots are ordered by ascending z before each is
 * visited with the shared hierarchy processor.
 */
package com.iab.omid.library.microsoft.processor;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewParent;

import com.iab.omid.library.microsoft.adsession.AdSession;
import com.iab.omid.library.microsoft.adsession.DeviceCategory;
import com.iab.omid.library.microsoft.adsession.OutputDeviceStatus;
import com.iab.omid.library.microsoft.internal.AdSessionRegistry;
import com.iab.omid.library.microsoft.utils.JsonUtils;
import com.iab.omid.library.microsoft.utils.Logger;
import com.iab.omid.library.microsoft.utils.OutputDeviceUtils;
import com.iab.omid.library.microsoft.utils.UiModeHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the processor it hands to the visitor for each root.
 */
public class MobileViewProcessor implements BiConsumerAdapter {

    public final BiConsumerAdapter hierarchyProcessor;


    public MobileViewProcessor(HierarchyViewProcessor hierarchyProcessor) {
        this.hierarchyProcessor = hierarchyProcessor;
    }

    @Override
    public final JSONObject getViewState(View view) {
        JSONObject json = JsonUtils.createRect(0, 0, 0, 0);

        // Stays OTHER when no UiModeManager is held or when the mode is neither normal nor
        // television.
        DeviceCategory deviceCategory = DeviceCategory.OTHER;
        UiModeManager uiModeManager = UiModeHolder.uiModeManager;

        if (uiModeManager != null) {
            switch (uiModeManager.getCurrentModeType()) {
                case Configuration.UI_MODE_TYPE_NORMAL:
                    deviceCategory = DeviceCategory.MOBILE;
                    break;
                case Configuration.UI_MODE_TYPE_TELEVISION:
                    deviceCategory = DeviceCategory.CTV;
                    break;
            }
        }

        // only connected TV devices report a known output device status
        OutputDeviceStatus outputDeviceStatus = deviceCategory != DeviceCategory.CTV
                ? OutputDeviceStatus.UNKNOWN : OutputDeviceUtils.outputDeviceStatus;

        boolean noOutputDeviceStatus = false;

        // Only NO_OUTPUT_DEVICE sets the flag; every other status, including UNKNOWN, leaves it
        // false.
        switch (outputDeviceStatus) {
            case NO_OUTPUT_DEVICE:
                noOutputDeviceStatus = true;
                break;
            default:
                break;
        }

        try {
            json.put("noOutputDevice", noOutputDeviceStatus);

        } catch (JSONException e) {
            // A failed put is logged, and the rectangle is still returned without the flag.
            Logger.print("Error with setting output device status", e);
        }
        return json;
    }

    @Override
    public final void iterateChildren(View parentView, JSONObject info, Visitor visitor, boolean isAttachedToParent, boolean isImportant) {
        ArrayList<View> rootList = new ArrayList<View>();

        if (AdSessionRegistry.instance != null) {
            Collection<AdSession> sessions = AdSessionRegistry.instance.trackedSessions;
            Collection<AdSession> sessionCollection = Collections.unmodifiableCollection(
                    sessions);

            // Identity keys compare root views by reference, so a root is added once even when
            // several ad views share it.
            Map<View, View> rootMap = new IdentityHashMap<View, View>(sessionCollection.size() * 2 + 3);

            for (AdSession session : sessionCollection) {
                View adView = ((AdSession) session).adView.get();

                // Ad views that are gone, detached or not shown are skipped entirely.
                if (adView != null && adView.isAttachedToWindow() && adView.isShown()) {
                    View child = adView;

                    boolean hasTransparentParent = false;

                    while (child != null) {

                        // The walk starts at the ad view itself, so an alpha of 0 on the ad view
                        // also excludes it; a partly transparent ancestor does not.
                        if (child.getAlpha() == 0) {
                            hasTransparentParent = true;
                            break;
                        }

                        ViewParent parent = child.getParent();

                        if (parent instanceof View) {
                            child = (View) parent;
                        } else {
                            child = null;
                        }
                    }

                    if (!hasTransparentParent) {
                        View adRootView = adView.getRootView();

                        if (adRootView != null && !rootMap.containsKey(adRootView)) {

                            rootMap.put(adRootView, adRootView);

                            float z = adRootView.getZ();

                            int index;
                            // Insertion sort that steps back only past strictly higher z, which
                            // keeps roots with equal z in discovery order; roots found with z 1,
                            // 0, 1 end up as second, first, third.
                            for (index = rootList.size(); index > 0 && ((View) rootList.get(index - 1)).getZ() > z; --index) {
                                // steps back past root views with a higher z to keep the list ordered by z
                            }

                            rootList.add(index, adRootView);
                        }
                    }
                }
            }
        }

        for (View rootView : rootList) {
            // Each root is visited with the hierarchy processor, not with this one.
            visitor.visit(rootView, hierarchyProcessor, info, isImportant);
        }
    }
}
