/*
 * Holds one offer from the city list or a search as twelve private String fields. Eleven of them
 * have a getter and a setter; offerid has a setter only. Every value is stored unchanged and is
 * null until set.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** An offer of the city's list or search; expirydate is shown as dd MMM  yyyy, or null when unreadable. */
public class OfferListDAO {
    /**
     * offerid is private and has only a setter, so no code outside this class can read it back.
     */
    private String offerid;
    private String offername;
    private String productname;
    /**
     * price and offerPrice are text; showing a saving or sorting by price requires parsing both
     * and handling null.
     */
    private String price;
    private String offerPrice;
    private String pack;
    private String quantity;
    private String custName;
    private String firmName;
    private String contactNum;
    private String address;
    private String expirydate;

    public void setOfferid(String offerid) {
        this.offerid = offerid;
    }

    public String getOffername() {
        return offername;
    }

    public void setOffername(String offername) {
        this.offername = offername;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getContactNum() {
        return contactNum;
    }

    public void setContactNum(String contactNum) {
        this.contactNum = contactNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExpirydate() {
        return expirydate;
    }

    /**
     * setExpirydate stores what it is given. Producing the dd MMM  yyyy form, or null, is up to
     * the caller, because the class formats nothing itself.
     */
    public void setExpirydate(String expirydate) {
        this.expirydate = expirydate;
    }
}
