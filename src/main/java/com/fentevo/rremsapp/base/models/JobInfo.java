/*
 * Mutable record of seventeen public String fields. Salary, vacancy and experience values are text
 * too, so any comparison or arithmetic on them needs parsing first.
 */
package com.fentevo.rremsapp.base.models;

public class JobInfo {

    public String JobTitle;
    public String DesignationName;
    public String JobID;
    public String NoOfVacancies;
    public String FromSalary;
    public String ToSalary;
    public String Venue;
    public String RefCode;
    public String MMInterviewerEmpID;
    public String JobDescription;
    public String ExperienceYear;
    public String ExperienceMonth;
    public String JobType;
    public String InterviewFrom;
    public String InterviewTo;
    public String EmploymentType;
    public String SalaryType;
}
