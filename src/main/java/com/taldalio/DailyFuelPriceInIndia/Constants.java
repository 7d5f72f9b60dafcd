package com.taldalio.DailyFuelPriceInIndia;

/**
 * Preference keys of the "GCM" preferences file and the names sent to the price API.
 */
public class Constants {

    /**
     * Keys read with readPrefString, which returns an empty string for a key that was never saved.
     */
    public static final String FAVOURITE_IDS = "favouriteIds";
    public static final String LAST_SYNC_DATE_KEY = "lastSyncDate";
    public static final String STATE_PREF_KEY = "state";

    public static final String DATE_PARAM = "date";
    public static final String CITY_PARAM = "cityId";
    public static final String API_KEY_PARAM = "apikey";
    public static final String API_KEY_VALUE = "dailyfuelprice";
    public static final String STATE_HEADER = "X-State";
}
