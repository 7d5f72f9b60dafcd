package com.taldalio.DailyFuelPriceInIndia;

import android.app.Fragment;

/**
 * Base of every screen that HomeActivity shows.
 */
public abstract class ContentFragment extends Fragment {
}
