package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;
import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import priceapi.PriceApiServer;

public class ErrorPathsTest extends AppTestCase {

    private View progress() {
        return find(searchView(), ProgressBar.class).get(0);
    }

    private void forgetTodaysSync() {
        RuntimeEnvironment.getApplication().getSharedPreferences("GCM", Context.MODE_PRIVATE).edit()
                .remove(Constants.LAST_SYNC_DATE_KEY).commit();
    }

    @Test
    public void aFailedRefreshKeepsTheListShown() throws Exception {
        startApp();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"responseState\":{\"error\":\"true\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        System.setProperty(HttpRequest.API_HOST_PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort());

        forgetTodaysSync();
        controller.pause().resume();
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertEquals(6, list().getCount());

        refusing.stop(0);
        controller.pause().resume();
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertEquals(6, list().getCount());
        assertEquals(12, FuelPriceStore.todayPrices.size());
    }

    @Test
    public void screensFetchTodaysPricesWhenNoneAreSaved() throws Exception {
        server.stop();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        waitFor(() -> progress().getVisibility() == View.GONE);
        assertEquals(0, FuelPriceStore.todayPrices.size());

        server = PriceApiServer.start();
        System.setProperty(HttpRequest.API_HOST_PROPERTY, server.baseUrl());
        navigateTo(R.id.nav_all_prices);
        waitFor(() -> list().getCount() == 12);

        forgetTodaysSync();
        navigateTo(R.id.nav_favourites);
        waitFor(() -> list().getCount() == 12);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("GCM", Context.MODE_PRIVATE)
                .contains(Constants.LAST_SYNC_DATE_KEY));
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
        HttpRequestBuilder.create("http://api.fuelprices.example/v1/no_such_path").build().execute(listener);
        waitFor(() -> outcomes.size() == 1);
        assertTrue(outcomes.get(0) instanceof ApiError);
    }
}
