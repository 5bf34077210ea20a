/*
 * Mutable holder for twelve String fields with plain getters and setters; values are stored and
 * returned unchanged, and each stays null until set.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set stockist data
* */
public class StockistDAO {
    /**
     * The same field names and accessors appear in SearchStockistDAO, but the two classes share no
     * supertype, so one cannot be passed where the other is expected and values must be copied
     * field by field.
     */
    String latittue;
    String longitute;
    /**
     * Fields have package access, so code in the dao package can assign them without these
     * setters.
     */
    String stcName;
    String stcAddress;
    /**
     * stcNumber, stcLandlineNum, stcNumber2 and stcNumber3 are separate fields with no link, so
     * setting one leaves the others as they were.
     */
    String stcNumber;
    String stcContactPerson;
    String stockistId;
    String stcLandlineNum;
    String stcState;
    String stcCity;
    String stcNumber2;
    String stcNumber3;

    public String getStcNumber2() {
        return stcNumber2;
    }

    public void setStcNumber2(String stcNumber2) {
        this.stcNumber2 = stcNumber2;
    }

    public String getStcNumber3() {
        return stcNumber3;
    }

    public void setStcNumber3(String stcNumber3) {
        this.stcNumber3 = stcNumber3;
    }


    /**
     * Coordinates come back as the raw strings last set, so callers must convert them and handle
     * null or malformed text before use.
     */
    public String getLatittue() {
        return latittue;
    }

    public void setLatittue(String latittue) {
        this.latittue = latittue;
    }

    public String getLongitute() {
        return longitute;
    }

    public void setLongitute(String longitute) {
        this.longitute = longitute;
    }

    public String getStcCity() {
        return stcCity;
    }

    public void setStcCity(String stcCity) {
        this.stcCity = stcCity;
    }

    public String getStcState() {
        return stcState;
    }

    public void setStcState(String stcState) {
        this.stcState = stcState;
    }

    public String getStcLandlineNum() {
        return stcLandlineNum;
    }

    public void setStcLandlineNum(String stcLandlineNum) {
        this.stcLandlineNum = stcLandlineNum;
    }

    public String getStockistId() {
        return stockistId;
    }

    public void setStockistId(String stockistId) {
        this.stockistId = stockistId;
    }

    public String getStcName() {
        return stcName;
    }

    public void setStcName(String stcName) {
        this.stcName = stcName;
    }

    public String getStcAddress() {
        return stcAddress;
    }

    public void setStcAddress(String stcAddress) {
        this.stcAddress = stcAddress;
    }

    public String getStcNumber() {
        return stcNumber;
    }

    public void setStcNumber(String stcNumber) {
        this.stcNumber = stcNumber;
    }

    public String getStcContactPerson() {
        return stcContactPerson;
    }

    public void setStcContactPerson(String stcContactPerson) {
        this.stcContactPerson = stcContactPerson;
    }
}
