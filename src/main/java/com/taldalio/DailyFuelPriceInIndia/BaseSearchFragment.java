package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;

import com.arlib.floatingsearchview.FloatingSearchView;

/**
 * The host activity must implement BaseSearchFragmentCallbacks; attaching to any other context
 * throws.
 */
public abstract class BaseSearchFragment extends ContentFragment {

    private BaseSearchFragmentCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof BaseSearchFragmentCallbacks) {
            callbacks = (BaseSearchFragmentCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BaseExampleFragmentCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to a gone activity; dispatch then
        // does nothing.
        callbacks = null;
    }

    /**
     * Hands the search view to the activity; skipped silently when not attached.
     */
    protected void dispatchSearchView(FloatingSearchView searchView) {
        if (null != callbacks) {
            callbacks.onSearchViewAttached(searchView);
        }
    }

    public interface BaseSearchFragmentCallbacks {
        void onSearchViewAttached(FloatingSearchView searchView);
    }

}
