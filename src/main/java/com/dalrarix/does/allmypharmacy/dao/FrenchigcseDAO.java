/*
 * Mutable holder for eight String fields, each with a getter and setter that store and return the
 * value unchanged, so a field stays null until set.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set french igcse data
* */
public class FrenchigcseDAO {
    /**
     * The fields have package access, so other classes in the dao package can read or write them
     * directly without going through the accessors.
     */
    String frechName;
    String frenchId;
    String address;
    String contactNum;
    String contactPerson;
    String personNum;
    String contactNumTwo;
    String firmName;

    /**
     * No accessor trims or checks anything, so callers must handle null or empty values
     * themselves.
     */
    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getContactNumTwo() {
        return contactNumTwo;
    }

    public void setContactNumTwo(String contactNumTwo) {
        this.contactNumTwo = contactNumTwo;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public String getFrechName() {
        return frechName;
    }

    public void setFrechName(String frechName) {
        this.frechName = frechName;
    }

    public String getFrenchId() {
        return frenchId;
    }

    public void setFrenchId(String frenchId) {
        this.frenchId = frenchId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactNum() {
        return contactNum;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }


}
