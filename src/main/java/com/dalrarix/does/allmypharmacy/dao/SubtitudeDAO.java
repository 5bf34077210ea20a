/*
 * Holds one substitute medicine row, with its company's contact and location details, as sixteen
 * package-visible String fields. Each field is stored unchanged and reads null until set. Ten
 * fields have both a getter and a setter, while six have a setter only.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set substitute medicine data
* */
public class SubtitudeDAO {
    String medicineid;
    String medicinename;
    String mcompanyid;
    String pack;
    /**
     * mrp is text, so comparing a substitute's price with another requires parsing and handling
     * null or non-numeric values.
     */
    String mrp;
    String primaryuse;
    /**
     * divisionid has a setter but no getter, so outside this package it can be written but not
     * read back.
     */
    String divisionid;
    String genericFormula;
    String companyname;
    /**
     * status and remark are free text. No set of allowed status values is enforced, so comparisons
     * must allow for case, spaces and null.
     */
    String status;
    String remark;
    /**
     * cmpaddress, companyphno, companymobno, cityname and statename have only setters; classes in
     * the same package can still read the fields directly.
     */
    String cmpaddress;
    String companyphno;
    String companymobno;
    String cityname;
    String statename;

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

    public String getMcompanyid() {
        return mcompanyid;
    }

    public void setMcompanyid(String mcompanyid) {
        this.mcompanyid = mcompanyid;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getPrimaryuse() {
        return primaryuse;
    }

    public void setPrimaryuse(String primaryuse) {
        this.primaryuse = primaryuse;
    }

    public void setDivisionid(String divisionid) {
        this.divisionid = divisionid;
    }

    public String getGenericFormula() {
        return genericFormula;
    }

    public void setGenericFormula(String genericFormula) {
        this.genericFormula = genericFormula;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCmpaddress(String cmpaddress) {
        this.cmpaddress = cmpaddress;
    }

    public void setCompanyphno(String companyphno) {
        this.companyphno = companyphno;
    }

    public void setCompanymobno(String companymobno) {
        this.companymobno = companymobno;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setStatename(String statename) {
        this.statename = statename;
    }
}
