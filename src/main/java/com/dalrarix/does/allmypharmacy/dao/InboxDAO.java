package com.dalrarix.does.allmypharmacy.dao;

/** One comment on a place: who wrote it, when, and the text. */
public class InboxDAO {
    private String name;
    private String time;
    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
