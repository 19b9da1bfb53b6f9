/*
 * GraphView label formatter that truncates every axis value to an int before the default
 * formatting, so a value of 12.7 is labelled as 12.
 */
package com.taltanix.util;

import com.jjoe64.graphview.DefaultLabelFormatter;

class OwnAdsAdapter$25 extends DefaultLabelFormatter {
    public OwnAdsAdapter$25() {
    }

    @Override
    public String formatLabel(double value, boolean isValueX) {
        if (isValueX) {
            return super.formatLabel((int) value, isValueX);
        }
        return super.formatLabel((int) value, isValueX);
    }
}
