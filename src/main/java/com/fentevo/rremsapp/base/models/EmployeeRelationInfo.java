/*
 * Mutable record of eleven String fields; flags such as IsNominee and values such as Percentage
 * are held as text, not booleans or numbers.
 */
package com.fentevo.rremsapp.base.models;

public class EmployeeRelationInfo {
    public String EmpFamilyDetailID;
    public String Name;
    public String Relation;
    public String DOB;
    public String Percentage;
    public String Address;
    public String StateName;
    public String State;
    public String District;
    public String IsNominee;
    public String IsResidingWithEmp;
}
