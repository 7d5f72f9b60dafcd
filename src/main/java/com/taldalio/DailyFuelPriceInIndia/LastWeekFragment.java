/*
 * Shows the recent price history of the city held in SelectedCity.city. onCreateView fills the
 * city and state labels and requests the fuel_7days endpoint with today's yyyy-MM-dd date and that
 * city's id; a successful reply replaces FuelPriceStore.weekPrices with the parsed rows and binds
 * them through a LastWeekAdapter, hiding the list when no rows come back. SelectedCity.city must
 * be set before the view is created, since the labels and the request both read it. The progress
 * bar shows while the request runs and is hidden on every reply or error.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastWeekFragment extends BaseSearchFragment {

    View rootView;
    RecyclerView historyList;
    LastWeekAdapter adapter;
    TextView cityText, stateText, petrolHeader, dieselHeader, dateHeader;
    ProgressBar progressBar;

    String tag = getClass().getSimpleName();

    public LastWeekFragment() {

    }

    public static LastWeekFragment newInstance() {
        LastWeekFragment fragment = new LastWeekFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.last7day_fragement, container, false);

        cityText = (TextView) rootView.findViewById(R.id.lblDetailCityName7);
        stateText = (TextView) rootView.findViewById(R.id.lblDetailStateName7);
        dateHeader = (TextView) rootView.findViewById(R.id.lblHeaderDate);
        dieselHeader = (TextView) rootView.findViewById(R.id.lblHeaderDiesel);
        petrolHeader = (TextView) rootView.findViewById(R.id.lblHeaderPetrol);
        historyList = (RecyclerView) rootView.findViewById(R.id.rv_history);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_HistoryLoader);

        // The layout manager is set now so the adapter can be attached whenever the reply arrives.
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The trailing comma here and the leading space below make the two labels read as "City,
        // State".
        cityText.setText(SelectedCity.city.getCityName() + ",");
        stateText.setText(" " + SelectedCity.city.getStateName());

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());

        // Called from onCreateView, so the history is requested again each time the view is
        // recreated.
        fetchWeekPrices(formattedDate);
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

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchWeekPrices(String date){

        // The state header is read from the shared "GCM" preferences and is empty when no state is
        // stored.
        SharedPreferences prefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        progressBar.setVisibility(View.VISIBLE);
        HttpRequest request = HttpRequestBuilder.create("https://api.fuelprices.example/v1/fuel_7days")
                .addParam(Constants.DATE_PARAM, date)
                .addParam(Constants.CITY_PARAM, SelectedCity.city.getCityId())
                .addParam(Constants.API_KEY_PARAM, Constants.API_KEY_VALUE)
                .addHeader(Constants.STATE_HEADER, prefs.getString(Constants.STATE_PREF_KEY, ""))
                .setPriority(Priority.MEDIUM)
                .build();

        request.execute(new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject state = response.getJSONObject("responseState");
                    String error = state.optString("error");
                    // This is the same success check as the home fetch: a missing flag reads as ""
                    // and only "false" passes, so any other value leaves the store and the list
                    // unchanged.
                    if (error.equals("false")) {
                        // Cleared only after a successful reply; the adapter below is passed the
                        // store's own list object, not a copy.
                        FuelPriceStore.weekPrices.clear();

                        JSONArray data = response.getJSONArray("responseData");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            FuelPrice priceObj = new FuelPrice();
                            priceObj.setPriceId(obj.optString("priceId"));
                            priceObj.setCityId(obj.optString("cityId"));
                            priceObj.setCityName(obj.optString("cityName"));
                            priceObj.setStateName(obj.optString("stateName"));
                            priceObj.setPetrolPrice(obj.optString("pPrice"));
                            priceObj.setDieselPrice(obj.optString("dPrice"));
                            priceObj.setPetrolDiff(obj.optString("pDiff"));
                            priceObj.setDieselDiff(obj.optString("dDiff"));
                            priceObj.setPriceDate(obj.optString("priceDate"));

                            FuelPriceStore.weekPrices.add(priceObj);
                        }
                        // With no rows the list is hidden and no adapter is set.
                        if (FuelPriceStore.weekPrices.size() > 0) {
                            historyList.setVisibility(View.VISIBLE);
                            adapter = new LastWeekAdapter(getActivity(), FuelPriceStore.weekPrices);
                            historyList.setAdapter(adapter);
                        } else {
                            historyList.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    // Rows parsed before the failure stay in the store but are not shown; the bar
                    // was already hidden at the start of onResponse.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiError error) {
                progressBar.setVisibility(View.GONE);
                Log.e("Error", "" + error);
            }
        });
    }
}
