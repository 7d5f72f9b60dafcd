/*
 * Feeds a RecyclerView with city rows, each showing the city, its state and a star drawn lit or
 * dim from the entry's favourite flag. The full list given at construction is kept as allPrices,
 * and updateItems writes favourite flags only on entries of that list. showItems can swap in any
 * other list for display, such as a filtered one, without touching the flags. Flags are first set
 * from the favourite ids in the constructor, then again on each updateItems call.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per city with a star that is lit for favourites.
 */
public class FavouriteCityAdapter extends RecyclerView.Adapter<FavouriteCityAdapter.FavouriteCityViewHolder> {

    /**
     * Every city passed in at construction; favourite flags are written only on the entries of
     * this list.
     */
    private final List<FuelPrice> allPrices;
    /**
     * The list being displayed; positions given to getItem and onBindViewHolder index into it.
     */
    private List<FuelPrice> prices;
    Context context;

    public FavouriteCityAdapter(Context context, List<FuelPrice> prices, List<Integer> favouriteIds) {
        this.context = context;
        this.allPrices = prices;
        this.prices = prices;
        // updateItems compares by string, so each integer id becomes its decimal string first,
        // e.g. 7 becomes "7".
        List<String> ids = new ArrayList<>();
        for (Integer id : favouriteIds) {
            ids.add(String.valueOf(id));
        }
        updateItems(ids);
    }

    /**
     * Shows the given list, which is kept as it is.
     */
    public void showItems(List<FuelPrice> items) {
        this.prices = items;
        notifyDataSetChanged();
    }

    public FuelPrice getItem(int position) {
        return prices.get(position);
    }

    /**
     * Marks every city whose id is in ids as a favourite and the rest as not.
     */
    public void updateItems(List<String> ids) {
        for (FuelPrice price : allPrices) {
            // contains is a linear search, so each call costs cities times ids comparisons; a
            // duplicate id changes nothing.
            price.setFavourite(ids.contains(price.getCityId()));
        }
        notifyDataSetChanged();
    }

    public class FavouriteCityViewHolder extends RecyclerView.ViewHolder {
        TextView cityNameView;
        TextView stateNameView;
        ImageView favouriteView;

        public FavouriteCityViewHolder(View itemView) {
            super(itemView);
            cityNameView = (TextView) itemView.findViewById(R.id.lblCityName);
            stateNameView = (TextView) itemView.findViewById(R.id.lblStateName);
            favouriteView = (ImageView) itemView.findViewById(R.id.imgFavourite);
        }
    }

    @Override
    public FavouriteCityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_city_row, parent, false);
        return new FavouriteCityViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FavouriteCityViewHolder holder, int position) {
        FuelPrice price = prices.get(position);
        holder.cityNameView.setText(price.getCityName());
        // The state text starts with a comma and a space, so after the city it reads e.g. "Pune"
        // then ", Maharashtra".
        holder.stateNameView.setText(", " + price.getStateName());
        // Both star images are the platform's own drawables, so the layout needs no star resources
        // of its own.
        holder.favouriteView.setImageResource(price.isFavourite()
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }
}
