/*
 * Shows today's fuel prices for every city in a list that can be filtered by a state spinner and
 * searched by typed or spoken queries in a FloatingSearchView. onCreateView compares the stored
 * last-sync date with today's display date. If they match, it reloads the list cached in
 * preferences; otherwise it fetches the list from the server. Both paths fill the shared static
 * FuelPriceStore.allPrices and then call setupPriceList. The search listeners, voice results and
 * spinner filter all read that shared list at event time. Choosing a city stores it in
 * SelectedCity.city before the details fragment is shown.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SuggestionView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPricesFragment extends BaseSearchFragment {

    View rootView;
    FloatingSearchView searchView;
    FuelPriceAdapter priceAdapter;
    FloatingActionButton addButton;
    Spinner stateSpinner;
    RecyclerView priceList;

    public AllPricesFragment() {
    }

    /**
     * Log tag taken from the runtime class name, used by the listeners below.
     */
    String tag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_all_price_list, container, false);

        searchView = (FloatingSearchView) rootView.findViewById(R.id.floating_search_view);
        addButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        stateSpinner = (Spinner) rootView.findViewById(R.id.spinnerState);
        priceList = (RecyclerView) rootView.findViewById(R.id.rvHome);
        TextView headerDate = (TextView) rootView.findViewById(R.id.lblAllHeaderDate);
        // Header shows the current date as a two-digit day, the full month name and a four-digit
        // year, in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        Date date = new Date();
        headerDate.setText(dateFormat.format(date));
        // Create an ArrayAdapter from the states string array
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.states_array, R.layout.spinner_layout);
        stateSpinner.setAdapter(adapter);
        Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy");

        // apiDate is sent to the server, while displayDate is both the value saved as the last
        // sync date and the value compared below, so the cache check only works while both sides
        // use this same pattern.
        apiDate = apiFormat.format(calendar.getTime());
        displayDate = displayFormat.format(calendar.getTime());
        // The "GCM" preferences hold both the last sync date and the state value sent as a request
        // header.
        SharedPreferences gcmPrefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        // When no sync date has been stored, the fixed default differs from today's display date,
        // so a first run goes to the network.
        String lastSync = gcmPrefs.getString(Constants.LAST_SYNC_DATE_KEY, "13 April 2015");

        // prices were already synced today: load the cached list instead of fetching
        if (lastSync.equals(displayDate)) {
            Log.e(tag, "last Syn Date" + apiDate);
            try {
                Gson gson = new Gson();
                // Reads the JSON that fetchPricesForDate saved under the same "alldata" key.
                String json = HomeActivity.readPrefString(getActivity(), "alldata");
                // The TypeToken keeps the full generic type so Gson builds FuelPrice elements
                // rather than plain maps.
                Type listType = new TypeToken<List< FuelPrice >>() {
                }.getType();
                // allPrices is static and outlives this fragment, so it is cleared first;
                // appending to it would duplicate every entry each time the view is recreated.
                FuelPriceStore.allPrices.clear();
                List< FuelPrice > tempList = gson.fromJson(json, listType);
                // Gson yields null when there is nothing to parse, so an empty list stands in and
                // addAll does not fail.
                if (tempList == null) {
                    tempList = new ArrayList< FuelPrice >();
                }
                FuelPriceStore.allPrices.addAll(tempList);
                // The adapter is handed the shared list itself, not a copy.
                setupPriceList(priceList, FuelPriceStore.allPrices);

            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("SIZE", "" + e.getMessage());
            }

        } else {
            Log.e(tag, "current Syn Date" + apiDate);
            // On this path the list appears only once the response arrives; until then the
            // RecyclerView has no adapter.
            fetchPricesForDate(apiDate);
        }
        // Listeners are set on both paths; they read allPrices when they fire, so they also see
        // data that a fetch fills in later.
        setupSearchListeners();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(CityFragment.newInstance());
            }
        });
        // Passes the search view to the host activity through the base class callback.
        setupSearchView();
        return rootView;
    }

    private void initialize() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    private void setupSearchView() {
        dispatchSearchView(searchView);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case speechRequestCode: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    // The first entry is the recognizer's top match. lastQuery keeps its original
                    // case for the bar title, while the filter below uses a lowercase copy.
                    lastQuery = result.get(0);

                    final String query = result.get(0).toLowerCase();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchView.setSearchFocused(true);
                            searchView.showProgress();
                            List<FuelPrice> tempPrices = new ArrayList<FuelPrice>();
                            for (int i = 0; i < FuelPriceStore.allPrices.size(); i++) {
                                String cityName = FuelPriceStore.allPrices.get(i).getCityName().toLowerCase();
                                String stateName = FuelPriceStore.allPrices.get(i).getStateName().toLowerCase();
                                // Case-insensitive substring match on either name, so spoken
                                // "delhi" matches a city such as "New Delhi" as well as a state
                                // named "Delhi".
                                if (cityName.contains(query) || stateName.contains(query)) {

                                    tempPrices.add(FuelPriceStore.allPrices.get(i));

                                }

                            }
                            searchView.swapSuggestions(tempPrices);
                            searchView.hideProgress();

                        }
                    });
                }
            }
        }
    }

    ContentFragment pendingFragment = null;

    private void setupSearchListeners() {
        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {

            @Override
            public void onSearchTextChanged(final String oldQuery, final String newQuery) {
                // Only a change from some text to empty clears the suggestions. An empty-to-empty
                // change reaches the else branch, where every name contains "" and so every price
                // is listed.
                if (!oldQuery.equals("") && newQuery.equals("")) {

                    searchView.clearSuggestions();

                } else {
                    searchView.showProgress();
                    String query = newQuery.toLowerCase();
                    List<FuelPrice> tempPrices = new ArrayList<FuelPrice>();
                    for (int i = 0; i < FuelPriceStore.allPrices.size(); i++) {
                        String cityName = FuelPriceStore.allPrices.get(i).getCityName().toLowerCase();
                        String stateName = FuelPriceStore.allPrices.get(i).getStateName().toLowerCase();
                        if (cityName.contains(query) || stateName.contains(query)) {

                            tempPrices.add(FuelPriceStore.allPrices.get(i));

                        }
                    }
                    searchView.swapSuggestions(tempPrices);
                    searchView.hideProgress();

                }

                Log.d(tag, "onSearchTextChanged()");
            }

        });

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // The cast holds because swapSuggestions was given FuelPrice objects; the chosen
                // price is stored in the shared SelectedCity.city before the details screen is
                // shown.
                SelectedCity.city = (FuelPrice) searchSuggestion;
                showFragment(new DetailsFragment());
                // Kept so that onFocusCleared can put the chosen city back as the bar title.
                lastQuery = searchSuggestion.getBody();
                searchView.clearSearchFocus();

            }

            @Override
            public void onSearchAction(String query) {

                lastQuery = query;
                // Needs the whole city name, ignoring case, and opens only the first match.
                // "mumbai" opens "Mumbai", but "mum" opens nothing and only records lastQuery.
                for (int i = 0; i < FuelPriceStore.allPrices.size(); i++) {
                    if (FuelPriceStore.allPrices.get(i).getCityName().equalsIgnoreCase(query)) {
                        SelectedCity.city = FuelPriceStore.allPrices.get(i);
                        showFragment(DetailsFragment.newInstance());
                        break;
                    }
                }
                Log.d(tag, "onSearchAction()");
            }
        });

        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {

            @Override
            public void onFocus() {

                Log.d(tag, "onFocus()");
            }

            @Override
            public void onFocusCleared() {
                // Leaves the last query or chosen city visible once the search loses focus.
                searchView.setSearchBarTitle(lastQuery);
                Log.d(tag, "onFocusCleared()");
            }
        });

        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {

            @Override
            public void onActionMenuItemSelected(MenuItem item) {

                if (item.getItemId() == R.id.action_search) {
                    searchView.setSearchFocused(true);
                } else if (item.getItemId() == R.id.action_mice) {
                    // The mic menu item starts voice input, whose result arrives in
                    // onActivityResult.
                    launchSpeechRecognition();
                }
            }
        });

        // highlights the typed query inside each suggestion
        searchView.setOnBindSuggestionCallback(new SuggestionView.BindSuggestionCallback() {

            @Override
            public void bindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                FuelPrice price = (FuelPrice) item;

                // Builds "City,State" and wraps only the first case-exact occurrence of the query
                // in a grey font tag. Pattern.quote makes the query literal and quoteReplacement
                // stops "$" or "\" in it from being read as group references. With query "Pune",
                // "Pune,Maharashtra" becomes "<font …>Pune</font>,Maharashtra", while the query
                // "pune" still filters that row in but highlights nothing.
                textView.setTextColor(Color.parseColor("#000000"));
                String text = price.getBody()
                        + "," + price.getStateName();
                textView.setText(Html.fromHtml(text.replaceFirst(Pattern.quote(searchView.getQuery()),
                        Matcher.quoteReplacement("<font color=\"#787878\">" + searchView.getQuery() + "</font>"))));

            }
        });

        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {

            @Override
            public void onHomeClicked() {
                Log.d(tag, "onHomeClicked()");
            }
        });

        searchView.setOnClearSearchActionListener(new FloatingSearchView.OnClearSearchActionListener() {

            @Override
            public void onClearSearchClicked() {
                Log.d(tag, "onClearSearchClicked()");
            }
        });

    }


    /**
     * Requests the price list for the given date, sending the saved state value as a header (empty
     * when none is stored) and a key parameter. The progress indicator is hidden again in both
     * onResponse and onError.
     */
    private void fetchPricesForDate(String apiDate) {
        SharedPreferences gcmPrefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        searchView.showProgress();
        HttpRequestBuilder.create("https://api.vendor.example/v1/fuel_price")
                .addParam(Constants.DATE_PARAM, apiDate)
                .addHeader(Constants.STATE_HEADER, gcmPrefs.getString(Constants.STATE_PREF_KEY, ""))
                .addParam(Constants.API_KEY_PARAM, Constants.API_KEY_VALUE)
                .setPriority(Priority.MEDIUM).build()
                .execute(new JsonResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                searchView.hideProgress();

                try {
                    JSONObject respState = response.getJSONObject("responseState");

                    String strError = respState.optString("error");
                    // Only an "error" value of exactly "false" counts as success; a missing field
                    // gives "" and leaves the current list untouched.
                    if (strError.equals("false")) {
                        // Cleared only after success, so a failed response keeps the previous
                        // data.
                        FuelPriceStore.allPrices.clear();
                        JSONArray respData = response.getJSONArray("responseData");
                        for (int i = 0; i < respData.length(); i++) {
                            JSONObject object = respData.getJSONObject(i);
                            FuelPrice price = new FuelPrice();
                            // optString turns missing fields into "", and FuelPriceAdapter parses
                            // the price and diff fields with Double.valueOf, so those fields must
                            // hold numeric strings.
                            price.setPriceId(object.optString("priceId"));
                            price.setCityId(object.optString("cityId"));
                            price.setCityName(object.optString("cityName"));
                            price.setStateName(object.optString("stateName"));
                            price.setPetrolPrice(object.optString("pPrice"));
                            price.setDieselPrice(object.optString("dPrice"));
                            price.setPetrolDiff(object.optString("pDiff"));
                            price.setDieselDiff(object.optString("dDiff"));
                            price.setPriceDate(object.optString("priceDate"));
                            FuelPriceStore.allPrices.add(price);
                        }
                        // A screen left before the reply came has no activity to save to or show in.
                        if (getActivity() == null) {
                            return;
                        }
                        // Saved under "alldata", the key the cache path in onCreateView reads.
                        HomeActivity.saveFuelPriceList(getActivity(), "alldata", FuelPriceStore.allPrices);
                        SharedPreferences settings = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Storing today's displayDate makes any later onCreateView on the same day
                        // take the cache path.
                        editor.putString(Constants.LAST_SYNC_DATE_KEY, displayDate);
                        // commit writes synchronously before the list is shown.
                        editor.commit();
                        setupPriceList(priceList, FuelPriceStore.allPrices);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(ApiError error) {
                searchView.hideProgress();
                Log.e("Error", "" + error);
            }
        });

    }

    /**
     * Creates a fresh adapter over the given list. The spinner listener is only attached here, so
     * state filtering starts once data exists.
     */
    private void setupPriceList(RecyclerView recyclerView, List< FuelPrice > prices) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        priceAdapter = new FuelPriceAdapter(getActivity(), prices);
        recyclerView.setAdapter(priceAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "All States" must match that entry in states_array exactly; it restores the full
                // shared list.
                if (stateSpinner.getSelectedItem().toString().equals("All States")) {
                    priceAdapter.updatePrices(FuelPriceStore.allPrices);
                    return;
                } else {
                    // The filtered result is a copy taken now, so rows added to allPrices later
                    // show only after another selection.
                    List< FuelPrice > tempList = filterByState(FuelPriceStore.allPrices, stateSpinner.getSelectedItem().toString());
                    priceAdapter.updatePrices(tempList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }


    /**
     * Case-insensitive substring match, so a spinner entry that is part of a longer state name
     * also selects that state; no match gives an empty list.
     */
    private List< FuelPrice > filterByState(List< FuelPrice > prices, String state) {

        String filter = state.toLowerCase();
        final List< FuelPrice > filteredModelList = new ArrayList<>();
        for (FuelPrice p : prices) {
            final String stateName = p.getStateName().toLowerCase();
            if (stateName.contains(filter)) {
                filteredModelList.add(p);
            }
        }
        return filteredModelList;
    }
    /**
     * Both are set in onCreateView before any fetch or cache check uses them.
     */
    String displayDate = "", apiDate = "";

    /**
     * Assumes the host is a HomeActivity; any other host causes a ClassCastException.
     */
    private void showFragment(ContentFragment fragment) {
        ((HomeActivity) getActivity()).showFragment(fragment);
    }

    /**
     * Last typed, spoken or chosen query, shown again as the bar title when focus clears.
     */
    private String lastQuery = "";

}
