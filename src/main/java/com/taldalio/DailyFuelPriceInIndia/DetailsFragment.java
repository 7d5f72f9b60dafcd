/*
 * Shows a two-tab pager and a floating search bar that looks up cities in the shared
 * FuelPriceStore.prices list. onCreateView inflates the layout, opens the "GCM" preferences and
 * registers the search-bar listeners. onActivityCreated then binds the tab views and builds a
 * TabPagerAdapter whose first title is the stored last-sync date. Picking or submitting a city
 * writes it to the static SelectedCity.city and asks HomeActivity to show a fresh DetailsFragment.
 * searchTitle carries the last chosen text back to the bar when focus leaves it.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SuggestionView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetailsFragment extends BaseSearchFragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    FloatingSearchView searchView;
    View rootView;
    SharedPreferences prefs;
    String TAG = getClass().getSimpleName();
    /**
     * Text put back on the bar when focus clears; it stays empty until a suggestion is clicked or
     * a query is submitted.
     */
    private String searchTitle = "";

    public static DetailsFragment newInstance() {
        DetailsFragment fragment = new DetailsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.details_fragement, container, false);
        searchView = (FloatingSearchView) rootView.findViewById(R.id.floating_search_view);
        // prefs must be set here because onActivityCreated reads the sync date from it.
        prefs = getActivity().getSharedPreferences(
                "GCM", Context.MODE_PRIVATE);
        setupSearch();
        setupListeners();
        return rootView;
    }

    /**
     * Looks up views inside rootView, so it can only run after onCreateView has inflated it.
     */
    private void bindViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();

        // The first tab shows the stored last-sync date, or a fixed fallback string when none has
        // been saved; the second tab has a fixed title.
        String[] titles={prefs.getString(Constants.LAST_SYNC_DATE_KEY,"13 April 2015"),"Last7days"};
        pagerAdapter=new TabPagerAdapter(getFragmentManager(),titles);
        viewPager.setAdapter(pagerAdapter);

        // Tabs are built from the adapter's page titles, so the adapter has to be set on the pager
        // first.
        tabLayout.setupWithViewPager(viewPager);
    }

    TabPagerAdapter pagerAdapter;

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupSearch() {
        dispatchSearchView(searchView);
    }
    private void setupListeners() {
        //Listen for when suggestions query changes
        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Erasing the text (non-empty to empty) clears the suggestions. Any other change,
                // including empty to empty, searches again, and since every name contains the
                // empty string, that lists every city.
                if ((!oldQuery.equals("")) && (newQuery.equals(""))) {
                    searchView.clearSuggestions();
                } else {
                    searchView.showProgress();

                    List<SearchSuggestion> searchSuggestions = new ArrayList<>();
                    // The query is lower-cased like the city and state names it is matched against.
                    String query = newQuery.toLowerCase();
                    for (int i = 0; i < FuelPriceStore.prices.size(); i++) {
                        String city = FuelPriceStore.prices.get(i).getCityName().toLowerCase();
                        String state = FuelPriceStore.prices.get(i).getStateName().toLowerCase();
                        // Substring match on city or state: query "ker" keeps a city whose state
                        // is "Kerala" even when the city name lacks it.
                        if (city.contains(query) || state.contains(query)) {
                            searchSuggestions.add(FuelPriceStore.prices.get(i));
                        }
                    }
                    searchView.swapSuggestions(searchSuggestions);
                    searchView.hideProgress();
                }
                Log.d(TAG, "onSearchTextChanged()");
            }
        });

        //Listen for when a suggestion has been clicked
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // The chosen price goes into the static SelectedCity.city before the switch, so it
                // is already set when the new fragment is created.
                SelectedCity.city = (FuelPrice) searchSuggestion;
                showFragment(new DetailsFragment());
                searchTitle = searchSuggestion.getBody();
                searchView.clearSearchFocus();
            }

            @Override
            public void onSearchAction(String query) {
                searchTitle = query;
                for (int i = 0; i < FuelPriceStore.prices.size(); i++) {
                    // Submitting needs an exact city name ignoring case: "pune" matches "Pune" but
                    // "pun" matches nothing. Only the first match opens a screen, and with no
                    // match only searchTitle changes.
                    if (FuelPriceStore.prices.get(i).getCityName().equalsIgnoreCase(query)) {
                        SelectedCity.city = FuelPriceStore.prices.get(i);
                        showFragment(DetailsFragment.newInstance());
                        break;
                    }

                }

                Log.d(TAG, "onSearchAction()");
            }
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                Log.d(TAG, "onFocus()");
            }

            @Override
            public void onFocusCleared() {

                // Keeps the last chosen or submitted text visible in the bar after it loses focus.
                searchView.setSearchBarTitle(searchTitle);

                Log.d(TAG, "onFocusCleared()");
            }
        });

        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    searchView.setSearchFocused(true);
                }
            }
        });

        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                Log.d(TAG, "onHomeClicked()");
            }
        });

        // Shows each suggestion as "name,state" with the typed query greyed out
        searchView.setOnBindSuggestionCallback(new SuggestionView.BindSuggestionCallback() {
            @Override
            public void bindSuggestion(View suggestionView, ImageView suggestionIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                FuelPrice price = (FuelPrice) item;
                textView.setTextColor(Color.parseColor("#000000"));
                String text = price.getBody()+","+price.getStateName();
                // The query is quoted, so it is taken literally; only its first occurrence is greyed
                // out.
                text = text.replaceFirst(Pattern.quote(searchView.getQuery()),
                        Matcher.quoteReplacement("<font color=\"#787878\">" + searchView.getQuery() + "</font>"));
                // Html.fromHtml renders the font tag as grey text. Matching is case-sensitive, so
                // in "Pune,Maharashtra" query "Pu" greys the first two letters while "pu" greys
                // nothing; a query found only in the state part greys that part.
                textView.setText(Html.fromHtml(text));

            }

        });

        searchView.setOnClearSearchActionListener(new FloatingSearchView.OnClearSearchActionListener() {
            @Override
            public void onClearSearchClicked() {
                Log.d(TAG, "onClearSearchClicked()");
            }
        });
    }

    /**
     * Hands the new screen to the host; the cast requires the host to be HomeActivity.
     */
    private void showFragment(ContentFragment fragment) {
        ((HomeActivity) getActivity()).showFragment(fragment);
    }
}
