package com.taltanix.util;

import org.json.JSONArray;

/**
 * Receives the JSON array that AsyncHttpsRequestManage or AsyncHttpsRequestMultiTown fetched.
 */
public interface CompleteTaskListner {
    void onTaskComplete(JSONArray result);
}
