/*
 * Checks the All prices screen end to end. It opens the screen through the navigation menu and
 * expects today's date in the header and as many rows as the local API returns for today. It then
 * filters by state and back to all states, and opens a city's details both from a search
 * suggestion and from the search key. Last, the screen's floating button must open CityFragment.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.arlib.floatingsearchview.suggestions.SuggestionView;

import java.util.Arrays;

import org.junit.Test;

/**
 * Each test gets a fresh local API server and cleared shared lists from AppTestCase.
 */
public class AllPricesTest extends AppTestCase {

    @Test
    public void allPricesListEveryCityFilteredByStateAndOpenDetailsFromSearch() throws Exception {
        startApp();
        navigateTo(R.id.nav_all_prices);

        assertTrue(screen() instanceof AllPricesFragment);
        assertEquals(today("dd MMMM yyyy"), text(screen().getView(), R.id.lblAllHeaderDate));
        int cities = api("/v1/fuel_price?" + Constants.DATE_PARAM + "=" + today("yyyy-MM-dd")).length();
        // Pins the data set, so the row counts below compare against a known size.
        assertEquals(12, cities);
        assertEquals(cities, list().getCount());

        selectState("Maharashtra");
        // Of the twelve cities, two are in Maharashtra, with Pune in the second row.
        assertEquals(2, list().getCount());
        assertEquals("Pune", text(row(list(), 1), R.id.lblCityName));
        selectState("All States");
        assertEquals(cities, list().getCount());

        type("pradesh");
        assertEquals(Arrays.asList("Lucknow,Uttar Pradesh", "Bhopal,Madhya Pradesh"), suggestions());
        // Index 1 is the second suggestion, Bhopal, in the order asserted above.
        find(searchView(), SuggestionView.class).get(1).performClick();
        idle();
        assertDetailsOf("Bhopal");
        // Back pops the details screen off the stack and returns to All prices for the next
        // search.
        activity.onBackPressed();
        idle();

        pressSearchKey("jaipur");
        assertDetailsOf("Jaipur");
        activity.onBackPressed();
        idle();

        screen().getView().findViewById(R.id.fab).performClick();
        idle();
        assertTrue(screen() instanceof CityFragment);
    }
}
