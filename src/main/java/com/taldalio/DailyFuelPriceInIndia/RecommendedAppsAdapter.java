/*
 * Shows recommended apps as cards with a Picasso-loaded icon, a name and a random star rating, and
 * opens an app's link when its card is tapped. The constructor writes each rating into the shared
 * model objects once, and binding reads them back by position. Rows use their own layout, without
 * animation or analytics.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taldalio.DailyFuelPriceInIndia.model.RecomendedAppModel;

import java.util.ArrayList;
import java.util.Random;

public class RecommendedAppsAdapter extends RecyclerView.Adapter<RecommendedAppsAdapter.RecommendedAppViewHolder> implements FuelPriceStore {

    public ArrayList<RecomendedAppModel> apps;
    private Context context;

    public RecommendedAppsAdapter(Context context, ArrayList<RecomendedAppModel> apps) {

        this.apps = apps;
        this.context = context;
        // give every app a random rating between 3.5 and 5
        for (int i = 0; i < apps.size(); i++) {
            Random r = new Random();

            float minRating = 3.5f;
            float maxRating = 5;
            // nextFloat lies in [0, 1), so ratings fall in [3.5, 5); for example 0.2 gives 1.5 ×
            // 0.2 + 3.5 = 3.8.
            float rating = (maxRating - minRating) * r.nextFloat() + minRating;
            apps.get(i).setRating(rating);
        }

    }

    @Override
    public void onBindViewHolder(RecommendedAppViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    @Override
    public RecommendedAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class RecommendedAppViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        CardView cardView;
        RatingBar ratingBar;

        public RecommendedAppViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.key_RecomendedAppsAdapter);
            iconView = (ImageView) itemView.findViewById(R.id.img_RecomendedAppsAdapter);
            cardView = (CardView) itemView.findViewById(R.id.cardview_VoterCardAdapter);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar1);

        }
    }

    public RecommendedAppViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recomended_apps_item_activity, parent, false);
        return new RecommendedAppViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void bindHolder(RecommendedAppViewHolder viewHolder, final int pos) {

        // The trimmed icon name is appended to a fixed upload path for Picasso to load into the
        // row.
        Picasso.with(context)
                .load("http://media.vendor.example/uploads/RecommendedApplication/" + apps.get(pos).getIcon().trim())
                .into(viewHolder.iconView);
        // Unlike the icon and link, the name is shown without trimming.
        viewHolder.nameView.setText(apps.get(pos).getName());
        viewHolder.ratingBar.setRating(apps.get(pos).getRating());
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // The trimmed link is opened with ACTION_VIEW in whichever app the system
                    // picks.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(apps.get(pos).getLink().trim())));
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens the link, so the tap does nothing.
                }

            }
        });

    }

}
