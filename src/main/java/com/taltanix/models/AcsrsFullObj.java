/*
 * An empty Serializable class whose instances carry no state.
 */
package com.taltanix.models;

import java.io.Serializable;

public class AcsrsFullObj implements Serializable {}
