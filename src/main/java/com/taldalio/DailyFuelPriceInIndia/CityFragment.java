/*
 * Hosts a screen built around a floating search bar and wires up that bar's actions. onCreateView
 * inflates the layout, finds the bar, hands it to the base class's dispatchSearchView and attaches
 * a menu listener. onActivityCreated then adds the home-button listener, which sends the host
 * activity back. The searchView field is set once in onCreateView and read by each listener
 * afterwards.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

public class CityFragment extends BaseSearchFragment {
    FloatingSearchView searchView;
    View rootView;
    String TAG = getClass().getSimpleName();

    public static CityFragment newInstance() {
        CityFragment fragment = new CityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.city_fragement, container, false);
        searchView = (FloatingSearchView) rootView.findViewById(R.id.floating_search_view);
        // Both setup calls read searchView, so they must stay after the findViewById above.
        setupSearch();
        setupMenu();
        return rootView;
    }

    private void afterActivityCreated() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterActivityCreated();
        // The cast requires the host to be HomeActivity, and the home button then acts like the
        // system back press.
        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                ((HomeActivity) getActivity()).onBackPressed();
            }
        });
    }

    private void setupMenu(){
        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                // Only the search item is handled; a tap on any other menu item does nothing.
                if (item.getItemId() == R.id.action_search) {
                    searchView.setSearchFocused(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupSearch() {
        dispatchSearchView(searchView);
    }
}
