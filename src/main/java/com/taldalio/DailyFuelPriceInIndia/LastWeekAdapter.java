/*
 * Binds one row per FuelPrice in the list it was given: the date string as it stands, then the
 * petrol and diesel prices formatted to two decimals. It holds the caller's list itself, so
 * changes the caller makes show up once the adapter is notified.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one row per day: the date, then petrol and diesel with two decimals.
 */
public class LastWeekAdapter extends RecyclerView.Adapter<LastWeekAdapter.LastWeekViewHolder> {

    /**
     * Held by reference; getItemCount and each bind read it live.
     */
    private final List<FuelPrice> prices;
    Context context;

    public LastWeekAdapter(Context context, List<FuelPrice> prices) {
        this.context = context;
        this.prices = prices;
    }

    public class LastWeekViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView petrolPriceView;
        TextView dieselPriceView;

        public LastWeekViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.lblRowDate);
            petrolPriceView = (TextView) itemView.findViewById(R.id.lblRowPetrol);
            dieselPriceView = (TextView) itemView.findViewById(R.id.lblRowDiesel);
        }
    }

    @Override
    public LastWeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_week_row, parent, false);
        return new LastWeekViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LastWeekViewHolder holder, int position) {
        FuelPrice price = prices.get(position);
        holder.dateView.setText(price.getPriceDate());
        // "%.2f" rounds to two decimals, e.g. 74.456 shows as "74.46". With no locale given, the
        // default locale picks the decimal separator.
        holder.petrolPriceView.setText(String.format("%.2f", Double.valueOf(price.getPetrolPrice())));
        holder.dieselPriceView.setText(String.format("%.2f", Double.valueOf(price.getDieselPrice())));
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }
}
