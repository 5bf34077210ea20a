/*
 * Holds one medical store record as eleven package-visible String fields, each with a getter and a
 * setter. Values are stored and returned exactly as given, so every field is null until set.
 * Nothing converts the number, rating or position text.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** One medical store of the list: every field a String as the backend sends it. */
public class MedicalListDAO {
    /**
     * Having no access modifier, these fields can be read and written directly by any class in the
     * dao package, bypassing the setters.
     */
    String medicalid;
    String medicalName;
    String contactPerson;
    String medicalAddress;
    /**
     * number and the three mobile slots are separate; none falls back to another, so each must be
     * checked for null or empty.
     */
    String number;
    String mobile;
    String mobile2;
    String mobile3;
    /**
     * rating stays text, so sorting stores by it needs parsing and handling of non-numeric values.
     */
    String rating;
    String latitute;
    String longitute;

    public String getMedicalid() {
        return medicalid;
    }

    public void setMedicalid(String medicalid) {
        this.medicalid = medicalid;
    }

    public String getMedicalName() {
        return medicalName;
    }

    public void setMedicalName(String medicalName) {
        this.medicalName = medicalName;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getMedicalAddress() {
        return medicalAddress;
    }

    public void setMedicalAddress(String medicalAddress) {
        this.medicalAddress = medicalAddress;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getMobile3() {
        return mobile3;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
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
