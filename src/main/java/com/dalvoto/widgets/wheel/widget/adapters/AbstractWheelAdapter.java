/*
 * Keeps a lazily created linked list in which a null entry marks the "empty" item; adding appends
 * a null, and removing drops the first null only if the list exists.
 */
package com.dalvoto.widgets.wheel.widget.adapters;

import java.util.LinkedList;

/**
 * Abstract Wheel adapter.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    public LinkedList items;

    @Override
    public final void addEmptyItem() {
        if (items == null) {
            items = new LinkedList();
        }
        items.add(null);
    }

    @Override
    public final void removeEmptyItem() {
        if (items != null) {
            items.remove(null);
        }
    }

}
