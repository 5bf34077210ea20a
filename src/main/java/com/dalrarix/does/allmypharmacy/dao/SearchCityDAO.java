package com.dalrarix.does.allmypharmacy.dao;

/** A city found by the city search: its id, name and state id. */
public class SearchCityDAO {
    private String cityId;
    private String cityName;
    private String stateId;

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

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }
}
