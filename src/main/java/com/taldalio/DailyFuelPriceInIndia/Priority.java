package com.taldalio.DailyFuelPriceInIndia;

/**
 * How urgent a request is.
 */
public enum Priority {
    /**
     * The only value; setPriority ignores it because each request gets a thread of its own.
     */
    MEDIUM
}
