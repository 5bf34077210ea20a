/*
 * Holds one medicine row together with its company and division details as fifteen package-visible
 * String fields. Values are stored and returned unchanged, so each field is null until set, and
 * nothing is parsed or checked.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set medicine data
* */
public class MedicinesDAO {
    String medicineid;
    String medicinename;
    String mcompanyid;
    String pack;
    /**
     * mrp is text, so price arithmetic or sorting must parse it and handle null or non-numeric
     * values.
     */
    String mrp;
    /**
     * divisionid has only a setter, so outside this package it can be written but not read back;
     * divisionname is set separately and does have a getter.
     */
    String divisionid;
    String divisionname;
    String primaryUse;
    String genericFormula;
    /**
     * mcompanyname and the cmp fields keep company details on each medicine object. Two medicines
     * of the same company therefore hold their own values, which can differ if set differently.
     */
    String mcompanyname;
    /**
     * cmpAddress through cmpState declare setters but no getters; classes in the same package can
     * still read the fields directly.
     */
    String cmpAddress;
    String cmpPhone;
    String cmpMobile;
    String cmpCity;
    String cmpState;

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

    public void setDivisionid(String divisionid) {
        this.divisionid = divisionid;
    }

    public String getDivisionname() {
        return divisionname;
    }

    public void setDivisionname(String divisionname) {
        this.divisionname = divisionname;
    }

    public String getPrimaryUse() {
        return primaryUse;
    }

    public void setPrimaryUse(String primaryUse) {
        this.primaryUse = primaryUse;
    }

    public String getGenericFormula() {
        return genericFormula;
    }

    public void setGenericFormula(String genericFormula) {
        this.genericFormula = genericFormula;
    }

    public String getMcompanyname() {
        return mcompanyname;
    }

    public void setMcompanyname(String mcompanyname) {
        this.mcompanyname = mcompanyname;
    }

    public void setCmpAddress(String cmpAddress) {
        this.cmpAddress = cmpAddress;
    }

    public void setCmpPhone(String cmpPhone) {
        this.cmpPhone = cmpPhone;
    }

    public void setCmpMobile(String cmpMobile) {
        this.cmpMobile = cmpMobile;
    }

    public void setCmpCity(String cmpCity) {
        this.cmpCity = cmpCity;
    }

    public void setCmpState(String cmpState) {
        this.cmpState = cmpState;
    }
}
