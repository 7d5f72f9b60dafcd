/*
 * Binds FuelPrice rows showing city, state, petrol and diesel prices to two decimals, and each
 * day's change with an arrow and a colour. The list is held by reference, so both the constructor
 * and updatePrices show whatever list the caller passes, including its later changes once
 * notified. Every price and diff field is parsed as a number while a row is bound.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class FuelPriceAdapter extends RecyclerView.Adapter<FuelPriceAdapter.FuelPriceViewHolder> {

    private List<FuelPrice> prices;
    Context context;

    public FuelPriceAdapter(Context context, List<FuelPrice> prices) {
        this.prices = prices;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(FuelPriceViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    @Override
    public FuelPriceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Returns the row at a position of the list currently shown, which may be a filtered list
     * after updatePrices.
     */
    public FuelPrice getPrice(int position) {
        return prices.get(position);
    }

    public class FuelPriceViewHolder extends RecyclerView.ViewHolder {
        TextView cityNameView;
        TextView stateNameView;
        TextView petrolPriceView;
        TextView petrolDiffView;
        TextView dieselPriceView;
        TextView dieselDiffView;

        public FuelPriceViewHolder(View itemView) {
            super(itemView);
            cityNameView = (TextView) itemView.findViewById(R.id.lblCityName);
            stateNameView = (TextView) itemView.findViewById(R.id.lblStateName);
            petrolPriceView = (TextView) itemView.findViewById(R.id.lblPetrolPrice);
            petrolDiffView = (TextView) itemView.findViewById(R.id.lblPetrolDiff);
            dieselPriceView = (TextView) itemView.findViewById(R.id.lblDieselPrice);
            dieselDiffView = (TextView) itemView.findViewById(R.id.lblDieselDiff);

        }
    }

    public FuelPriceViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_fav_pricerow, parent, false);
        return new FuelPriceViewHolder(v);

    }

    public void bindHolder(FuelPriceViewHolder holder, int position) {
        holder.cityNameView.setText(prices.get(position).getCityName());
        // The leading comma makes the two labels read as "City, State".
        holder.stateNameView.setText(", " + prices.get(position).getStateName());
        // The string is parsed with Double.valueOf and formatted in the default locale, so
        // "101.946" shows as "101.95".
        holder.petrolPriceView.setText(String.format("%.2f", Double.valueOf(prices.get(position).getPetrolPrice())));
        holder.dieselPriceView.setText(String.format("%.2f", Double.valueOf(prices.get(position).getDieselPrice())));

        double petrlDiffValue = Double.valueOf(prices.get(position).getPetrolDiff());
        double dieselDiffValue = Double.valueOf(prices.get(position).getDieselDiff());

        // A fall is shown green with a down arrow and its absolute value, so -0.15 becomes "▼ 0.15
        // ₹". A rise is shown red with an up arrow, and no change is shown green with a dot.
        if (petrlDiffValue < 0) {
            holder.petrolDiffView.setTextColor(Color.parseColor("#4CAF50"));
            holder.petrolDiffView.setText(String.format("▼ %.2f ₹", Math.abs(petrlDiffValue)));
        } else if (petrlDiffValue > 0) {
            holder.petrolDiffView.setTextColor(Color.parseColor("#F44336"));
            holder.petrolDiffView.setText(String.format("▲ %.2f ₹", petrlDiffValue));

        } else {
            holder.petrolDiffView.setTextColor(Color.parseColor("#4CAF50"));
            holder.petrolDiffView.setText(String.format("● %.2f ₹", petrlDiffValue));

        }
        // Diesel follows the same three cases as petrol.
        if (dieselDiffValue < 0) {
            holder.dieselDiffView.setTextColor(Color.parseColor("#4CAF50"));
            holder.dieselDiffView.setText(String.format("▼ %.2f ₹", Math.abs(dieselDiffValue)));

        } else if (dieselDiffValue > 0) {
            holder.dieselDiffView.setTextColor(Color.parseColor("#F44336"));
            holder.dieselDiffView.setText(String.format("▲ %.2f ₹", dieselDiffValue));

        } else {
            holder.dieselDiffView.setTextColor(Color.parseColor("#4CAF50"));
            holder.dieselDiffView.setText(String.format("● %.2f ₹", dieselDiffValue));

        }
    }

    /**
     * Shows another list, held by reference like the first.
     */
    public void updatePrices(List<FuelPrice> prices) {
        this.prices = prices;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

}
