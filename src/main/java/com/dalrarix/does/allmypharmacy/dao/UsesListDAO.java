package com.dalrarix.does.allmypharmacy.dao;

/*
* This class for get and set medicine uses data
* */
public class UsesListDAO {
    /**
     * The adapter shows usesName on each row and passes it on as the "uses_name" extra. A null
     * entry in that list marks the loading row instead.
     */
    String usesName;

    public String getUsesName() {
        return usesName;
    }

    public void setUsesName(String usesName) {
        this.usesName = usesName;
    }
}
