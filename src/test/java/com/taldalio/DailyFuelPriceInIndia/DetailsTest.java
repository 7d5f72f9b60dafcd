/*
 * Tests of the city details screen, run through the whole app. Most tests start the app, open the
 * first home row with openDetailsOfRow, and then check the screen's tabs, prices, favourite
 * buttons, seven-day history and search. The saved favourite ids are read back from the "GCM"
 * shared preferences through prefs(). saveTodaysOnlyCity writes to the same file before startApp,
 * so that the app starts from a single saved city.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.SuggestionView;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DetailsTest extends AppTestCase {

    private View details() {
        return screen().getView();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GCM", Context.MODE_PRIVATE);
    }

    /**
     * Opening the details screen does not finish within the tap. The wait on the city label keeps
     * the later findViewById calls from returning null.
     */
    private void openDetailsOfRow(int position) {
        tapRow(list(), position);
        waitFor(() -> details().findViewById(R.id.lblDetailCityName) != null);
    }

    @Test
    public void detailsShowTheCityAndItsFavouriteButtonsFollowTheSavedIds() {
        startApp();
        openDetailsOfRow(0);

        TabLayout tabs = details().findViewById(R.id.tablayout);
        // The first tab is titled with today's date in the "dd MMMM yyyy" pattern, and the second
        // tab has the fixed title "Last7days".
        assertEquals(today("dd MMMM yyyy"), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Last7days", ((TextView) tabs.getChildAt(1)).getText().toString());
        // SelectedCity.city is static state set by the row tap, so every expected value below
        // comes from it.
        FuelPrice city = SelectedCity.city;
        assertEquals(city.getCityName() + ",", text(details(), R.id.lblDetailCityName));
        assertEquals(" " + city.getStateName(), text(details(), R.id.lblDetailStateName));
        assertEquals(String.format("%.2f", Double.valueOf(city.getPetrolPrice())), text(details(), R.id.lblDetailPetrolPrice));
        assertEquals(String.format("%.2f", Double.valueOf(city.getDieselPrice())), text(details(), R.id.lblDetailDieselPrice));
        // Only the end of each change label is checked: the absolute value to two places and the
        // rupee sign. For example, a diff of "-0.1" must end in "0.10 ₹". The arrow in front of it
        // is left unchecked.
        assertTrue(text(details(), R.id.lblSinglePetrolDiff).endsWith(String.format("%.2f ₹", Math.abs(Double.valueOf(city.getPetrolDiff())))));
        assertTrue(text(details(), R.id.lblSingleDieselDiff).endsWith(String.format("%.2f ₹", Math.abs(Double.valueOf(city.getDieselDiff())))));

        View add = details().findViewById(R.id.btnAddFavourite), remove = details().findViewById(R.id.btnRemoveFavourite);
        // Row 0 is already a favourite, so only the remove button shows.
        assertEquals(View.GONE, add.getVisibility());
        remove.performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, remove.getVisibility());
        // Removing row 0 drops its id from the six saved ids, which leaves the five that remain.
        assertEquals("57,264,495,300,383", prefs().getString(Constants.FAVOURITE_IDS, null));
        activity.onBackPressed();
        idle();
        // After going back, the home list has one row per saved id, so it now shows five rows.
        assertEquals(5, list().getCount());

        // The lower-case query still opens Pune's details. Pune is not a favourite, so the add
        // button shows.
        pressSearchKey("pune");
        waitFor(() -> details().findViewById(R.id.btnAddFavourite) != null);
        assertEquals(View.VISIBLE, details().findViewById(R.id.btnAddFavourite).getVisibility());
        details().findViewById(R.id.btnAddFavourite).performClick();
        assertEquals(View.VISIBLE, details().findViewById(R.id.btnRemoveFavourite).getVisibility());
        // The added id goes on the end of the list, and that is why Pune becomes the last home
        // row, at index 5.
        assertEquals("57,264,495,300,383,120", prefs().getString(Constants.FAVOURITE_IDS, null));
        activity.onBackPressed();
        idle();
        assertEquals(6, list().getCount());
        assertEquals("Pune", text(row(list(), 5), R.id.lblCityName));
    }

    @Test
    public void lastSevenDaysListTheCitysLatestDays() throws Exception {
        startApp();
        openDetailsOfRow(0);
        ViewPager pager = details().findViewById(R.id.viewpager);
        TabLayout tabs = details().findViewById(R.id.tablayout);

        // The tap reaches the ViewPager through the TabLayout click listener, and the page change
        // marks tab 1 as selected.
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        RecyclerView days = details().findViewById(R.id.rv_history);
        // The history arrives asynchronously, so the test polls until the list has rows.
        waitFor(() -> days.getCount() > 0);
        // The expected days come from the same API, queried with today's date and the selected
        // city's id.
        JSONArray expected = api("/v1/fuel_7days?" + Constants.DATE_PARAM + "=" + today("yyyy-MM-dd")
                + "&" + Constants.CITY_PARAM + "=" + SelectedCity.city.getCityId());
        assertEquals(7, expected.length());
        assertEquals(7, days.getCount());
        // Row 0 is compared with entry 0 and row 6 with entry 6, which shows that the rows keep
        // the API's order.
        assertEquals(expected.getJSONObject(0).getString("priceDate"), text(row(days, 0), R.id.lblRowDate));
        assertEquals(expected.getJSONObject(6).getString("pPrice"), text(row(days, 6), R.id.lblRowPetrol));
        assertEquals(expected.getJSONObject(6).getString("dPrice"), text(row(days, 6), R.id.lblRowDiesel));
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(View.GONE, details().findViewById(R.id.progress_HistoryLoader).getVisibility());
    }

    /** Today's saved list holds this one city, with id 7, as the only favourite. */
    private void saveTodaysOnlyCity(String name) {
        // commit() writes synchronously, so the values are stored before startApp reads them. The
        // saved entry uses the keys petrolPrice and dieselPrice, not the API's pPrice and dPrice.
        prefs().edit().putString(Constants.LAST_SYNC_DATE_KEY, today("dd MMMM yyyy"))
                .putString(Constants.FAVOURITE_IDS, "7")
                .putString("alldata", "[{\"cityId\":\"7\",\"cityName\":\"" + name + "\",\"stateName\":\"Goa\",\"petrolPrice\":\"96.1\","
                        + "\"dieselPrice\":\"88.9\",\"petrolDiff\":\"0\",\"dieselDiff\":\"-0.1\",\"priceDate\":\"x\"}]")
                .commit();
    }

    @Test
    public void lastSevenDaysHidesAnEmptyListAndItsProgressOnError() {
        // The price API has no days for this city.
        saveTodaysOnlyCity("Panaji");
        startApp();
        openDetailsOfRow(0);
        View progress = details().findViewById(R.id.progress_HistoryLoader);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // An empty history leaves both the list and its progress bar hidden.
        assertEquals(View.GONE, details().findViewById(R.id.rv_history).getVisibility());

        activity.onBackPressed();
        // With the price server stopped, the second history request fails. Row 0 is still there
        // because it comes from the saved list, and the progress bar must still end up hidden.
        server.stop();
        idle();
        openDetailsOfRow(0);
        View progressOnError = details().findViewById(R.id.progress_HistoryLoader);
        waitFor(() -> progressOnError.getVisibility() == View.GONE);
    }

    @Test
    public void searchOnDetailsOpensAnotherCity() {
        startApp();
        openDetailsOfRow(0);

        type("KOL");
        // The upper-case query matches Kolkata, so matching ignores case. Each suggestion reads as
        // "city,state".
        assertEquals(Arrays.asList("Kolkata,West Bengal"), suggestions());
        find(searchView(), SuggestionView.class).get(0).performClick();
        idle();
        assertEquals("Kolkata,", text(details(), R.id.lblDetailCityName));

        pressSearchKey("CHANDIGARH");
        // A search from the details screen replaces the city shown in place.
        assertEquals("Chandigarh,", text(details(), R.id.lblDetailCityName));
    }

    @Test
    public void searchOnDetailsTakesABracketAsTyped() {
        saveTodaysOnlyCity("Panaji (North Goa)");
        startApp();
        openDetailsOfRow(0);

        // A lone "(" matches the city whose name contains it, which shows that the query is
        // compared as plain text.
        type("(");
        assertEquals(Arrays.asList("Panaji (North Goa),Goa"), suggestions());
    }
}
