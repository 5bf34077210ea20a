/*
 * Mutable holder for eleven String fields about one entry, each with a getter and setter that pass
 * the value through unchanged; nothing is validated and unset fields read as null.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set mr data
* */
public class MrListDAO {
    /**
     * Fields have package access, so code in the dao package may bypass the accessors and set them
     * directly.
     */
    String mrId;
    String mrName;
    String companyName;
    /**
     * mrNumber, mrPhone, mrNumber2 and mrNumber3 are separate fields with no link between them, so
     * setting one leaves the others untouched.
     */
    String mrNumber;
    String mrPhone;
    String mrState;
    String mrCity;
    String mrRemark;
    String mrAddress;
    String mrNumber2;
    String mrNumber3;

    /**
     * Getters return the stored reference as is; an empty or unset value is not replaced with a
     * default.
     */
    public String getMrId() {
        return mrId;
    }

    public void setMrId(String mrId) {
        this.mrId = mrId;
    }

    public String getMrNumber2() {
        return mrNumber2;
    }

    public void setMrNumber2(String mrNumber2) {
        this.mrNumber2 = mrNumber2;
    }

    public String getMrNumber3() {
        return mrNumber3;
    }

    public void setMrNumber3(String mrNumber3) {
        this.mrNumber3 = mrNumber3;
    }

    public String getMrAddress() {
        return mrAddress;
    }

    public void setMrAddress(String mrAddress) {
        this.mrAddress = mrAddress;
    }

    public String getMrRemark() {
        return mrRemark;
    }

    public void setMrRemark(String mrRemark) {
        this.mrRemark = mrRemark;
    }

    public String getMrCity() {
        return mrCity;
    }

    public void setMrCity(String mrCity) {
        this.mrCity = mrCity;
    }

    public String getMrState() {
        return mrState;
    }

    public void setMrState(String mrState) {
        this.mrState = mrState;
    }

    public String getMrPhone() {
        return mrPhone;
    }

    public void setMrPhone(String mrPhone) {
        this.mrPhone = mrPhone;
    }

    public String getMrName() {
        return mrName;
    }

    public void setMrName(String mrName) {
        this.mrName = mrName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMrNumber() {
        return mrNumber;
    }

    public void setMrNumber(String mrNumber) {
        this.mrNumber = mrNumber;
    }

}
