/*
 * Checks that a FuelPrice shows its city name as its suggestion body, and keeps it through a write
 * to a Parcel and a read back.
 */
package com.taldalio.DailyFuelPriceInIndia;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuelPriceTest {

    @Test
    public void aSuggestedPriceShowsItsCityAndKeepsItThroughAParcel() {
        FuelPrice price = new FuelPrice();
        price.setCityName("Kolkata");
        assertEquals("Kolkata", price.getBody());

        Parcel parcel = Parcel.obtain();
        price.writeToParcel(parcel, 0);
        // The read has to start where writeToParcel began, so the position is rewound to 0 first.
        parcel.setDataPosition(0);
        assertEquals("Kolkata", FuelPrice.CREATOR.createFromParcel(parcel).getBody());
    }
}
