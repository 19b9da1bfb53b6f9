package com.taltanix.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One model of a chosen make, with the model types picked under it. id and name identify the
 * model; value and label hold the chosen entry as the pickers show it.
 */
public class BeanItemModeltype implements Serializable {
    public String id;
    public String name;
    public String value;
    public String label;
    public ArrayList<String> modelTypeNames = new ArrayList<>();
    public ArrayList<String> modelTypeIds = new ArrayList<>();
}
