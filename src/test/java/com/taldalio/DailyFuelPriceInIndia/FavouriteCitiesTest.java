/*
 * Tests of the favourite-city picker, opened from the home screen's fab. Each row's star is
 * identified by the drawable resource it was created from. Tapping a row toggles its star and the
 * ids saved in the "GCM" preferences. The home list follows those ids when the test goes back. The
 * picker also filters by state and by typed text.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavouriteCitiesTest extends AppTestCase {

    private void openFavouriteCities() {
        startApp();
        screen().getView().findViewById(R.id.fab).performClick();
        idle();
        assertTrue(screen() instanceof FavouriteCityFragment);
    }

    private int star(int position) {
        ImageView star = row(list(), position).findViewById(R.id.imgFavourite);
        // Robolectric's shadow reports the resource id the drawable was created from, so the on
        // and off stars can be compared by id.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    private String savedIds() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GCM", Context.MODE_PRIVATE)
                .getString(Constants.FAVOURITE_IDS, null);
    }

    @Test
    public void aTappedCityTogglesItsStarAndTodaysPricesFollow() {
        openFavouriteCities();
        assertEquals(12, list().getCount());
        assertEquals(android.R.drawable.btn_star_big_on, star(0));
        assertEquals("Pune", text(row(list(), 6), R.id.lblCityName));
        assertEquals(android.R.drawable.btn_star_big_off, star(6));

        // Untapping row 0 drops the first default id, and tapping Pune appends 120 at the end.
        tapRow(list(), 0);
        tapRow(list(), 6);
        assertEquals(android.R.drawable.btn_star_big_off, star(0));
        assertEquals(android.R.drawable.btn_star_big_on, star(6));
        assertEquals("57,264,495,300,383,120", savedIds());

        activity.onBackPressed();
        idle();
        // The home list follows the saved order, so Mumbai comes first and Pune last.
        assertEquals(6, list().getCount());
        assertEquals("Mumbai", text(row(list(), 0), R.id.lblCityName));
        assertEquals("Pune", text(row(list(), 5), R.id.lblCityName));
    }

    @Test
    public void favouriteCitiesFilterByStateAndTypedName() {
        openFavouriteCities();

        selectState("Karnataka");
        assertEquals(1, list().getCount());
        assertEquals("Bengaluru", text(row(list(), 0), R.id.lblCityName));
        selectState("All States");
        assertEquals(12, list().getCount());

        type("ch");
        // "ch" matches two cities, and "CH" gives the same count, so the filter ignores case.
        assertEquals(2, list().getCount());
        assertEquals("Chennai", text(row(list(), 0), R.id.lblCityName));
        assertEquals("Chandigarh", text(row(list(), 1), R.id.lblCityName));
        type("CH");
        assertEquals(2, list().getCount());

        pressSearchKey("Chennai");
        assertDetailsOf("Chennai");
    }

    @Test
    public void theCityScreenFocusesSearchAndGoesBack() {
        openFavouriteCities();
        // The picker's own fab opens the city screen.
        screen().getView().findViewById(R.id.fab).performClick();
        idle();
        assertTrue(screen() instanceof CityFragment);

        clickBarButton("Search");
        assertTrue(queryField().hasFocus());
        clickBarButton("Home");
        assertTrue(screen() instanceof FavouriteCityFragment);
    }

    @Test
    public void emptiedFavouritesComeBackAsTheDefaults() {
        openFavouriteCities();
        // Rows 0 to 5 are the six starred cities, so tapping each one clears the saved ids to an
        // empty string.
        for (int i = 0; i < 6; i++) {
            tapRow(list(), i);
        }
        assertEquals("", savedIds());

        activity.onBackPressed();
        idle();
        // Leaving the picker with no favourites saves the six default ids again, and the home list
        // shows them.
        assertEquals("99,57,264,495,300,383", savedIds());
        assertEquals(6, list().getCount());
    }
}
