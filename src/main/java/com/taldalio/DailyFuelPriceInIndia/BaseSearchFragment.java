/*
 * Base for fragments that own a FloatingSearchView. It requires the host activity to implement
 * BaseSearchFragmentCallbacks and hands the search view to it. It also starts speech recognition,
 * whose result returns to the subclass's onActivityResult under speechRequestCode.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.arlib.floatingsearchview.FloatingSearchView;

import java.util.Locale;

public abstract class BaseSearchFragment extends ContentFragment {

    private BaseSearchFragmentCallbacks callbacks;

    /**
     * A subclass's onActivityResult must switch on this same value to receive the spoken text.
     */
    protected final int speechRequestCode = 100;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BaseSearchFragmentCallbacks) {
            callbacks = (BaseSearchFragmentCallbacks) context;
        } else {
            // Attaching to a host without the callbacks fails at once rather than later.
            throw new RuntimeException(context.toString() + " must implement BaseSearchFragmentCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that dispatchSearchView does nothing while the fragment is
        // detached.
        callbacks = null;
    }

    protected void dispatchSearchView(FloatingSearchView searchView) {
        if (null != callbacks) {
            callbacks.onSearchViewAttached(searchView);
        }
    }

    protected void launchSpeechRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognition language follows the device's default locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

        // Display a hint to the user about what to say.
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi speak something");
        try {
            // When no app handles the speech intent, the exception is caught and the mic tap has
            // no effect.
            startActivityForResult(intent, speechRequestCode);
        } catch (ActivityNotFoundException e) {

        }
    }

    public interface BaseSearchFragmentCallbacks {
        void onSearchViewAttached(FloatingSearchView searchView);
    }

}
