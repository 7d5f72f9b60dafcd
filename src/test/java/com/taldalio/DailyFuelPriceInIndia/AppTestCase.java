/*
 * A base for Robolectric tests that drive the real HomeActivity against a local PriceApiServer.
 * Before each test it starts the server, points HttpRequest at it, and empties the static lists
 * and selected city shared across screens; after each it stops the server and removes the
 * property. Helpers act as a user: they navigate through the popup menu, tap rows with synthesized
 * touches, pick a state, and type or submit queries. Others read the current screen, its list and
 * the shown suggestions. Because responses arrive from real background threads, waitFor mixes
 * wall-clock waiting with main-looper idling.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SuggestionView;
import com.taldalio.DailyFuelPriceInIndia.activity.HomeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import priceapi.PriceApiServer;

/**
 * Runs HomeActivity against the price API stand-in on this machine, with helpers that act as a
 * user: tap rows and buttons, type, press the search key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class AppTestCase {

    protected PriceApiServer server;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity activity;

    @Before
    public void startPriceApi() throws IOException {
        server = PriceApiServer.start();
        // Set per test, so the app's requests reach this test's server.
        System.setProperty(HttpRequest.API_HOST_PROPERTY, server.baseUrl());
        // The store lists and selected city are static and outlive each activity, so clearing them
        // keeps data from leaking between tests. Clearing prices also empties todayPrices and
        // allPrices, which refer to the same list.
        FuelPriceStore.prices.clear();
        FuelPriceStore.weekPrices.clear();
        SelectedCity.city = null;
    }

    @After
    public void stopPriceApi() {
        server.stop();
        // Removing the property lets later code use URLs as built.
        System.clearProperty(HttpRequest.API_HOST_PROPERTY);
    }

    /** Starts the app and waits for Today's prices. */
    protected void startApp() {
        // setup drives the activity through create, start, resume and visible, so the first screen
        // is laid out and its request is sent.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Returns once the first rows from the real API call are shown.
        waitFor(() -> list().getCount() > 0);
    }

    protected void waitFor(BooleanSupplier condition) {
        // Gives up after 10 seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Idling runs whatever the request thread has posted to the main looper; the 5 ms park
            // below gives that thread time between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(5_000_000);
        } while (System.currentTimeMillis() < end);
        // Reached only when the condition stayed false for the whole 10 seconds.
        throw new AssertionError("timed out");
    }

    protected void idle() {
        // Advances only the main looper by 100 ms and never waits for request threads; waitFor
        // covers those.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String today(String pattern) {
        // Uses the default locale and time zone; e.g. "yyyy-MM-dd" builds the date query that
        // AllPricesTest sends.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The stand-in's responseData for this path and query. */
    protected JSONArray api(String path) throws Exception {
        // Asks the server directly, bypassing the app, so tests can compare what a screen shows
        // with the source data.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("responseData");
        }
    }

    protected ContentFragment screen() {
        // Null when the container is empty.
        return (ContentFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    protected RecyclerView list() {
        return screen().getView().findViewById(R.id.rvHome);
    }

    protected FloatingSearchView searchView() {
        return screen().getView().findViewById(R.id.floating_search_view);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected View row(RecyclerView list, int position) {
        // Children are only the laid-out rows, so the child index is position minus first visible
        // position; e.g. position 5 with 3 first visible is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // The tap lands at the row's centre, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a single tap for the gesture
        // detector.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Past the double-tap timeout, so that the next tap counts on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Clicks the search bar's button with this description: Home, Clear, Search, Voice search. */
    protected void clickBarButton(String description) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose content description contains the text, ignoring case.
        searchView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Clicks the first match; performClick returning false means no listener handled it, and
        // the assertion fails with the description. An empty list throws instead.
        assertTrue(description, found.get(0).performClick());
        idle();
    }

    protected void navigateTo(int itemId) {
        clickBarButton("Home");
        // Takes the popup that the home click just showed.
        PopupMenu navigation = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the listener HomeActivity set, as a tap on that menu item would.
        shadowOf(navigation).getOnMenuItemClickListener().onMenuItemClick(navigation.getMenu().findItem(itemId));
        idle();
    }

    protected void selectState(String state) {
        Spinner states = screen().getView().findViewById(R.id.spinnerState);
        // The index comes from the states array resource, so the name must match an entry exactly;
        // an unknown name gives -1.
        states.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.states_array)).indexOf(state));
        idle();
    }

    protected void assertDetailsOf(String city) {
        assertTrue(screen() instanceof DetailsFragment);
        // SelectedCity is null until a city is chosen in this test, because startPriceApi clears
        // it.
        assertEquals(city, SelectedCity.city.getCityName());
    }

    protected EditText queryField() {
        // The first EditText in depth-first order inside the search view.
        return find(searchView(), EditText.class).get(0);
    }

    protected void type(String query) {
        queryField().requestFocus();
        queryField().setText(query);
        idle();
    }

    protected void pressSearchKey(String query) {
        type(query);
        // Sends the keyboard's search action, as pressing the search key would.
        queryField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The texts of the suggestions under the search bar, as shown. */
    protected List<String> suggestions() {
        List<String> texts = new ArrayList<>();
        for (View view : find(searchView(), SuggestionView.class)) {
            // Only suggestions on screen count; hidden ones can remain in the view tree.
            if (view.isShown()) {
                // The first TextView inside a suggestion is taken as its label.
                texts.add(find(view, TextView.class).get(0).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Walks depth-first with the parent before its children, so results follow tree order; the
     * root itself counts when it matches.
     */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
