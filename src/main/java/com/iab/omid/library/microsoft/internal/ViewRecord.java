package com.iab.omid.library.microsoft.internal;

import android.view.View;

import com.iab.omid.library.microsoft.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.microsoft.weakreference.ViewReference;

/**
 * Describes a view by a weak reference to it and its class name.
 */
public class ViewRecord {
    public final ViewReference viewRef;
    public final String viewClassName;
    public final FriendlyObstructionPurpose purpose;
    public final String description;


    /**
     * The view must be non-null; purpose and description stay null, and the class name is null for
     * anonymous or local classes.
     */
    public ViewRecord(View view) {
        viewRef = new ViewReference(view);
        viewClassName = view.getClass().getCanonicalName();
        this.purpose = null;
        this.description = null;
    }
}
