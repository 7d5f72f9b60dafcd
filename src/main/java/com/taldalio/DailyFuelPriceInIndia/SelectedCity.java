package com.taldalio.DailyFuelPriceInIndia;

/**
 * The city whose details are shown; set before DetailsFragment opens.
 */
public class SelectedCity {

    /**
     * Null until a city is chosen; as a static field it outlives every screen.
     */
    public static FuelPrice city;
}
