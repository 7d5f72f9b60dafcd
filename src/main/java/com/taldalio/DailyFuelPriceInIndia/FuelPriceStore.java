package com.taldalio.DailyFuelPriceInIndia;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared by every screen. prices, todayPrices and allPrices are one list of today's prices,
 * filled from the "alldata" cache or the price API by whichever screen comes first.
 */
public interface FuelPriceStore {

    List<FuelPrice> prices = new ArrayList<>();
    /**
     * The same object as prices, not a copy: clearing or filling any of the three changes all of
     * them.
     */
    List<FuelPrice> todayPrices = prices;
    List<FuelPrice> allPrices = prices;

    /** The selected city's prices over the last seven days. */
    List<FuelPrice> weekPrices = new ArrayList<>();
}
