/*
 * Holds one blood bank record as plain mutable String fields, each with a getter and a setter.
 * Nothing is parsed, checked or derived, so every field is null until its setter runs. Each field
 * keeps whatever text was set last, including empty or null.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** One blood bank of the list: every field a String as the backend sends it. */
public class BooldbankListDAO {
    /**
     * The fields have no access modifier, so any class in this dao package can read or write them
     * directly and skip the setters.
     */
    String bloodbankId;
    String bloodbankName;
    String contachPerson;
    String phoneno;
    String mobileNum;
    /**
     * mobileNum, mobileNum2 and mobileNum3 are separate slots with no ordering or fallback between
     * them, so a reader must test each one for null or empty.
     */
    String mobileNum2;
    String mobileNum3;
    String address;
    /**
     * rating is stored as text, so code that compares or averages it must parse it first and
     * handle text that is not a number.
     */
    String rating;
    String latitute;
    String longitute;

    public String getBloodbankId() {
        return bloodbankId;
    }

    public void setBloodbankId(String bloodbankId) {
        this.bloodbankId = bloodbankId;
    }

    public String getBloodbankName() {
        return bloodbankName;
    }

    public void setBloodbankName(String bloodbankName) {
        this.bloodbankName = bloodbankName;
    }

    public String getContachPerson() {
        return contachPerson;
    }

    public void setContachPerson(String contachPerson) {
        this.contachPerson = contachPerson;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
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
