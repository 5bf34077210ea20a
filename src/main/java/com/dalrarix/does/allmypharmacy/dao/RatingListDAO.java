package com.dalrarix.does.allmypharmacy.dao;

/** One rating of a place: who gave it and how many stars. */
public class RatingListDAO {
    private String name;
    private String ratting;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRatting() {
        return ratting;
    }

    public void setRatting(String ratting) {
        this.ratting = ratting;
    }
}
