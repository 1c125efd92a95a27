/*
 * Mutable record; insertReason writes all three fields into ReasonMaster.
 */
package com.fentevo.rremsapp.base.models;

public class Reason {
    public String REASON_ID;
    public String REASON;
    public String REASON_TYPE;
}
