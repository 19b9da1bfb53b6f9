/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.dalvoto.widgets.imagepager;

public class ImageDataHolder {
}
