/*
 * Mutable record of public fields, all text except the two int fields LEAVE_APPLICATION_ID and
 * POSITION.
 */
package com.fentevo.rremsapp.base.models;

public class LeaveType {
    public int LEAVE_APPLICATION_ID;
    public String APPLIED_DATE;
    public String LEAVE_DATE;
    public String LEAVE_TYPE;
    public String LEAVE_DAYS;
    public String LEAVE_STATUS;

    public int POSITION;
}
