/*
 * Holds one doctor record as thirteen private String fields, each behind a getter and a setter
 * that store and return the value unchanged. With no constructor arguments and no checks, every
 * field is null until set. Empty or null text is accepted as is.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** One doctor of the city list. */
public class DoctorListDAO {
    private String doctorId;
    private String doctorName;
    private String degree;
    private String contactPerson;
    private String speciality;
    /**
     * phoneNum and the three mobileNum slots are independent, and none is filled from another. A
     * caller that wants the first non-empty number must check each in turn.
     */
    private String phoneNum;
    private String mobileNum;
    private String mobileNum2;
    private String mobileNum3;
    private String address;
    /**
     * rating is kept as text, so sorting or averaging needs parsing and a plan for null or text
     * that is not a number.
     */
    private String rating;
    /**
     * latitute and longitute are also raw text, stored unparsed; code that converts them to
     * numbers must handle null and bad text itself.
     */
    private String latitute;
    private String longitute;

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getMobileNum2() {
        return mobileNum2;
    }

    public void setMobileNum2(String mobileNum2) {
        this.mobileNum2 = mobileNum2;
    }

    public String getMobileNum3() {
        return mobileNum3;
    }

    public void setMobileNum3(String mobileNum3) {
        this.mobileNum3 = mobileNum3;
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
