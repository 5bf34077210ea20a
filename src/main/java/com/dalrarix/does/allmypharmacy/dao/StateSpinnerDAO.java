/*
 * Pairs a state code with its display name in two private String fields, each null until set;
 * nothing checks that the code matches the name.
 */
package com.dalrarix.does.allmypharmacy.dao;

/** A state in a spinner: its id and name. */
public class StateSpinnerDAO {
    private String stateCode;
    private String stateName;

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}
