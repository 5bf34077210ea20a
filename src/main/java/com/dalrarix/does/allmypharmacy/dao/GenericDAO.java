/*
 * Mutable holder for ten String fields with plain getters and setters and no validation; unset
 * fields read as null.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get nad set generic medicine data
* */
public class GenericDAO {
    /**
     * Package access lets classes in the dao package use these fields directly, bypassing the
     * accessors.
     */
    String genericid;
    String genericname;
    String genericDetail;
    /**
     * gvalue and gunit are kept as text like every other field, so a caller needing a number must
     * parse gvalue itself and handle null or unparseable input.
     */
    String gvalue;
    String gunit;
    String medCompany;
    String companyid;
    String genericMedicineid;
    String medicineid;
    String medicinename;

    /**
     * Accessor order does not follow field order; each getter simply returns whatever its setter
     * last stored.
     */
    public String getGenericDetail() {
        return genericDetail;
    }

    public void setGenericDetail(String genericDetail) {
        this.genericDetail = genericDetail;
    }

    public String getMedicineid() {
        return medicineid;
    }

    public void setMedicineid(String medicineid) {
        this.medicineid = medicineid;
    }

    public String getMedicinename() {
        return medicinename;
    }

    public void setMedicinename(String medicinename) {
        this.medicinename = medicinename;
    }

    public String getMedCompany() {
        return medCompany;
    }

    public void setMedCompany(String medCompany) {
        this.medCompany = medCompany;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getGenericMedicineid() {
        return genericMedicineid;
    }

    public void setGenericMedicineid(String genericMedicineid) {
        this.genericMedicineid = genericMedicineid;
    }

    public String getGenericid() {
        return genericid;
    }

    public void setGenericid(String genericid) {
        this.genericid = genericid;
    }

    public String getGvalue() {
        return gvalue;
    }

    public void setGvalue(String gvalue) {
        this.gvalue = gvalue;
    }

    public String getGunit() {
        return gunit;
    }

    public void setGunit(String gunit) {
        this.gunit = gunit;
    }

    public String getGenericname() {
        return genericname;
    }

    public void setGenericname(String genericname) {
        this.genericname = genericname;
    }
}
