/*
 * Tests the home screen's prices for the day. The rows are compared with the API reply, filtered
 * to the six default favourite ids. The test also checks the change arrows and colours, and a
 * same-day restart from saved data with the server stopped. Search suggestions, opening the
 * details screen, and the bar's return to the last submitted query are checked too.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.SuggestionView;
import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TodayPricesTest extends AppTestCase {

    /**
     * The rows are expected in the order the cities come in the API reply, not in the order of
     * this list.
     */
    private static final List<String> DEFAULT_FAVOURITES = Arrays.asList("99", "57", "264", "495", "300", "383");

    @Test
    public void showsTheFavouritesPricesAndKeepsThemForTheDay() throws Exception {
        startApp();

        assertEquals(today("dd MMMM yyyy"), text(screen().getView(), R.id.lblAllHeaderDate));
        JSONArray prices = api("/v1/fuel_price?" + Constants.DATE_PARAM + "=" + today("yyyy-MM-dd"));
        RecyclerView list = list();
        // Only favourites take a row, so the row index goes up only on a match.
        int shown = 0;
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.getJSONObject(i);
            if (DEFAULT_FAVOURITES.contains(price.getString("cityId"))) {
                View row = row(list, shown++);
                assertEquals(price.getString("cityName"), text(row, R.id.lblCityName));
                assertEquals(", " + price.getString("stateName"), text(row, R.id.lblStateName));
                // Prices are shown to two places, so a pPrice of 96.1 must show as "96.10".
                assertEquals(String.format("%.2f", price.getDouble("pPrice")), text(row, R.id.lblPetrolPrice));
                assertEquals(String.format("%.2f", price.getDouble("dPrice")), text(row, R.id.lblDieselPrice));
                assertChange(price.getDouble("pDiff"), row.findViewById(R.id.lblPetrolDiff));
                assertChange(price.getDouble("dDiff"), row.findViewById(R.id.lblDieselDiff));
            }
        }
        assertEquals(6, shown);
        assertEquals(6, list.getCount());

        // A second start on the same day needs no request.
        server.stop();
        FuelPriceStore.prices.clear();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals(6, list().getCount());
        // The list reference still points at the first start's rows, so row 0 is compared across
        // both starts.
        assertEquals(text(row(list, 0), R.id.lblCityName), text(row(list(), 0), R.id.lblCityName));
    }

    /**
     * A fall shows ▼ with its magnitude, a rise shows ▲, and anything else shows ●. For example,
     * -0.25 gives "▼ 0.25 ₹". A fall and no change share #4CAF50, and a rise uses #F44336.
     */
    private static void assertChange(double change, TextView view) {
        if (change < 0) {
            assertEquals(String.format("▼ %.2f ₹", -change), view.getText().toString());
            assertEquals(Color.parseColor("#4CAF50"), view.getCurrentTextColor());
        } else if (change > 0) {
            assertEquals(String.format("▲ %.2f ₹", change), view.getText().toString());
            assertEquals(Color.parseColor("#F44336"), view.getCurrentTextColor());
        } else {
            assertEquals(String.format("● %.2f ₹", change), view.getText().toString());
            assertEquals(Color.parseColor("#4CAF50"), view.getCurrentTextColor());
        }
    }

    @Test
    public void searchSuggestsCitiesAndOpensTheirDetails() {
        startApp();

        type("che");
        assertEquals(Arrays.asList("Chennai,Tamil Nadu"), suggestions());
        type("");
        // An empty query clears the suggestions.
        assertEquals(0, suggestions().size());

        type("Kol");
        find(searchView(), SuggestionView.class).get(0).performClick();
        idle();
        assertDetailsOf("Kolkata");
        activity.onBackPressed();
        idle();

        // The search key opens a named city's details directly.
        pressSearchKey("Mumbai");
        assertDetailsOf("Mumbai");
    }

    @Test
    public void theBarShowsTheLastQueryWhenFocusLeaves() {
        startApp();

        pressSearchKey("xyz");
        assertTrue(screen() instanceof HomeFragment);
        // "xyz" matches no city, so the screen stays on home. When focus leaves, the bar goes back
        // to the last submitted query, not to the typed "xyzw".
        type("xyzw");
        searchView().clearSearchFocus();
        idle();
        assertEquals("xyz", searchView().getQuery());
    }

    @Test
    public void aTappedRowOpensThatCitysDetails() {
        startApp();

        // The name is read before the tap, because the details screen replaces the list.
        String city = text(row(list(), 1), R.id.lblCityName);
        tapRow(list(), 1);

        assertDetailsOf(city);
    }
}
