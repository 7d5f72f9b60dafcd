package com.taldalio.DailyFuelPriceInIndia;

/**
 * Why a request got no usable reply: a failed connection, a non-200 status or a body that is not
 * JSON.
 */
public class ApiError extends Exception {

    /**
     * The message names the URL that was requested; the cause keeps the IOException or
     * JSONException behind it.
     */
    public ApiError(String message, Throwable cause) {
        super(message, cause);
    }
}
