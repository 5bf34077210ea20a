package com.dalrarix.does.allmypharmacy.dao;

/** A city of the choose-city popup: its id and name. */
public class MoreCityDAO {
    private String cityId;
    private String cityName;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
