/*
 * An Observable that adds no members of its own.
 */
package com.dalvoto.widgets.zoom;

import java.util.Observable;

public class AspectQuotient extends Observable {
}
