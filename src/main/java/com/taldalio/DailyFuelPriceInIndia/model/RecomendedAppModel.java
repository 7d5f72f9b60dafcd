package com.taldalio.DailyFuelPriceInIndia.model;

/**
 * An app shown in the recommended-apps list: its name, icon file name, store link and rating.
 */
public class RecomendedAppModel {

    private final String name, icon, link;
    /**
     * Not final because the rating is set after construction; it is 0 until setRating is called.
     */
    private float rating;

    public RecomendedAppModel(String name, String icon, String link) {
        this.name = name;
        this.icon = icon;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
