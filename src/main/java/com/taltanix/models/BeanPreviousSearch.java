package com.taltanix.models;

/**
 * No field has a default, so each is null until assigned.
 */
public class BeanPreviousSearch {
    public String queryString;
    public String title;
    public String dateLabel;
}
