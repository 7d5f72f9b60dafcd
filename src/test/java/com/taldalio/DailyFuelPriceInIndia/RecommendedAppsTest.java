/*
 * Tests both recommended-app adapters by placing each one in a RecyclerView inside a bare
 * Activity. A Picasso singleton with a fake Downloader records each icon URI it is asked for and
 * returns an 8x8 bitmap. assertCard checks a card's name, rating, icon URL and tap intent. The
 * animated adapter is also checked for its analytics log line and for an icon animation that loops
 * without rebinding the row.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RatingBar;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.taldalio.DailyFuelPriceInIndia.model.RecomendedAppModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class RecommendedAppsTest extends AppTestCase {

    /**
     * Picasso calls the downloader off the main thread while the test reads the list, so the list
     * is synchronized.
     */
    private final List<Uri> iconsAsked = Collections.synchronizedList(new ArrayList<>());
    private Activity host;

    private View showCard(RecyclerView.Adapter<?> adapter) {
        // A fresh list replaces the content view each time, so child 0 is the card from the
        // adapter just set.
        RecyclerView list = new RecyclerView(host, null);
        host.setContentView(list);
        list.setAdapter(adapter);
        idle();
        return list.getChildAt(0);
    }

    private void assertCard(View card, RecomendedAppModel app) {
        // The models carry spaces around their fields, and the card shows the trimmed name.
        assertEquals(app.getName().trim(), text(card, R.id.key_RecomendedAppsAdapter));
        // The rating is not given to the model, so only its range is checked, from 3.5 up to but
        // not including 5. The bar must match it to within 0.1.
        assertTrue(app.getRating() >= 3.5f && app.getRating() < 5f);
        assertEquals(app.getRating(), ((RatingBar) card.findViewById(R.id.ratingBar1)).getRating(), 0.1f);
        // The icon URL is the fixed upload prefix plus the trimmed file name. For example, "
        // fuel_log.png " becomes the prefix followed by "fuel_log.png".
        Uri icon = Uri.parse("http://media.vendor.example/uploads/RecommendedApplication/" + app.getIcon().trim());
        // Picasso loads the icon asynchronously, so the test waits for the downloader to see the
        // request.
        waitFor(() -> iconsAsked.contains(icon));

        card.findViewById(R.id.cardview_VoterCardAdapter).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tap opens ACTION_VIEW on the trimmed link.
        assertEquals(Uri.parse(app.getLink().trim()), opened.getData());

        // With no app that opens the link, the tap does nothing.
        shadowOf(host.getApplication()).checkActivities(true);
        card.findViewById(R.id.cardview_VoterCardAdapter).performClick();
        shadowOf(host.getApplication()).checkActivities(false);
    }

    @Test
    public void recommendedAppsShowRatedCardsThatOpenTheirLinks() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Picasso refuses a singleton once its default instance exists, so this one is set before
        // either adapter loads an icon.
        Picasso.setSingletonInstance(new Picasso.Builder(host).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) {
                iconsAsked.add(uri);
                // The false flag marks the bitmap as not loaded from cache.
                return new Response(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), false);
            }

            @Override
            public void shutdown() {
            }
        }).build());
        ArrayList<RecomendedAppModel> apps = new ArrayList<>();
        apps.add(new RecomendedAppModel("Fuel Log", " fuel_log.png ", " https://apps.example/fuel-log"));

        assertCard(showCard(new RecommendedAppsAdapter(host, apps)), apps.get(0));

        // This link has a trailing space, which the tap must trim.
        apps.set(0, new RecomendedAppModel("Mileage", "mileage.png", "https://apps.example/mileage "));
        View card = showCard(new AnimatedRecommendedAppsAdapter(host, apps));
        assertCard(card, apps.get(0));
        // The animated adapter's tap logs the selection under the AnalyticsTracker tag.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").get(0).msg.startsWith("RecommendedApps_App_Select"));
        View icon = card.findViewById(R.id.img_RecomendedAppsAdapter);
        Animation zoomIn = icon.getAnimation();
        // The test waits until the zoom-in has given way to the next animation of the loop.
        waitFor(() -> icon.getAnimation() != zoomIn);
        // The loop comes back to the same animation and leaves the row bound as it is.
        int binds = ShadowLog.getLogsForTag("Animation").size();
        waitFor(() -> icon.getAnimation() == zoomIn);
        assertEquals(binds, ShadowLog.getLogsForTag("Animation").size());
    }
}
