/*
 * Holds one hospital record as thirteen private String fields, each behind a getter and a setter
 * that store and return the value unchanged. Because nothing is checked or converted, every field
 * is null until set. Empty or null text passes through as given.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** One hospital of the city list. */
public class HospitalListDAO {
    private String hospitalId;
    private String hospitalName;
    private String contactPerson;
    /**
     * otherOne and otherTwo are two more String slots, with no link to each other or to the
     * contact fields.
     */
    private String otherOne;
    private String otherTwo;
    /**
     * contactNumber, mobNo, mobNo2 and mobNo3 are independent, so a reader wanting any number must
     * test each for null or empty itself.
     */
    private String contactNumber;
    private String mobNo;
    private String mobNo2;
    private String mobNo3;
    private String address;
    /**
     * rating is text, so ordering or averaging hospitals requires parsing it and deciding what to
     * do with null or non-numeric values.
     */
    private String rating;
    /**
     * latitute and longitute are stored as raw text; any numeric use must parse them and cope with
     * null or malformed values.
     */
    private String latitute;
    private String longitute;

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getOtherOne() {
        return otherOne;
    }

    public void setOtherOne(String otherOne) {
        this.otherOne = otherOne;
    }

    public String getOtherTwo() {
        return otherTwo;
    }

    public void setOtherTwo(String otherTwo) {
        this.otherTwo = otherTwo;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getMobNo() {
        return mobNo;
    }

    public void setMobNo(String mobNo) {
        this.mobNo = mobNo;
    }

    public String getMobNo2() {
        return mobNo2;
    }

    public void setMobNo2(String mobNo2) {
        this.mobNo2 = mobNo2;
    }

    public String getMobNo3() {
        return mobNo3;
    }

    public void setMobNo3(String mobNo3) {
        this.mobNo3 = mobNo3;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLatitute() {
        return latitute;
    }

    public void setLatitute(String latitute) {
        this.latitute = latitute;
    }

    public String getLongitute() {
        return longitute;
    }

    public void setLongitute(String longitute) {
        this.longitute = longitute;
    }
}
