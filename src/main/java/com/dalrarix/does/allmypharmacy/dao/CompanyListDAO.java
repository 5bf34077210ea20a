/*
 * Holds one company row in private String fields with plain getters and setters. No value is
 * checked or converted, and an unset field reads null.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** A company row of the company lists. */
public class CompanyListDAO {
    /**
     * No equals is defined, so lists treat two rows with the same cmpId as different objects.
     */
    private String cmpId;
    private String cmpName;
    private String cmpAddress;
    /**
     * cmpLandlineNum and cmpNumber are two separate phone fields; neither is filled from the
     * other, so each must be set on its own.
     */
    private String cmpLandlineNum;
    private String cmpNumber;
    private String city;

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

    public String getCmpAddress() {
        return cmpAddress;
    }

    public void setCmpAddress(String cmpAddress) {
        this.cmpAddress = cmpAddress;
    }

    public String getCmpLandlineNum() {
        return cmpLandlineNum;
    }

    public void setCmpLandlineNum(String cmpLandlineNum) {
        this.cmpLandlineNum = cmpLandlineNum;
    }

    public String getCmpNumber() {
        return cmpNumber;
    }

    public void setCmpNumber(String cmpNumber) {
        this.cmpNumber = cmpNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
