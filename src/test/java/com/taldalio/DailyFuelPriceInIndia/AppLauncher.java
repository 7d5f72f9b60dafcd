/*
 * A manual runner that asserts nothing. It starts the local price API server, points HttpRequest
 * at it through the host property and builds HomeActivity under Robolectric. It then waits for the
 * home list to fill and prints the header date and each visible row's city, state, prices and
 * price changes to standard output. The server is stopped in finally, even when startup or
 * printing throws.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import priceapi.PriceApiServer;

/**
 * Starts the app as the README says: the price API stand-in on this machine, HomeActivity in
 * Robolectric, then prints what the first screen shows. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        PriceApiServer server = PriceApiServer.start();
        // Set before the activity is built, so the requests made during setup reach this server.
        System.setProperty(HttpRequest.API_HOST_PROPERTY, server.baseUrl());
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.rvHome);
            // Polls at most 100 times, about 5 s of sleep plus 5 s of looper time. The background
            // request needs real wall time, and idling the main looper delivers the response it
            // posts.
            for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("Today's prices, " + text(activity.findViewById(R.id.lblAllHeaderDate)));
            // Only rows laid out on screen are children; the 411 by 891 dp screen in the
            // qualifiers bounds how many get printed.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println(text(row.findViewById(R.id.lblCityName)) + text(row.findViewById(R.id.lblStateName))
                        + "  petrol " + text(row.findViewById(R.id.lblPetrolPrice)) + " " + text(row.findViewById(R.id.lblPetrolDiff))
                        + "  diesel " + text(row.findViewById(R.id.lblDieselPrice)) + " " + text(row.findViewById(R.id.lblDieselDiff)));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * A missing view or one that is not a TextView throws here and fails the run.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
