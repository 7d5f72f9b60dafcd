/*
 * Tests of the app when price replies fail, come late or never come. answerWith starts a local
 * HttpServer and points the app at it through the API_HOST_PROPERTY system property. holdReplies
 * turns that server into a relay: it blocks every reply on a latch, then passes on today's prices
 * from the test price server. forgetTodaysSync removes the saved sync date, so the next resume or
 * screen has to fetch again. The last test drives HttpRequestBuilder directly with a listener.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;
import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import priceapi.PriceApiServer;

public class ErrorPathsTest extends AppTestCase {

    private View progress() {
        // The progress bar is the first ProgressBar found inside the search view.
        return find(searchView(), ProgressBar.class).get(0);
    }

    private void forgetTodaysSync() {
        RuntimeEnvironment.getApplication().getSharedPreferences("GCM", Context.MODE_PRIVATE).edit()
                .remove(Constants.LAST_SYNC_DATE_KEY).commit();
    }

    /** Points the app at a price API on this machine that answers every request with body(). */
    private HttpServer answerWith(Callable<byte[]> body) throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default.
        HttpServer answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // With a pool, each held request waits on its own thread. On the server's default
        // dispatcher thread, one blocked handler would stall every later request.
        answering.setExecutor(Executors.newCachedThreadPool());
        answering.createContext("/", exchange -> {
            try {
                byte[] reply = body.call();
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            } catch (Exception e) {
                // If body() throws, including when it is interrupted while waiting, the reply is a
                // 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        answering.start();
        // The app's host becomes the loopback address with the port that was actually bound.
        System.setProperty(HttpRequest.API_HOST_PROPERTY, "http://127.0.0.1:" + answering.getAddress().getPort());
        return answering;
    }

    /** The price API's reply with today's prices, held back until release counts down. */
    private HttpServer holdReplies(CountDownLatch release) throws IOException {
        // The URL is built once from the current price server. Each held handler fetches the real
        // reply only after release.
        URL prices = new URL(server.baseUrl() + "/v1/fuel_price?" + Constants.DATE_PARAM + "=" + today("yyyy-MM-dd"));
        return answerWith(() -> {
            release.await();
            try (InputStream in = prices.openStream()) {
                return in.readAllBytes();
            }
        });
    }

    @Test
    public void aFailedRefreshKeepsTheListShown() throws Exception {
        startApp();
        // The reply is well-formed JSON, but its responseState flags an error.
        HttpServer refusing = answerWith(() -> "{\"responseState\":{\"error\":\"true\"}}".getBytes(StandardCharsets.UTF_8));

        forgetTodaysSync();
        // Forgetting the sync date and then pausing and resuming makes the app refresh against the
        // refusing server. The six rows must stay.
        controller.pause().resume();
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertEquals(6, list().getCount());

        // With the local server stopped, the next refresh fails at connection. The list and the 12
        // prices from the first start both survive.
        refusing.stop(0);
        controller.pause().resume();
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertEquals(6, list().getCount());
        assertEquals(12, FuelPriceStore.todayPrices.size());
    }

    @Test
    public void screensFetchTodaysPricesWhenNoneAreSaved() throws Exception {
        // The server is stopped before the first start, so the first fetch fails and todayPrices
        // stays empty.
        server.stop();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertEquals(0, FuelPriceStore.todayPrices.size());

        server = PriceApiServer.start();
        // The app is pointed at the new server before the all-prices screen fetches.
        System.setProperty(HttpRequest.API_HOST_PROPERTY, server.baseUrl());
        navigateTo(R.id.nav_all_prices);
        waitFor(() -> list().getCount() == 12);

        forgetTodaysSync();
        // The favourites screen fetches as well once the sync date is gone, and a successful fetch
        // saves the date again.
        navigateTo(R.id.nav_favourites);
        waitFor(() -> list().getCount() == 12);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("GCM", Context.MODE_PRIVATE)
                .contains(Constants.LAST_SYNC_DATE_KEY));
    }

    @Test
    public void screensLeftBeforeTheirPricesArriveTakeThemWithoutCrashing() throws Exception {
        startApp();
        forgetTodaysSync();
        CountDownLatch release = new CountDownLatch(1);
        HttpServer holding = holdReplies(release);
        List<View> waiting = new ArrayList<>();
        // Each screen is opened and then left while its request is held, and its progress bar is
        // kept for the later checks.
        for (int screen : new int[] {R.id.nav_all_prices, R.id.nav_favourites}) {
            navigateTo(screen);
            waiting.add(progress());
            activity.onBackPressed();
            idle();
        }
        waiting.add(progress());
        activity.onBackPressed();
        // The activity is destroyed before any reply arrives.
        controller.pause().stop().destroy();
        for (View progress : waiting) {
            assertEquals(View.VISIBLE, progress.getVisibility());
        }

        release.countDown();
        // Replies that arrive for screens which are no longer shown must still hide every kept
        // progress bar without a crash.
        waitFor(() -> waiting.stream().allMatch(progress -> progress.getVisibility() == View.GONE));
        holding.stop(0);
    }

    @Test
    public void favouriteCitiesSearchBeforeAndAfterTheirFirstPrices() throws Exception {
        // The hold is set up before the activity is built, so even the first fetch is held while
        // "che" is typed.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer holding = holdReplies(release);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        navigateTo(R.id.nav_favourites);
        type("che");

        release.countDown();
        waitFor(() -> list().getCount() == 12);
        // After the prices arrive, a longer query filters the new data down to one city.
        type("chen");
        assertEquals(1, list().getCount());
        holding.stop(0);
    }

    @Test
    public void aNon200ReplyReachesOnError() {
        List<Object> outcomes = new ArrayList<>();
        JsonResponseListener listener = new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                outcomes.add(response);
            }

            @Override
            public void onError(ApiError error) {
                outcomes.add(error);
            }
        };
        // This path is not served. The listener has to be called back once, with an ApiError and
        // not a response.
        HttpRequestBuilder.create("http://api.fuelprices.example/v1/no_such_path").build().execute(listener);
        waitFor(() -> outcomes.size() == 1);
        assertTrue(outcomes.get(0) instanceof ApiError);
    }
}
