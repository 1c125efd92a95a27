/*
 * Mutable record of six String fields, creation date included, with no behaviour.
 */
package com.fentevo.rremsapp.base.models;

public class EmployeeReferenceInfo {

    public String UserID;
    public String ReferenceName;
    public String ReferenceMobileNo;
    public String City;
    public String Status;
    public String CreatedDate;

}
