package com.taltanix.util;

/**
 * Section header of a sectioned list: position is the header's row index, label its text.
 */
public class Seprator {
    public final int position;
    public final String label;

    public Seprator(int position, String label) {
        this.position = position;
        this.label = label;
    }
}
