/*
 * Shows recommended apps as cards, each with an icon loaded by Picasso, a name and a star rating.
 * The icon zooms in and out for as long as the view lives. Tapping a card logs an analytics event
 * and opens the app's link. The constructor gives every model a random rating, so ratings stay
 * fixed for this adapter's lifetime but change each time the adapter is built. Binding reads
 * everything by position from the public apps list.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taldalio.DailyFuelPriceInIndia.model.RecomendedAppModel;

import java.util.ArrayList;
import java.util.Random;

public class AnimatedRecommendedAppsAdapter extends RecyclerView.Adapter<AnimatedRecommendedAppsAdapter.AnimatedAppViewHolder> implements FuelPriceStore {

    public ArrayList<RecomendedAppModel> apps;
    private Context context;
    private AnalyticsTracker analytics;
    private Bundle eventParams;

    public AnimatedRecommendedAppsAdapter(Context context, ArrayList<RecomendedAppModel> apps) {
        this.apps = apps;
        this.context = context;
        this.analytics = AnalyticsTracker.getInstance(context);
        // Runs before the ratings are assigned below; rows bound later read the ratings set by
        // then.
        refresh();

        // give every app a random rating between 3.5 and 5
        for (int i = 0; i < apps.size(); i++) {
            Random r = new Random();
            float minRating = 3.5f;
            float maxRating = 5;
            // nextFloat lies in [0, 1), so ratings fall in [3.5, 5); for example 0.5 gives 1.5 ×
            // 0.5 + 3.5 = 4.25.
            float rating = (maxRating - minRating) * r.nextFloat() + minRating;
            // The rating is written into the caller's model objects, so any other holder of the
            // same list sees it too.
            apps.get(i).setRating(rating);
        }

    }
    private void refresh() {

        notifyDataSetChanged();

    }
    @Override
    public void onBindViewHolder(AnimatedAppViewHolder viewHolder, int i) {
        bindHolder(viewHolder, i);
    }

    @Override
    public AnimatedAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public class AnimatedAppViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        CardView cardView;

        RatingBar ratingView;

        public AnimatedAppViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.key_RecomendedAppsAdapter);
            iconView = (ImageView) itemView.findViewById(R.id.img_RecomendedAppsAdapter);
            cardView = (CardView) itemView.findViewById(R.id.cardview_VoterCardAdapter);
            ratingView = (RatingBar) itemView.findViewById(R.id.ratingBar1);
        }
    }

    public AnimatedAppViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recomended_apps_item, parent, false);
        return new AnimatedAppViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void bindHolder(final AnimatedAppViewHolder holder, final int pos) {

        // The trimmed icon name is appended to a fixed upload path, and Picasso loads the image
        // into the row's ImageView.
        Picasso.with(context).load("http://media.vendor.example/uploads/RecommendedApplication/" + apps.get(pos).getIcon().trim()).into(holder.iconView);

        holder.nameView.setText(apps.get(pos).getName().trim());
        holder.ratingView.setRating(apps.get(pos).getRating());

        final Animation zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomout);
        holder.iconView.setAnimation(zoomInAnimation);
        holder.iconView.setAnimation(zoomOutAnimation);
        // Only zoom-in is started here; the listeners below keep the two animations alternating.
        holder.iconView.startAnimation(zoomInAnimation);
        Log.e("Animation", pos + "animation");
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is logged with an empty bundle before the link opens, so it is
                // recorded even when no app can handle the link.
                eventParams = new Bundle();
                analytics.logEvent("RecommendedApps_App_Select", eventParams);
                try {
                    // The stored link is trimmed before parsing, and ACTION_VIEW lets the system
                    // choose the app that opens it.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(apps.get(pos).getLink().trim())));
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens the link, so the tap does nothing.
                }

            }
        });

        // zoom in and zoom out alternate, each starting the other after 550 ms
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The Handler posts to the thread that bound the row, and the 550 ms delay is
                // timed from the start of zoom-in, not from its end.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        holder.iconView.startAnimation(zoomOutAnimation);
                    }
                }, 550);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Starting zoom-out schedules zoom-in again, so the pair loops for as long as the
                // view lives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        holder.iconView.startAnimation(zoomInAnimation);
                    }
                }, 550);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }
}
