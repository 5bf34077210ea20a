/*
 * Holds one of the user's offers as ten private String fields with plain getters and setters.
 * Values are kept exactly as set and nothing is validated. Every field is null until set.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** An offer the signed-in user posted; expirydate stays yyyy-MM-dd, as the edit form sends it back. */
public class MyOfferDAO {
    private String offerid;
    private String offername;
    private String productname;
    /**
     * price and offerPrice are both text with no check that one is lower than the other; any
     * comparison needs both parsed first.
     */
    private String price;
    private String offerPrice;
    private String pack;
    /**
     * quantity is text too, so counting or totalling needs parsing and handling of null or
     * non-numeric values.
     */
    private String quantity;
    /**
     * The setter does not enforce the yyyy-MM-dd form; whatever text is set is returned unchanged.
     */
    private String expirydate;
    /**
     * cityId and stateId are set separately, and nothing checks that the city belongs to the
     * state.
     */
    private String cityId;
    private String stateId;

    public String getOfferid() {
        return offerid;
    }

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

    public String getExpirydate() {
        return expirydate;
    }

    public void setExpirydate(String expirydate) {
        this.expirydate = expirydate;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }
}
