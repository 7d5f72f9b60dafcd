/*
 * Hosts one ContentFragment at a time in the container view. On first creation it adds
 * HomeFragment without a back-stack entry, and later screens replace it through showFragment, each
 * pushed on the back stack. Back therefore pops through them and closes the activity from the
 * first screen. When a fragment reports its search view, that view's home button is wired to a
 * popup menu for Today, All prices and Favourites. Two static helpers read a string from, and
 * write a JSON list to, the "GCM" preferences file.
 */
package com.taldalio.DailyFuelPriceInIndia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.gson.Gson;
import com.taldalio.DailyFuelPriceInIndia.AllPricesFragment;
import com.taldalio.DailyFuelPriceInIndia.BaseSearchFragment;
import com.taldalio.DailyFuelPriceInIndia.ContentFragment;
import com.taldalio.DailyFuelPriceInIndia.FavouriteCityFragment;
import com.taldalio.DailyFuelPriceInIndia.FuelPrice;
import com.taldalio.DailyFuelPriceInIndia.HomeFragment;
import com.taldalio.DailyFuelPriceInIndia.R;

import java.util.List;

/**
 * The launcher: shows one screen at a time, Today's prices first, and opens the navigation from
 * the search bar's home button.
 */
public class HomeActivity extends Activity implements BaseSearchFragment.BaseSearchFragmentCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // After recreation the fragment manager restores the shown fragment, so adding one here
        // too would stack a second HomeFragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, HomeFragment.newInstance()).commit();
        }
    }

    /**
     * Replaces the shown screen; back returns to the previous one.
     */
    public void showFragment(ContentFragment fragment) {
        // Each call pushes a new entry, so choosing Today from the menu adds another HomeFragment
        // on top rather than returning to the first one.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Returns to the previous screen, and leaves the app from the first one.
     */
    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when the back stack is empty, which happens on the
        // initial screen; only then does the default back close the activity.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSearchViewAttached(final FloatingSearchView searchView) {
        // Runs for each search view a fragment attaches; setting the listener again on the same
        // view replaces the earlier one.
        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                // A new popup is built on every tap, anchored to the search bar.
                PopupMenu navigation = new PopupMenu(HomeActivity.this, searchView);
                navigation.getMenuInflater().inflate(R.menu.navigation, navigation.getMenu());
                navigation.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.nav_today) {
                            showFragment(HomeFragment.newInstance());
                        } else if (item.getItemId() == R.id.nav_all_prices) {
                            showFragment(new AllPricesFragment());
                        } else {
                            showFragment(FavouriteCityFragment.newInstance());
                        }
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
                navigation.show();
            }
        });
    }

    public static String readPrefString(Context context, String key) {
        // Returns the empty string when the key was never written.
        return context.getSharedPreferences("GCM", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveFuelPriceList(Context context, String key, List<FuelPrice> prices) {
        // Gson turns the list into a JSON array string, and commit writes it synchronously,
        // blocking the calling thread until it is stored.
        context.getSharedPreferences("GCM", Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(prices))
                .commit();
    }
}
