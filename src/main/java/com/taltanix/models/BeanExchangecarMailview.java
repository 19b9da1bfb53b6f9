/*
 * A plain holder for one mail: its sender, subject, body, sent date text and a JSON array of
 * attachments.
 */
package com.taltanix.models;

import org.json.JSONArray;

public class BeanExchangecarMailview {
    public JSONArray attachments;
    public String body;
    public String sender;
    public String sentDate;
    public String subject;
}
