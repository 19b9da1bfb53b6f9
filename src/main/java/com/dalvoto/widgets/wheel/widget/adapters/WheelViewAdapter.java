package com.dalvoto.widgets.wheel.widget.adapters;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Adds "empty" item to the items list
     */
    void addEmptyItem();
    
    
    /**
     * Removes "empty" item from the items list
     */
    void removeEmptyItem();

}
