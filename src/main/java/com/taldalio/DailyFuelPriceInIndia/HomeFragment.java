/*
 * Shows today's fuel prices for the user's favourite cities and lets the user search every city by
 * typing or by speech. onResume either rebuilds FuelPriceStore.todayPrices from the JSON cached
 * under "alldata", when the stored sync date equals today's "dd MMMM yyyy" label, or fetches the
 * fuel_price endpoint, refills the store, caches it and records the date. showFavourites then
 * keeps the entries whose city id is in the comma-separated FAVOURITE_IDS preference and binds
 * them to the recycler. List clicks, suggestion clicks and exact-name searches put the chosen
 * price in SelectedCity.city before HomeActivity shows the details page, and onCreateView must run
 * before onResume because it sets prefs, the dates and the views.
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
import android.widget.ImageView;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseSearchFragment {

    View rootView;

    FloatingSearchView searchView;
    FloatingActionButton fab;
    RecyclerView recyclerView;
    FuelPriceAdapter adapter;
    String tag = getClass().getSimpleName();
    /**
     * Set in onCreateView and read by onResume, so onResume relies on the view having been created
     * first.
     */
    SharedPreferences prefs;
    TextView dateLabel;

    ContentFragment currentPage = null;
    /**
     * todayDate is compared with, and saved as, the last sync date; currentDate is the date sent
     * to the API.
     */
    String todayDate = "", currentDate = "";

    /**
     * Restored as the search bar title whenever focus clears, so the bar keeps the last spoken,
     * typed or chosen text.
     */
    private String lastQuery = "";

    public HomeFragment() {

    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.home_fragement, container, false);

        searchView = (FloatingSearchView)rootView.findViewById(R.id.floating_search_view);
        fab = (FloatingActionButton)rootView.findViewById(R.id.fab);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.rvHome);
        dateLabel = (TextView)rootView.findViewById(R.id.lblAllHeaderDate);


        // Both strings come from one Calendar reading, so the request date and the sync label
        // always name the same day.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // MMMM uses the default locale's month names, so a sync date saved under one locale won't
        // equal the label after a locale change, and a fetch follows.
        SimpleDateFormat todayDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        currentDate = currentDateFormat.format(c.getTime());
        todayDate = todayDateFormat.format(c.getTime());

        dateLabel.setText(todayDate);

        // The "GCM" preferences are shared with the other fragments for the favourite ids, the
        // sync date and the state header.
        prefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        String ids = prefs.getString(Constants.FAVOURITE_IDS, "");
        // Seeds the default favourite ids when the key is missing or empty; because removing the
        // last favourite stores an empty string, the defaults return the next time this view is
        // created.
        if(ids.equals("")){
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(Constants.FAVOURITE_IDS, "99,57,264,495,300,383");
            // commit writes synchronously, so the seeded ids are in place when showFavourites
            // reads them from onResume.
            edit.commit();
        }

        setupSearchListeners();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(FavouriteCityFragment.newInstance());
            }
        });

        setupSearchView();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter from the latest setupRecycler call, which holds
                // the favourites list and not the whole store; TodayFragment and LastWeekFragment
                // read SelectedCity.city when their views are created.
                SelectedCity.city = adapter.getPrice(position);

                showPage(new DetailsFragment());
            }
        }));
        // Added once per view, so refreshes through onResume draw no extra dividers.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));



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
    }

    private void setupSearchView() {
        dispatchSearchView(searchView);
    }



    @Override
    public void onResume() {
        super.onResume();

        // An exact string match against todayDate chooses between the cache and the network; with
        // no stored date the fixed fallback label is compared instead.
        String lastSynDate = prefs.getString(Constants.LAST_SYNC_DATE_KEY, "13 April 2015");
        if(lastSynDate.equals(todayDate)){
            try {
                Gson gson = new Gson();
                String listString = HomeActivity.readPrefString(getActivity(), "alldata");

                // The TypeToken keeps the List<FuelPrice> element type that erasure would drop, so
                // Gson builds FuelPrice objects.
                Type listType = new TypeToken<List<FuelPrice>>() {}.getType();
                // Cleared first so repeated resumes on the same day replace the store instead of
                // appending the cache to it again.
                FuelPriceStore.todayPrices.clear();
                List<FuelPrice> newprices = gson.fromJson(listString, listType);
                // Gson returns null for a null or empty string, as when nothing was cached yet,
                // and the empty list keeps addAll from failing.
                if (newprices == null) {
                    newprices = new ArrayList<>();
                }
                FuelPriceStore.todayPrices.addAll(newprices);

                showFavourites();
            }
            catch(NullPointerException ne){
                ne.printStackTrace();
                Log.e("SIZE", "" + ne.getMessage());
            }

        }
        else{
            Log.e(tag, "current Syn Date" + currentDate);
            // Fetches with the yyyy-MM-dd form; the sync date changes only when that fetch
            // succeeds.
            fetchPrices(currentDate);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // speechRequestCode comes from the base class and tags the recogniser result started
            // by launchSpeechRecognition.
            case speechRequestCode: {
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first entry is taken as the best match; it is kept in its spoken case
                    // for the title and lowercased below for matching.
                    lastQuery = result.get(0);

                    final String query = result.get(0).toLowerCase();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchView.setSearchFocused(true);
                            searchView.showProgress();

                            // Filters the same way as typing: a lowercase substring match against
                            // the city or state name.
                            List<FuelPrice> filteredPrices = new ArrayList<>();
                            for(int i=0; i<FuelPriceStore.todayPrices.size(); i++){
                                String city = FuelPriceStore.todayPrices.get(i).getCityName().toLowerCase();
                                String state = FuelPriceStore.todayPrices.get(i).getStateName().toLowerCase();
                                if(city.contains(query) || state.contains(query)){
                                    filteredPrices.add(FuelPriceStore.todayPrices.get(i));
                                }
                            }
                            searchView.swapSuggestions(filteredPrices);
                            searchView.hideProgress();
                        }
                    });
                }
            }
        }
    }

    private void setupSearchListeners(){
        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {

                //get suggestions based on newQuery
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    searchView.clearSuggestions();
                } else {

                    //this shows the top left circular progress
                    searchView.showProgress();

                    // Filter auto suggestion text to search bar depending on user input to search view
                    List<FuelPrice> filteredPrices = new ArrayList<>();
                    String query = newQuery.toLowerCase();
                    for(int i=0; i<FuelPriceStore.todayPrices.size(); i++){
                        String city = FuelPriceStore.todayPrices.get(i).getCityName().toLowerCase();
                        String state = FuelPriceStore.todayPrices.get(i).getStateName().toLowerCase();
                        // The query is lowercased like the names, so typing "Mum" matches "mumbai".
                        if(city.contains(query) || state.contains(query)){
                            filteredPrices.add(FuelPriceStore.todayPrices.get(i));
                        }
                    }
                    searchView.swapSuggestions(filteredPrices);

                    //hides the circular progress
                    searchView.hideProgress();
                }
                Log.d(tag, "onSearchTextChanged()");
            }

        });

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // The cast holds because every suggestion list swapped in here is built from
                // FuelPrice entries.
                SelectedCity.city = (FuelPrice)searchSuggestion;
                showPage(new DetailsFragment());
                lastQuery = searchSuggestion.getBody();
                searchView.clearSearchFocus();
            }

            @Override
            public void onSearchAction(String currentQuery) {

                // Only an exact, case-insensitive city-name match opens the details page, and the
                // first match wins; "delhi" opens a "Delhi" entry, while "del" or a state name
                // opens nothing.
                lastQuery = currentQuery;
                boolean found = false;
                for(int i=0; i< FuelPriceStore.todayPrices.size(); i++){
                    if(FuelPriceStore.todayPrices.get(i).getCityName().equalsIgnoreCase(currentQuery)){
                        SelectedCity.city = FuelPriceStore.todayPrices.get(i);
                        found = true;
                        break;
                    }
                }
                if(found){
                    showPage(DetailsFragment.newInstance());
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

                //set the title of the bar so that when focus is returned a new query begins
                searchView.setSearchBarTitle(lastQuery);

                Log.d(tag, "onFocusCleared()");
            }
        });

        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                // The action_search item only focuses the bar; the action_mice item starts speech
                // input, whose result arrives in onActivityResult.
                if(item.getItemId() == R.id.action_search)
                {
                    searchView.setSearchFocused(true);
                }
                else if(item.getItemId() == R.id.action_mice)
                {
                    launchSpeechRecognition();
                }
            }
        });

        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                Log.d(tag, "onHomeClicked()");
            }
        });

        searchView.setOnBindSuggestionCallback(new SuggestionView.BindSuggestionCallback() {
            @Override
            public void bindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                FuelPrice cityOrState = (FuelPrice) item;

                textView.setTextColor(Color.parseColor("#000000"));

                // highlight the typed query inside the suggestion text
                String text = cityOrState.getBody()+","+cityOrState.getStateName();
                // Pattern.quote and Matcher.quoteReplacement make the query literal, so ".", "$"
                // or "\" in it act neither as regex syntax nor as group references.
                text = text.replaceFirst(Pattern.quote(searchView.getQuery()),
                               Matcher.quoteReplacement("<font color=\"#787878\">" + searchView.getQuery() + "</font>"));
                textView.setText(Html.fromHtml(text));
            }

        });

        searchView.setOnClearSearchActionListener(new FloatingSearchView.OnClearSearchActionListener() {
            @Override
            public void onClearSearchClicked() {
                Log.d(tag, "onClearSearchClicked()");
            }
        });
    }

    private void fetchPrices(String date){
        // The progress indicator is hidden again in both onResponse and onError.
        searchView.showProgress();

        SharedPreferences prefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);

        // The state header comes from the stored state preference, or is empty when none is saved.
        HttpRequest request = HttpRequestBuilder.create("https://api.fuelprices.example/v1/fuel_price")
                .addParam(Constants.DATE_PARAM, date)
                .addParam(Constants.API_KEY_PARAM, Constants.API_KEY_VALUE)
                .addHeader(Constants.STATE_HEADER, prefs.getString(Constants.STATE_PREF_KEY, ""))
                .setPriority(Priority.MEDIUM)
                .build();

        request.execute(new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                searchView.hideProgress();

                try {
                    JSONObject state = response.getJSONObject("responseState");
                    String error = state.optString("error");
                    // optString gives "" for a missing flag and "false" for a boolean false, so
                    // only an explicit false counts as success; any other value leaves the store
                    // and the cache as they were.
                    if (error.equals("false")) {

                        // Cleared only after a successful reply, so a failed fetch keeps the
                        // previous list.
                        FuelPriceStore.todayPrices.clear();

                        JSONArray data = response.getJSONArray("responseData");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            FuelPrice priceObj = new FuelPrice();
                            // optString turns any missing key into an empty string, so no field is
                            // left null.
                            priceObj.setPriceId(obj.optString("priceId"));
                            priceObj.setCityId(obj.optString("cityId"));
                            priceObj.setCityName(obj.optString("cityName"));
                            priceObj.setStateName(obj.optString("stateName"));
                            priceObj.setPetrolPrice(obj.optString("pPrice"));
                            priceObj.setDieselPrice(obj.optString("dPrice"));
                            priceObj.setPetrolDiff(obj.optString("pDiff"));
                            priceObj.setDieselDiff(obj.optString("dDiff"));
                            priceObj.setPriceDate(obj.optString("priceDate"));

                            FuelPriceStore.todayPrices.add(priceObj);
                        }

                        // A screen left before the reply came has no activity to save to or show in.
                        if (getActivity() == null) {
                            return;
                        }

                        // Cached under "alldata", the key onResume reads back on a later resume
                        // the same day.
                        HomeActivity.saveFuelPriceList(getActivity(), "alldata", FuelPriceStore.todayPrices);
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE).edit();
                        // Saves the display-form date, the same form onResume compares against.
                        editor.putString(Constants.LAST_SYNC_DATE_KEY, todayDate);
                        editor.commit();

                        showFavourites();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiError error) {
                // The store keeps its previous contents and the sync date is not updated, so the
                // next resume fetches again.
                searchView.hideProgress();
                Log.e("Error", "" + error);
            }
        });
    }

    /**
     * Entries come out in store order, not id order, and each matching stored id adds the price
     * once, so an id listed twice adds its city twice; ids "57,99" with 99 stored first show 99,
     * then 57.
     */
    public void showFavourites(){
        SharedPreferences prefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        List<FuelPrice> favouritePrices = new ArrayList<>();
        // The fallback equals the ids seeded in onCreateView, so both paths give the same default
        // list.
        List<String> favIds = Arrays.asList(prefs.getString(Constants.FAVOURITE_IDS, "99,57,264,495,300,383").split(","));
        for (FuelPrice price : FuelPriceStore.todayPrices) {
            for (String id : favIds) {
                if (price.getCityId().compareTo(id) == 0) {
                    favouritePrices.add(price);
                }
            }
        }

        setupRecycler(recyclerView, favouritePrices);
    }

    /**
     * Builds a new layout manager and adapter on every call; the item click listener reads this
     * adapter field.
     */
    private void setupRecycler(RecyclerView rv, List<FuelPrice> items){
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FuelPriceAdapter(getActivity(), items);
        rv.setAdapter(adapter);
    }

    /**
     * The host activity must be a HomeActivity, or the cast fails.
     */
    private void showPage(ContentFragment fragment)
    {
        ((HomeActivity)getActivity()).showFragment(fragment);
    }
}
