/*
 * Mutable holder for fourteen String fields describing one entry, each with a plain getter and
 * setter; the class does no validation, parsing or defaulting, so unset fields read as null.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set pathology data
* */
public class PathologyListDAO {
    /**
     * Fields have package access, so classes in the dao package can set them without the setters.
     */
    String pathologyId;
    String pathologyName;
    String contactPerson;
    String phoneno;
    String mobno;
    String address;
    /**
     * rating is stored as text, so a caller that sorts or compares ratings must parse it and
     * handle null or non-numeric values.
     */
    String rating;
    /**
     * latitue and longitute are text too; code that needs coordinates must convert them to numbers
     * and decide what to do when either is missing.
     */
    String latitue;
    String longitute;
    String service;
    /**
     * mobno2 and mobno3 are independent of phoneno and mobno, so any of them can be set while the
     * others stay null.
     */
    String  mobno2;
    String mobno3;
    String remark;
    String doctors;

    public String getDoctors() {
        return doctors;
    }

    public void setDoctors(String doctors) {
        this.doctors = doctors;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMobno2() {
        return mobno2;
    }

    public void setMobno2(String mobno2) {
        this.mobno2 = mobno2;
    }

    public String getMobno3() {
        return mobno3;
    }

    public void setMobno3(String mobno3) {
        this.mobno3 = mobno3;
    }

    public String getLatitue() {
        return latitue;
    }

    public void setLatitue(String latitue) {
        this.latitue = latitue;
    }

    public String getLongitute() {
        return longitute;
    }

    public void setLongitute(String longitute) {
        this.longitute = longitute;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getPathologyId() {
        return pathologyId;
    }

    public void setPathologyId(String pathologyId) {
        this.pathologyId = pathologyId;
    }

    public String getPathologyName() {
        return pathologyName;
    }

    public void setPathologyName(String pathologyName) {
        this.pathologyName = pathologyName;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(String phoneno) {
        this.phoneno = phoneno;
    }

    public String getMobno() {
        return mobno;
    }

    public void setMobno(String mobno) {
        this.mobno = mobno;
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

}
