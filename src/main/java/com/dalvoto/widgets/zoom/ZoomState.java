package com.dalvoto.widgets.zoom;

import java.util.Observable;

/**
 * Observable zoom state.
 */
public class ZoomState extends Observable {
}
