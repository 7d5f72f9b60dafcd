/*
 * Shows today's petrol and diesel prices and their changes for the city in SelectedCity.city, and
 * lets the user add it to or remove it from favourites. Prices and changes arrive as text, are
 * parsed with Double.valueOf and shown with two decimals, with a marker and colour chosen by the
 * sign of each change. Favourites are the comma-separated city ids under FAVOURITE_IDS in the
 * "GCM" preferences, the same list HomeFragment filters its home list by. The add and remove
 * buttons swap visibility so only one of them shows at a time.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TodayFragment extends BaseSearchFragment {

    View rootView;
    TextView cityText, stateText, petrolPrice, dieselPrice, petrolDiff, dieselDiff;
    Button removeFavouriteButton, addFavouriteButton;

    String tag = getClass().getSimpleName();

    public TodayFragment() {

    }

    public static TodayFragment newInstance() {
        TodayFragment fragment = new TodayFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.today_fragement, container, false);

        cityText = (TextView) rootView.findViewById(R.id.lblDetailCityName);
        stateText = (TextView) rootView.findViewById(R.id.lblDetailStateName);
        petrolPrice = (TextView) rootView.findViewById(R.id.lblDetailPetrolPrice);
        petrolDiff = (TextView) rootView.findViewById(R.id.lblSinglePetrolDiff);
        dieselPrice = (TextView) rootView.findViewById(R.id.lblDetailDieselPrice);
        dieselDiff = (TextView) rootView.findViewById(R.id.lblSingleDieselDiff);
        removeFavouriteButton = (Button) rootView.findViewById(R.id.btnRemoveFavourite);
        addFavouriteButton = (Button) rootView.findViewById(R.id.btnAddFavourite);

        cityText.setText(SelectedCity.city.getCityName() + ",");
        stateText.setText(" " + SelectedCity.city.getStateName());
        // "%.2f" rounds to two places and uses the default locale's decimal separator, so "96.7"
        // shows as "96.70".
        petrolPrice.setText(String.format("%.2f", Double.valueOf(SelectedCity.city.getPetrolPrice())));
        dieselPrice.setText(String.format("%.2f", Double.valueOf(SelectedCity.city.getDieselPrice())));

        // Text that isn't a number throws NumberFormatException here, and it propagates out of
        // onCreateView.
        double pDiff = Double.valueOf(SelectedCity.city.getPetrolDiff());
        double dDiff = Double.valueOf(SelectedCity.city.getDieselDiff());

        // A negative change is shown as its absolute value, so -0.25 reads 0.25 after the first
        // marker; a positive change gets a second marker and colour, and zero, or NaN, which fails
        // both tests, gets a third marker in the negative colour.
        if (pDiff < 0) {
            petrolDiff.setTextColor(Color.parseColor("#4CAF50"));
            petrolDiff.setText(String.format("\u25bC %.2f \u20b9", Math.abs(pDiff)));
        } else if (pDiff > 0) {
            petrolDiff.setTextColor(Color.parseColor("#F44336"));
            petrolDiff.setText(String.format("\u25B2 %.2f \u20b9", pDiff));
        } else {
            petrolDiff.setTextColor(Color.parseColor("#4CAF50"));
            petrolDiff.setText(String.format("\u25cf %.2f \u20b9", pDiff));
        }

        // Diesel follows the same sign rule as petrol.
        if (dDiff < 0) {
            dieselDiff.setTextColor(Color.parseColor("#4CAF50"));
            dieselDiff.setText(String.format("\u25bC %.2f \u20b9", Math.abs(dDiff)));
        } else if (dDiff > 0) {
            dieselDiff.setTextColor(Color.parseColor("#F44336"));
            dieselDiff.setText(String.format("\u25B2 %.2f \u20b9", dDiff));
        } else {
            dieselDiff.setTextColor(Color.parseColor("#4CAF50"));
            dieselDiff.setText(String.format("\u25cf %.2f \u20b9", dDiff));
        }

        // The starting button state comes from the stored ids; the click handlers below switch it
        // without reading them again.
        updateFavouriteButtons();

        removeFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFavourite(SelectedCity.city.getCityId());
                removeFavouriteButton.setVisibility(View.GONE);
                addFavouriteButton.setVisibility(View.VISIBLE);
            }
        });

        addFavouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavourite(SelectedCity.city.getCityId());
                removeFavouriteButton.setVisibility(View.VISIBLE);
                addFavouriteButton.setVisibility(View.GONE);
            }
        });

        return rootView;
    }

    public void updateFavouriteButtons() {
        SharedPreferences prefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        List<String> favIds = Arrays.asList(prefs.getString(Constants.FAVOURITE_IDS, "99,57,264,495,300,383").split(","));

        // Matching is an exact string comparison against the stored ids, so "57" matches only "57"
        // and never "057".
        if (favIds.contains(SelectedCity.city.getCityId())) {
            removeFavouriteButton.setVisibility(View.VISIBLE);
            addFavouriteButton.setVisibility(View.GONE);
        } else {
            removeFavouriteButton.setVisibility(View.GONE);
            addFavouriteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ids are copied into an ArrayList because the list from Arrays.asList is fixed-size and
     * add would throw; the id is appended even if already present. With an empty stored string,
     * split yields one empty element, so adding "57" stores ",57".
     */
    public void addFavourite(String cityId){
        SharedPreferences prefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        List<String> favIds = new ArrayList<>();
        favIds.addAll(Arrays.asList(prefs.getString(Constants.FAVOURITE_IDS, "99,57,264,495,300,383").split(",")));
        favIds.add(cityId);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(Constants.FAVOURITE_IDS, TextUtils.join(",", favIds));
        // commit writes synchronously, so HomeFragment sees the new ids the next time it runs
        // showFavourites.
        edit.commit();
    }

    /**
     * Drops every copy of the id and keeps the rest in order, so removing "99" from "99,57,99"
     * gives "57"; removing the only id stores an empty string, which HomeFragment replaces with
     * its defaults when its view is next created.
     */
    public void removeFavourite(String id){
        SharedPreferences prefs = getActivity().getSharedPreferences("GCM", Context.MODE_PRIVATE);
        List<String> favIds = Arrays.asList(prefs.getString(Constants.FAVOURITE_IDS, "99,57,264,495,300,383").split(","));
        List<String> newIds = new ArrayList<>();
        for(int i=0; i<favIds.size(); i++){
            if(!id.equals(favIds.get(i))) {
                newIds.add(favIds.get(i));
            }
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(Constants.FAVOURITE_IDS, TextUtils.join(",", newIds));
        edit.commit();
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

}
