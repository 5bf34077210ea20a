/*
 * Holds one home-screen card as six private String fields with plain getters and setters. Nothing
 * is checked, so any field may be null or empty when read.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** An advert card on the home screen: image path, name, number, address, link and message. */
public class HomeOneDAO {
    /**
     * image holds a path string only; no image data is loaded or cached here.
     */
    private String image;
    private String name;
    private String number;
    private String address;
    /**
     * link is kept exactly as set, with no scheme added and no check that it parses.
     */
    private String link;
    private String message;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
