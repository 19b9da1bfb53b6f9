/*
 * A mutable holder for one selectable choice. It has setters for only label, value, position and
 * selected; every other field is assigned directly.
 */
package com.taltanix.models;

public class BeanItemChoice {
    public String code;
    public int groupIndex;
    public String label;
    /**
     * minValue starts at 1 and sortOrder at -1, while the other numbers start at 0.
     */
    public int minValue = 1;
    public int position;
    public boolean selected;
    public int sortOrder = -1;
    public Object tag;
    public String value;
    public boolean enabled;

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
