/*
 * Holds one city's fuel prices as strings and also acts as a search suggestion, with getBody
 * giving the city name as the suggestion text. HomeFragment and LastWeekFragment fill instances
 * through the setters from JSON replies, and Gson rebuilds them by reflection from the cached
 * list. Parceling carries only the city name and parcelFlag, so every other field comes back null
 * after a parcel round trip.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class FuelPrice implements SearchSuggestion {

    /**
     * Prices and changes stay as text; TodayFragment parses them with Double.valueOf only when it
     * shows them.
     */
    String priceId, cityId, cityName, stateName, petrolPrice, dieselPrice, petrolDiff, dieselDiff, priceDate;
    private boolean favourite;

    public FuelPrice(){

    }

    /**
     * Reads a string then an int, the same order writeToParcel writes them; changing one side
     * without the other misreads the parcel.
     */
    public FuelPrice(Parcel in){
        cityName = in.readString();
        parcelFlag = in.readInt() != 0;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getPriceDate() {
        return priceDate;
    }

    public void setPriceDate(String priceDate) {
        this.priceDate = priceDate;
    }

    public String getDieselDiff() {
        return dieselDiff;
    }

    public void setDieselDiff(String dieselDiff) {
        this.dieselDiff = dieselDiff;
    }

    public String getPetrolDiff() {
        return petrolDiff;
    }

    public void setPetrolDiff(String petrolDiff) {
        this.petrolDiff = petrolDiff;
    }

    public String getDieselPrice() {
        return dieselPrice;
    }

    public void setDieselPrice(String dieselPrice) {
        this.dieselPrice = dieselPrice;
    }

    public String getPetrolPrice() {
        return petrolPrice;
    }

    public void setPetrolPrice(String petrolPrice) {
        this.petrolPrice = petrolPrice;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setPriceId(String priceId){
        this.priceId = priceId;
    }

    private String label;

    /**
     * Written as 1 for true and 0 for false, and read back as true for any non-zero int.
     */
    private boolean parcelFlag = false;

    @Override
    public String getBody() {
        // The suggestion list shows this text, and a clicked suggestion's body becomes
        // HomeFragment's lastQuery.
        return cityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes cityName, which the Parcel constructor reads back; the other fields are not
        // written.
        dest.writeString(cityName);
        dest.writeInt(parcelFlag ? 1 : 0);
    }

    /**
     * Parcelable needs this static CREATOR; the static block below builds it so it rebuilds
     * instances through the Parcel constructor.
     */
    public static final Creator<FuelPrice> CREATOR;

    static {
        CREATOR = new Creator<FuelPrice>() {
            @Override
            public FuelPrice createFromParcel(final Parcel in) {
                return new FuelPrice(in);
            }

            @Override
            public FuelPrice[] newArray(final int size) {
                return new FuelPrice[size];
            }
        };
    }
}
