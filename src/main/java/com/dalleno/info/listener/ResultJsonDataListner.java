/*
 * Request result: a parsed JSONObject on success, or message text on failure.
 */
package com.dalleno.info.listener;

import org.json.JSONObject;

public interface ResultJsonDataListner {
    public void returnSuccess(JSONObject object);
    public void returnFailed(String msg);
}
