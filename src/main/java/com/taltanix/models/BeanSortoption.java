package com.taltanix.models;

public class BeanSortoption {
    public int id;
    public String label;
    public String sortBy;
    public String sortOrder;
}
