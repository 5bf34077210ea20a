/*
 * Carries one company division row as private String fields, each read and written only through
 * its getter and setter. The class checks nothing, so a field stays null until set, and a later
 * set replaces the earlier value.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** A company division row of the division list. */
public class CompDivListDAO {
    /**
     * divId is plain text and the class defines no equals, so two rows with the same id are still
     * distinct objects and compare by identity.
     */
    private String divId;
    private String divName;
    /**
     * companyName holds the company's name as text only; the row carries no company id field.
     */
    private String companyName;
    private String divAddress;
    private String divMobile;
    private String divPhone;
    private String divRemark;
    /**
     * divCity and divState are independent text values, with no check that they agree with each
     * other.
     */
    private String divCity;
    private String divState;

    public String getDivId() {
        return divId;
    }

    public void setDivId(String divId) {
        this.divId = divId;
    }

    public String getDivName() {
        return divName;
    }

    public void setDivName(String divName) {
        this.divName = divName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDivAddress() {
        return divAddress;
    }

    public void setDivAddress(String divAddress) {
        this.divAddress = divAddress;
    }

    public String getDivMobile() {
        return divMobile;
    }

    public void setDivMobile(String divMobile) {
        this.divMobile = divMobile;
    }

    public String getDivPhone() {
        return divPhone;
    }

    public void setDivPhone(String divPhone) {
        this.divPhone = divPhone;
    }

    public String getDivRemark() {
        return divRemark;
    }

    public void setDivRemark(String divRemark) {
        this.divRemark = divRemark;
    }

    public String getDivCity() {
        return divCity;
    }

    public void setDivCity(String divCity) {
        this.divCity = divCity;
    }

    public String getDivState() {
        return divState;
    }

    public void setDivState(String divState) {
        this.divState = divState;
    }
}
