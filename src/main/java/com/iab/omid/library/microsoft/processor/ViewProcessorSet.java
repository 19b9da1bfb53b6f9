/*
 * Creates one hierarchy processor and a mobile processor that hands root views to that same
 * instance.
 */
package com.iab.omid.library.microsoft.processor;

public class ViewProcessorSet {

    public final HierarchyViewProcessor hierarchyProcessor;
    public final MobileViewProcessor mobileProcessor;

    public ViewProcessorSet() {
        hierarchyProcessor = new HierarchyViewProcessor();
        mobileProcessor = new MobileViewProcessor(hierarchyProcessor);
    }
}
