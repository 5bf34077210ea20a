/*
 * Mutable holder for seven String fields, all private and reachable only through their getters and
 * setters, which store and return values unchanged.
 */
package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set notification data
* */
public class NotificationListDAO {
    private String noti_id;
    private String noti_msg;
    private String noti_type;
    /**
     * Date and time are kept as two separate strings with no parsing, so any ordering or
     * formatting is left to the code that reads them.
     */
    private String noti_date;
    private String noti_time;
    /**
     * linkUrl and mobileNumber stay null when unset, since nothing here assigns a default.
     */
    private String linkUrl;
    private String mobileNumber;

    public String getNoti_id() {
        return noti_id;
    }

    public void setNoti_id(String noti_id) {
        this.noti_id = noti_id;
    }

    public String getNoti_msg() {
        return noti_msg;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setNoti_msg(String noti_msg) {
        this.noti_msg = noti_msg;
    }

    public String getNoti_type() {
        return noti_type;
    }

    public void setNoti_type(String noti_type) {
        this.noti_type = noti_type;
    }

    public String getNoti_date() {
        return noti_date;
    }

    public void setNoti_date(String noti_date) {
        this.noti_date = noti_date;
    }

    public String getNoti_time() {
        return noti_time;
    }

    public void setNoti_time(String noti_time) {
        this.noti_time = noti_time;
    }
}
