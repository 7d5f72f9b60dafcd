/*
 * Tests the home button's way to each screen, and voice search. speak() taps the mic and takes the
 * recogniser request that Robolectric recorded. It then answers that request with RESULT_OK and
 * the spoken words, so each screen's handling of the first word can be checked.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class NavigationTest extends AppTestCase {

    @Test
    public void theHomeButtonOpensEachScreen() {
        startApp();

        navigateTo(R.id.nav_all_prices);
        assertTrue(screen() instanceof AllPricesFragment);
        navigateTo(R.id.nav_favourites);
        assertTrue(screen() instanceof FavouriteCityFragment);
        navigateTo(R.id.nav_today);
        assertTrue(screen() instanceof HomeFragment);
        // Returning to the today screen shows the six favourite rows again.
        assertEquals(6, list().getCount());
    }

    /** Taps the mic, answers the recogniser with spoken words, and returns what it asked. */
    private Intent speak(String... words) {
        clickBarButton("Voice search");
        // Robolectric records the startActivityForResult request without launching anything, and
        // receiveResult delivers the answer to it.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
        idle();
        return asked.intent;
    }

    @Test
    public void voiceSearchMatchesTheFirstResultOnEachScreen() {
        startApp();

        // With no recogniser on the device the mic does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickBarButton("Voice search");
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Only the first result, Hyderabad, is used, and Delhi is ignored.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speak("Hyderabad", "Delhi").getAction());
        assertEquals(Arrays.asList("Hyderabad,Telangana"), suggestions());

        navigateTo(R.id.nav_all_prices);
        // On the all-prices screen a state name suggests its city, so matching covers the state
        // too.
        speak("Rajasthan");
        assertEquals(Arrays.asList("Jaipur,Rajasthan"), suggestions());

        navigateTo(R.id.nav_favourites);
        // On the favourites screen a spoken word filters the list rather than showing suggestions.
        speak("Lucknow");
        assertEquals(1, list().getCount());
        assertEquals("Lucknow", text(row(list(), 0), R.id.lblCityName));
    }
}
