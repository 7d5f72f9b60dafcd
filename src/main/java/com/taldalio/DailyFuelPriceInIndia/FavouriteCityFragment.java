/*
 * Lists fuel prices for all cities, with the stored favourite city ids handed to the list adapter.
 * Users can filter by state, search by typing or voice, toggle favourites and open a city's
 * details. onCreateView loads prices from the day's saved copy, or, if the stored sync date is not
 * today, from a network request whose reply refills the shared FuelPriceStore.prices, saves it and
 * records today as the sync date. The state spinner fills cityList from that shared list, and the
 * typed and voice searches run over cityList, so they see only the selected state. loadFavourites
 * must run before setupRecycler so the adapter gets current ids.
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
import android.text.TextUtils;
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
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SuggestionView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteCityFragment extends BaseSearchFragment {

    FloatingSearchView searchView;
    FloatingActionButton fab;
    /**
     * Created by setupRecycler; the spinner and search listeners check it for null because it does
     * not exist until prices are loaded.
     */
    FavouriteCityAdapter adapter;
    View rootView;
    Spinner stateSpinner;
    String TAG = getClass().getSimpleName();
    ContentFragment selectedFragment = null;
    RecyclerView recyclerView;
    /**
     * todayDate ("dd MMMM yyyy") is the key compared with the stored sync date; isoDate
     * ("yyyy-MM-dd") is the date sent with the price request. Both are taken from the same moment
     * in onCreateView.
     */
    String todayDate = "", isoDate = "";
    /**
     * Prices of the selected state, or all prices under "All States"; the source for typed and
     * voice search. filterByState refills and returns this same object, and it stays empty until
     * the spinner listener has run.
     */
    List<FuelPrice> cityList;

    List<String> favouriteIdStrings;
    /**
     * Parsed favourite ids, replaced on every loadFavourites call; favouriteIdStrings holds the
     * unparsed split.
     */
    List<Integer> favouriteIds;

    public static FavouriteCityFragment newInstance() {
        FavouriteCityFragment fragment = new FavouriteCityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite_city_list, container, false);
        searchView = (FloatingSearchView) rootView.findViewById(R.id.floating_search_view);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        stateSpinner = (Spinner) rootView.findViewById(R.id.spinnerState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvHome);
        // The spinner's labels come from a string array; the selected label is later compared with
        // "All States" or used as a state filter.
        stateSpinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.states_array, R.layout.spinner_layout));
        Calendar calendar = Calendar.getInstance();
        // Both formatters use the device's default locale, so the month name in todayDate is
        // spelled like the one written at sync time as long as the locale stays the same.
        SimpleDateFormat isoSdf =new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf =new SimpleDateFormat("dd MMMM yyyy");
        isoDate = isoSdf.format(calendar.getTime());
        todayDate = sdf.format(calendar.getTime());
        cityList = new ArrayList<>();

        SharedPreferences prefs = getActivity().getSharedPreferences(
                "GCM", Context.MODE_PRIVATE);
        String prefDate = prefs.getString(Constants.LAST_SYNC_DATE_KEY, "13 April 2015");
        // The sync date is saved with todayDate's own format after a successful fetch, so equality
        // means today's list is already stored. Any other value, including the fallback on first
        // run, leads to a fetch.
        if (prefDate.equals(todayDate)) {
            try {
                Gson gson = new Gson();
                String jsonResp = HomeActivity.readPrefString(getActivity(), "alldata");
                Type type = new TypeToken<List<FuelPrice>>() {
                }.getType();
                // The shared list is replaced by the cached entries, not appended to.
                FuelPriceStore.prices.clear();
                List<FuelPrice> dataAll = gson.fromJson(jsonResp, type);
                // A missing or empty saved string can parse to null; an empty list lets addAll go
                // ahead.
                if (dataAll == null) {
                    dataAll = new ArrayList<FuelPrice>();
                }

                FuelPriceStore.prices.addAll(dataAll);
                // Favourite ids are loaded before the recycler is built so the adapter receives
                // them.
                loadFavourites();
                setupRecycler(recyclerView, FuelPriceStore.prices);

            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("SIZE", "" + e.getMessage());
            }

        }
        else {
            // Network path: the list, adapter and cityList are filled later, in the response
            // callback.
            fetchPrices(isoDate);
        }

        setupListeners();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button opens the city search screen.
                showFragment(CityFragment.newInstance());
            }
        });
        setupSearch();
        // Runs on each selection change; fetchPrices also calls this listener directly once prices
        // arrive.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The label must equal the array entry "All States" exactly; any other label is
                // used as a state-name filter.
                if(stateSpinner.getSelectedItem().toString().equals("All States")){
                    cityList.clear();
                    cityList.addAll(FuelPriceStore.prices);
                    // An empty result leaves the list as it was, so a state with no cities keeps
                    // showing the previous list; before the first prices there is no list yet.
                    if(cityList.size()>0 && adapter != null)
                        adapter.showItems(cityList);
                }else {
                    // filterByState returns cityList itself, so this assignment keeps the same
                    // list object. For example, label "Kerala" keeps prices whose lower-cased
                    // state name contains "kerala".
                    cityList = filterByState(FuelPriceStore.prices,stateSpinner.getSelectedItem().toString());
                    if(cityList.size()>0 && adapter != null)
                        adapter.showItems(cityList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }




    /**
     * Rebuilds favouriteIds from the stored comma-separated string, or from a built-in default
     * list when nothing is stored. For example, "12,7" gives [12, 7], while "" splits into one
     * empty entry that is skipped, giving an empty list. Each non-empty entry must parse as an
     * integer, or parseInt throws.
     */
    public void loadFavourites(){
        //Add favourites to the list
        Log.e("TAG","SET FAVOURITE");
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "GCM", Context.MODE_PRIVATE);
        favouriteIdStrings = new ArrayList<>();
        favouriteIds = new ArrayList<>();
        String myString = prefs.getString(Constants.FAVOURITE_IDS, "99,57,264,495,300,383");
        favouriteIdStrings = Arrays.asList(myString.split(","));

        for(int i=0;i<favouriteIdStrings.size();i++){
            // An emptied favourites list is stored as ""
            if (!favouriteIdStrings.get(i).isEmpty()) {
                favouriteIds.add(Integer.parseInt(favouriteIdStrings.get(i)));
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        afterActivityCreated();
    }



    private void afterActivityCreated(){

    }
    private void setupSearch() {
        dispatchSearchView(searchView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the speech request is handled; other request codes only reach the superclass.
        switch (requestCode) {
            case speechRequestCode: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first recognized phrase is used. lastQuery keeps its original case for
                    // the bar title, while matching uses the lower-cased copy.
                    lastQuery = result.get(0);
                    final String query = result.get(0).toLowerCase();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchView.setSearchFocused(true);
                            searchView.showProgress();

                            List<FuelPrice> searchSuggestions = new ArrayList<>();
                            // Unlike typed search, voice search matches state names as well as
                            // city names, still only within cityList, and shows the matches in the
                            // list.
                            for (int i = 0; i < cityList.size(); i++) {
                                String city = cityList.get(i).getCityName().toLowerCase();
                                String state = cityList.get(i).getStateName().toLowerCase();
                                if (city.contains(query) || state.contains(query)) {
                                    searchSuggestions.add(cityList.get(i));
                                }
                            }
                            if (adapter != null) {
                                adapter.showItems(searchSuggestions);
                            }
                            searchView.hideProgress();
                        }
                    });
                }
            }
        }
    }

    /**
     * Text restored on the bar when focus clears: the last submitted, chosen or spoken query.
     */
    private String lastQuery = "";
    private void setupListeners() {
        //Listen for when suggestions query changes
        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Clearing the text clears the bar's suggestions but leaves the list showing the
                // last matches. An empty-to-empty change takes the else branch, where every city
                // in cityList matches, so the list shows the whole selected state again.
                if ((!oldQuery.equals("")) && (newQuery.equals(""))) {
                    searchView.clearSuggestions();
                } else {
                    searchView.showProgress();

                    List<FuelPrice> searchSuggestions = new ArrayList<>();
                    // Typed search matches city names only, within the currently selected state,
                    // with the query lower-cased like the names.
                    String query = newQuery.toLowerCase();
                    for (int i = 0; i < cityList.size(); i++) {
                        String city = cityList.get(i).getCityName().toLowerCase();
                        if (city.contains(query)) {
                            searchSuggestions.add(cityList.get(i));
                        }
                    }
                    // The list has no adapter until the first prices have come.
                    if (adapter != null) {
                        adapter.showItems(searchSuggestions);
                    }
                    searchView.hideProgress();
                }
                Log.d(TAG, "onSearchTextChanged()");
            }
        });

        //Listen for when a suggestion has been clicked
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // The toast shows the petrol price while the details screen opens;
                // SelectedCity.city is set before showFragment runs.
                FuelPrice fuelPrice = (FuelPrice) searchSuggestion;
                Toast.makeText(getActivity(), fuelPrice.getPetrolPrice(), Toast.LENGTH_SHORT).show();
                SelectedCity.city = (FuelPrice) searchSuggestion;
                showFragment(new DetailsFragment());
                lastQuery = searchSuggestion.getBody();
                searchView.clearSearchFocus();
            }

            @Override
            public void onSearchAction(String query) {
                lastQuery = query;
                // Exact city match ignoring case, over all prices rather than only the selected
                // state. The first match opens DetailsFragment, and with no match only lastQuery
                // changes.
                for (int i = 0; i < FuelPriceStore.prices.size(); i++) {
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

                searchView.setSearchBarTitle(lastQuery);

                Log.d(TAG, "onFocusCleared()");
            }
        });

        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    searchView.setSearchFocused(true);
                } else if (item.getItemId() == R.id.action_mice) {
                    launchSpeechRecognition();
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
                // query "pu" greys nothing in "Pune,Maharashtra" while "Pu" greys its first two
                // letters.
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
     * Requests prices for one ISO date, sending the stored state preference (empty if unset) as a
     * header along with the API key, at medium priority. On success it rebuilds the shared list,
     * saves it, records today as the sync date and rebuilds the list view. An error reply or a
     * failed request changes nothing except hiding progress.
     */
    private void fetchPrices(final String date){
        final SharedPreferences prefs = getActivity().getSharedPreferences(
                "GCM", Context.MODE_PRIVATE);
        // showProgress() and hideProgress() bracket the request, and hideProgress() runs on both the
        // response and the error path.
        searchView.showProgress();
        HttpRequestBuilder.create("https://api.fuel-data.example/v1/fuel_price")
                .addParam(Constants.DATE_PARAM, date)
                .addHeader(Constants.STATE_HEADER, prefs.getString(Constants.STATE_PREF_KEY, ""))
                .addParam(Constants.API_KEY_PARAM, Constants.API_KEY_VALUE).setPriority(Priority.MEDIUM).build()
                .execute(new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        searchView.hideProgress();
                        try {
                            JSONObject responseState = response.getJSONObject("responseState");
                            String error = responseState.optString("error");
                            // optString returns "" for an absent field, so only an explicit false,
                            // boolean or string, counts as success; any other value skips every
                            // update.
                            if (error.equals("false")) {
                                FuelPriceStore.prices.clear();
                                JSONArray dataArray = response.getJSONArray("responseData");
                                // Each field is read with optString, so a missing field becomes an
                                // empty string instead of failing the whole reply.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);
                                    FuelPrice fuelPrice = new FuelPrice();
                                    fuelPrice.setPriceId(object.optString("priceId"));
                                    fuelPrice.setCityId(object.optString("cityId"));
                                    fuelPrice.setCityName(object.optString("cityName"));
                                    fuelPrice.setStateName(object.optString("stateName"));
                                    fuelPrice.setPetrolPrice(object.optString("pPrice"));
                                    fuelPrice.setDieselPrice(object.optString("dPrice"));
                                    fuelPrice.setPetrolDiff(object.optString("pDiff"));
                                    fuelPrice.setDieselDiff(object.optString("dDiff"));
                                    fuelPrice.setPriceDate(object.optString("priceDate"));
                                    FuelPriceStore.prices.add(fuelPrice);
                                }

                                // A screen left before the reply came has no activity to save to
                                // or show in.
                                if (getActivity() == null) {
                                    return;
                                }

                                //Save data in local so that it wont hit server again & again
                                HomeActivity.saveFuelPriceList(getActivity(), "alldata", FuelPriceStore.prices);
                                SharedPreferences prefs = getActivity().getSharedPreferences(
                                        "GCM", Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = prefs.edit();
                                // Saved in todayDate's format, the one onCreateView compares, so a
                                // later open on the same day takes the cached path.
                                editor.putString(Constants.LAST_SYNC_DATE_KEY, todayDate);
                                editor.commit();
                                // Favourites are reloaded before the recycler is rebuilt so the
                                // new adapter gets current ids.
                                loadFavourites();
                                setupRecycler(recyclerView, FuelPriceStore.prices);
                                // The state filter may have run before any prices were here, so it
                                // runs again to fill cityList for the searches.
                                stateSpinner.getOnItemSelectedListener().onItemSelected(stateSpinner,
                                        stateSpinner.getSelectedView(), stateSpinner.getSelectedItemPosition(), stateSpinner.getSelectedItemId());

                            }

                        } catch (JSONException e) {
                            // A reply missing responseState or responseData ends here and is only
                            // logged.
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
     * Builds a new adapter over the given list and favouriteIds, replacing the adapter field the
     * search and spinner listeners use. Tapping a row toggles that city's favourite by city id: a
     * favourite is removed, anything else is added.
     */
    private void setupRecycler(final RecyclerView v, final List<FuelPrice> fuelPriceList) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        v.setLayoutManager(linearLayoutManager);
        adapter = new FavouriteCityAdapter(getActivity(), fuelPriceList, favouriteIds);
        v.setAdapter(adapter);
        v.addItemDecoration(new DividerItemDecoration(getActivity()));
        v.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(adapter.getItem(position).isFavourite()) {

                    removeFavourite(adapter.getItem(position).getCityId());
                }
                else {
                    addFavourite(adapter.getItem(position).getCityId());
                }

            }
        }));
    }

    /**
     * Appends the id to the stored list without checking for an existing copy, then saves it and
     * passes the string ids to the adapter. For example, stored "12,7" plus "30" saves "12,7,30",
     * and stored "" gives ",30", whose empty entry loadFavourites skips. With nothing stored, the
     * built-in default list is extended.
     */
    public void addFavourite(String cityId){
        //get instance of shared preferences
        SharedPreferences prefs =getActivity().getSharedPreferences(
                "GCM", Context.MODE_PRIVATE);
        List<String> myList = new ArrayList<>();
        String myString = prefs.getString(Constants.FAVOURITE_IDS, "99,57,264,495,300,383");
        // Copied into an ArrayList because the list from Arrays.asList cannot grow.
        myList.addAll(Arrays.asList(myString.split(",")));

        //add to the list
        myList.add(cityId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.FAVOURITE_IDS, TextUtils.join(",", myList));
        editor.commit();

        adapter.updateItems(myList);
    }

    /**
     * Drops each stored entry equal to the id and saves the rest. For example, "12,7,30" without
     * "7" saves "12,30", and removing the only id saves "", which loadFavourites reads as no
     * favourites.
     */
    public void removeFavourite(String cityId){
        //get instance of shared preferences
        SharedPreferences prefs =getActivity().getSharedPreferences(
                "GCM", Context.MODE_PRIVATE);
        String myString = prefs.getString(Constants.FAVOURITE_IDS, "99,57,264,495,300,383");
        List<String> myList = Arrays.asList(myString.split(","));

        //Leave out the selected city id
        List<String> newList = new ArrayList<>();
        for(int i=0;i<myList.size();i++){
            if(!cityId.equals(myList.get(i))){
                newList.add(myList.get(i));
            }
        }
        //save the new list
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.FAVOURITE_IDS, TextUtils.join(",", newList));
        editor.commit();
        adapter.updateItems(newList);
    }

    /**
     * Clears cityList and refills it with entries whose lower-cased state name contains the
     * lower-cased label, then returns cityList itself rather than a new list. The array argument
     * must not be cityList, or it would be emptied before the loop runs.
     */
    private List<FuelPrice> filterByState(List<FuelPrice> array,String query){
        String compare = query.toLowerCase();
        cityList.clear();
        for(FuelPrice price: array) {
            if(price.getStateName().toLowerCase().contains(compare)){
                cityList.add(price);
            }
        }
        return cityList;
    }
    /**
     * The cast requires the host to be HomeActivity.
     */
    private void showFragment(ContentFragment fragment) {
        ((HomeActivity) getActivity()).showFragment(fragment);
    }
}
