package com.taldalio.DailyFuelPriceInIndia;

import org.json.JSONObject;

/**
 * Receives a request's outcome on the main thread.
 */
public interface JsonResponseListener {

    void onResponse(JSONObject response);

    /**
     * Called instead of onResponse when the connection, the status or the JSON parsing fails.
     */
    void onError(ApiError error);
}
