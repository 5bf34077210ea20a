package com.dalrarix.does.allmypharmacy.dao;

/** A company (or a company's division) in a spinner: its id and name. */
public class CmpSpinnerDAO {
    private String cmpId;
    private String cmpName;

    public String getCmpId() {
        return cmpId;
    }

    public void setCmpId(String cmpId) {
        this.cmpId = cmpId;
    }

    public String getCmpName() {
        return cmpName;
    }

    public void setCmpName(String cmpName) {
        this.cmpName = cmpName;
    }
}
