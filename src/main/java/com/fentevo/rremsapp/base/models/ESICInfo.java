/*
 * Mutable record of eight String fields; amounts and periods are text, so callers must parse them.
 */
package com.fentevo.rremsapp.base.models;

public class ESICInfo {

    public String FinancialYearFrom;
    public String FinancialYearTo;
    public String Month;
    public String Year;
    public String NetAmount;
    public String Wages;
    public String EmployeeContr;
    public String EmployerContr;

}
